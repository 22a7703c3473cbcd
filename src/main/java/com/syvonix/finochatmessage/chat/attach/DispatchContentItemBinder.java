/*
 * Binds one DispatchCommandContent into the command TextView of the item_command layout that
 * command suggestions also use. It shows the name and detail joined by a space, so name A with
 * detail B shows "A B". GlobalCommandHelper.showContents registers the shared instance, and the
 * position is unused.
 */
package com.syvonix.finochatmessage.chat.attach;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.model.command.DispatchCommandContent;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class DispatchContentItemBinder extends Lambda<Unit> implements Function3<RecyclerView.ViewHolder, DispatchCommandContent, Integer, Unit> {
    public static final DispatchContentItemBinder INSTANCE = new DispatchContentItemBinder();

    DispatchContentItemBinder() {
        super(3);
    }

    @Override
    public final Unit invoke(@NotNull RecyclerView.ViewHolder viewHolder, @NotNull DispatchCommandContent data, Integer position) {
        View itemView = viewHolder.itemView;
        TextView commandView = (TextView) itemView.findViewById(R.id.command);
        commandView.setText((CharSequence) (data.getName() + " " + data.getDetail()));
        return Unit.INSTANCE;
    }
}
