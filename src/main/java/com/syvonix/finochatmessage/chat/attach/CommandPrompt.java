package com.syvonix.finochatmessage.chat.attach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.util.SpanTextBuilder;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.model.convo.Command;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;

/**
 * Shows a bot command list when the input starts with "/", filtering commands by the typed prefix.
 */
public final class CommandPrompt {

    private final RoomActivity roomActivity;
    private final PromptManager promptManager;
    private final EditText editText;
    private final ImageView btnCommand;
    private final String botId;
    private final List<Command> commands;

    public CommandPrompt(
            @NotNull RoomActivity roomActivity,
            @NotNull PromptManager promptManager,
            @NotNull EditText mEditText,
            @NotNull ImageView btnCommand,
            @NotNull String botId,
            @NotNull List<Command> commands
    ) {
        d.g.b.l.b(roomActivity, "roomActivity");
        d.g.b.l.b(promptManager, "promptManager");
        d.g.b.l.b(mEditText, "mEditText");
        d.g.b.l.b(btnCommand, "btnCommand");
        d.g.b.l.b(botId, "botId");
        d.g.b.l.b(commands, "commands");
        this.roomActivity = roomActivity;
        this.promptManager = promptManager;
        this.editText = mEditText;
        this.btnCommand = btnCommand;
        this.botId = botId;
        this.commands = commands;

        // setup command button
        ViewExtensionsKt.setVisible(btnCommand, editText.getText().length() == 0);
        // Tapping the button seeds the input with "/" and moves the cursor to the end, which in
        // turn triggers the text listener below to list all commands.
        btnCommand.setOnClickListener(view -> {
            editText.setText("/");
            editText.setSelection(editText.getText().length());
        });

        // setup text input
        com.h.a.d.a_2.a(
                com.b.b.d.f.a((TextView) mEditText).b()
                        .filter((io.b.d.p) changed -> !roomActivity.isIgnoreTextUpdate()),
                (com.h.a.b_2) roomActivity,
                com.h.a.a.a_2.DESTROY
        )
                .observeOn(io.b.a.b.a_2.a())
                .subscribe((io.b.d.f) sequence -> {
                    CharSequence text = (CharSequence) sequence;
                    ViewExtensionsKt.setVisible(btnCommand, text.length() == 0);
                    // Only text that begins with "/" opens the prompt; any other text, including
                    // empty, closes it.
                    if (d.l.m.a(text, (CharSequence) "/", false, 2, null)) {
                        ArrayList filteredCommands = new ArrayList();
                        for (Object element : commands) {
                            String str = "/" + ((Command) element).getCommand();
                            // Keeps commands whose "/name" starts with the typed text but drops an
                            // exact match, so typing "/help" fully hides the "/help" entry and the
                            // list can close once a command is complete.
                            if (d.l.m.a((CharSequence) str, text, false, 2, null)
                                    && !d.g.b.l.a((Object) str, (Object) text.toString())) {
                                filteredCommands.add(element);
                            }
                        }
                        // An empty result dismisses the prompt inside showCommands rather than
                        // showing an empty list.
                        showCommands(filteredCommands);
                    } else {
                        promptManager.dismiss(PromptManager.PromptType.COMMAND);
                    }

                });
    }

    /**
     * Dismisses the command prompt for an empty list; otherwise rebuilds the prompt's RecyclerView
     * with a fresh adapter each call.
     */
    @SuppressLint("SetTextI18n")
    public final void showCommands(@NotNull List<Command> commands) {
        d.g.b.l.b(commands, "commands");
        if(commands.isEmpty()) {
            promptManager.dismiss(PromptManager.PromptType.COMMAND);
        } else {
            promptManager.show(PromptManager.PromptType.COMMAND, (d.g.a.b_2) view -> {
                RecyclerView it = (RecyclerView) view;
                d.g.b.l.b(it, "$receiver");
                it.setLayoutManager(new LinearLayoutManager(it.getContext()));
                Context context = it.getContext();
                d.g.b.l.a(context, "context");
                // Divider is inset by 51dp on the left, so it starts after the avatar column.
                it.a((RecyclerView.h) ViewExtensionsKt.createDividerDecoration(context, 0, 0, DimensionsKt.dip(it.getContext(), 51), 6, (Object) null));

                MultiTypeAdapter adapter = new MultiTypeAdapter<Command>();
                MultiTypeAdapter.register$default(adapter, R.layout.item_command,
                        (d.g.a.b_2) itemView -> new MultiTypeAdapter.SimpleViewHolder((View) itemView),
                        (d.g.a.q) (holder, item, position) -> {
                            MultiTypeAdapter.SimpleViewHolder $receiver = (MultiTypeAdapter.SimpleViewHolder) holder;
                            Command data = (Command) item;
                            d.g.b.l.b($receiver, "$receiver");
                            d.g.b.l.b(data, "data");
                            RoundedImageView avatar = (RoundedImageView) $receiver.itemView.findViewById(R.id.avatar);
                            d.g.b.l.a(avatar, "itemView.avatar");
                            // Every row shows the same bot avatar, since the commands all belong
                            // to botId.
                            ImageLoaders.getUserAvatarLoader().loadAvatar(avatar.getContext(), botId, (ImageView) avatar);
                            TextView command = (TextView) $receiver.itemView.findViewById(R.id.command);
                            d.g.b.l.a(command, "itemView.command");
                            SpanTextBuilder spanBuilder = new SpanTextBuilder();
                            command.setText(
                                    spanBuilder.plus(
                                            spanBuilder.spanText(
                                                    new ForegroundColorSpan(Color.parseColor("#4285f4")),
                                                    "/" + data.getCommand()
                                            ),
                                            " " + data.getDescription()
                                    )
                            );
                            return d.w.a;
                        },
                        null,
                        (d.g.a.q) (holder, item, position) -> {
                            MultiTypeAdapter.SimpleViewHolder $receiver = (MultiTypeAdapter.SimpleViewHolder) holder;
                            Command data = (Command) item;
                            d.g.b.l.b($receiver, "$receiver");
                            d.g.b.l.b(data, "data");
                            // Selecting a row closes the prompt before setting the text; the
                            // resulting exact "/command" match then filters itself out, so the
                            // prompt stays closed.
                            promptManager.dismiss(PromptManager.PromptType.COMMAND);
                            editText.setText("/" + data.getCommand());
                            editText.setSelection(editText.getText().length());
                            return d.w.a;
                        },
                        null,
                        40,
                        null
                );
                adapter.addItems(commands);
                it.setAdapter((RecyclerView.a_2) adapter);
                return d.w.a;
            });
        }
    }
}
