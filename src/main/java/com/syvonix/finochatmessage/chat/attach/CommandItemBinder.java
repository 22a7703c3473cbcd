/*
 * Binds one Command into the command TextView of a suggestion row. It builds a span string in
 * which the slash-prefixed name is drawn in a fixed colour and is followed by the parameter names
 * and the description. GlobalCommandHelper.showCommands registers the shared instance, and the
 * position argument is ignored.
 */
package com.syvonix.finochatmessage.chat.attach;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.util.SpanTextBuilder;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.model.command.Command;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class CommandItemBinder extends Lambda<Unit> implements Function3<RecyclerView.ViewHolder, Command, Integer, Unit> {
    public static final CommandItemBinder INSTANCE = new CommandItemBinder();

    CommandItemBinder() {
        super(3);
    }

    @Override
    public final Unit invoke(@NotNull RecyclerView.ViewHolder viewHolder, @NotNull Command data, Integer position) {
        View itemView = viewHolder.itemView;
        TextView commandView = (TextView) itemView.findViewById(R.id.command);
        SpanTextBuilder builder = new SpanTextBuilder();
        // Example: a command sum with parameters a and b and description adds shows "/sum <a>, <b>
        // adds", with only "/sum" coloured. With no parameters the join is empty, which leaves two
        // spaces before the description. A limit of -1 means the list is never truncated.
        int color = Color.parseColor("#4285f4");
        // the command name is highlighted, its parameters and description follow in plain text
        commandView.setText((CharSequence) builder.plus(
                builder.span(new ForegroundColorSpan(color), (CharSequence) ("/" + data.getCommand())),
                (CharSequence) (" " + CollectionsKt.joinToString(data.getParams(), ", ", "", "", -1, "...",
                        CommandParamNameFormatter.INSTANCE) + " " + data.getDescribe())));
        return Unit.INSTANCE;
    }
}
