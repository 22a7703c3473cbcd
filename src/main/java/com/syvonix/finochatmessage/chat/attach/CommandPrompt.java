/*
 * Shows a pop-up list of slash commands while the user types in a chat input, and fills the input
 * when a command is picked. The constructor wires a command button that puts "/" in the input. It
 * also subscribes to text changes for the activity's lifetime. Each change that starts with "/" is
 * filtered against the command list by prefix, and the matches go to showCommands. showCommands
 * asks the PromptManager to show or hide the COMMAND prompt. Picking a row writes the full command
 * into the input, which goes through the same text-change path again.
 */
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

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;

public final class CommandPrompt {

    private final RoomActivity roomActivity;
    private final PromptManager promptManager;
    private final EditText editText;
    private final ImageView btnCommand;
    private final String botId;
    /**
     * Read on every keystroke, so it must stay the list the constructor was given for the prompt
     * to match current commands.
     */
    private final List<Command> commands;

    public CommandPrompt(
            @NotNull RoomActivity roomActivity,
            @NotNull PromptManager promptManager,
            @NotNull EditText mEditText,
            @NotNull ImageView btnCommand,
            @NotNull String botId,
            @NotNull List<Command> commands
    ) {
        Intrinsics.checkParameterIsNotNull(roomActivity, "roomActivity");
        Intrinsics.checkParameterIsNotNull(promptManager, "promptManager");
        Intrinsics.checkParameterIsNotNull(mEditText, "mEditText");
        Intrinsics.checkParameterIsNotNull(btnCommand, "btnCommand");
        Intrinsics.checkParameterIsNotNull(botId, "botId");
        Intrinsics.checkParameterIsNotNull(commands, "commands");
        this.roomActivity = roomActivity;
        this.promptManager = promptManager;
        this.editText = mEditText;
        this.btnCommand = btnCommand;
        this.botId = botId;
        this.commands = commands;

        // setup command button
        ViewExtensionsKt.setVisible(btnCommand, editText.getText().length() == 0);
        // Tapping replaces any typed text with "/", which fires the text-change path unless the
        // activity is ignoring text updates. That path then lists every command whose full form is
        // longer than "/".
        btnCommand.setOnClickListener(view -> {
            editText.setText("/");
            editText.setSelection(editText.getText().length());
        });

        // setup text input
        RxlifecycleKt.bindUntilEvent(
                RxTextView.textChanges((TextView) mEditText).skipInitialValue()
                        .filter((Predicate<CharSequence>) changed -> !roomActivity.isIgnoreTextUpdate()),
                (LifecycleProvider<ActivityEvent>) roomActivity,
                ActivityEvent.DESTROY
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<CharSequence>) sequence -> {
                    // The command button stays visible only while the input is empty, so it hides
                    // as soon as anything is typed.
                    CharSequence text = (CharSequence) sequence;
                    ViewExtensionsKt.setVisible(btnCommand, text.length() == 0);
                    // The match is case-sensitive, because ignoreCase is false here and in the
                    // prefix test below.
                    if (StringsKt.startsWith(text, (CharSequence) "/", false)) {
                        ArrayList filteredCommands = new ArrayList();
                        for (Object element : commands) {
                            String str = "/" + ((Command) element).getCommand();
                            // A command is kept when its full form extends the typed text but is
                            // not equal to it. For example, with "/help" and "/helpme" defined,
                            // typing "/he" keeps both. Typing "/help" keeps only "/helpme", since
                            // "/help" is already complete. Text that no command extends gives an
                            // empty list.
                            if (StringsKt.startsWith((CharSequence) str, text, false)
                                    && !Intrinsics.areEqual((Object) str, (Object) text.toString())) {
                                filteredCommands.add(element);
                            }
                        }
                        // An empty filtered list reaches showCommands, which hides the prompt
                        // rather than showing an empty one.
                        showCommands(filteredCommands);
                    } else {
                        // Any text not starting with "/" closes the prompt, including text emptied
                        // by deleting the slash.
                        promptManager.hide(PromptManager.PromptType.COMMAND);
                    }

                });
    }

    @SuppressLint("SetTextI18n")
    public final void showCommands(@NotNull List<Command> commands) {
        Intrinsics.checkParameterIsNotNull(commands, "commands");
        if(commands.isEmpty()) {
            promptManager.hide(PromptManager.PromptType.COMMAND);
        } else {
            promptManager.show(PromptManager.PromptType.COMMAND, (Function1<RecyclerView, Unit>) view -> {
                RecyclerView it = (RecyclerView) view;
                Intrinsics.checkParameterIsNotNull(it, "$receiver");
                // Rows are laid out in a single vertical list.
                it.setLayoutManager(new LinearLayoutManager(it.getContext()));
                Context context = it.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "context");
                // The divider inset is given in dip and converted to pixels for this screen's
                // density.
                it.addItemDecoration((RecyclerView.ItemDecoration) ViewExtensionsKt.createDividerDecoration(context, 1, 0xFFE5E5E5, DimensionsKt.dip(it.getContext(), 51)));

                // A single row type backed by item_command is registered, with one callback that
                // binds a row and one that handles a click on it.
                MultiTypeAdapter adapter = new MultiTypeAdapter<Command>();
                MultiTypeAdapter.registerType$default(adapter, R.layout.item_command,
                        (Function1<View, MultiTypeAdapter.SimpleViewHolder>) itemView -> new MultiTypeAdapter.SimpleViewHolder((View) itemView),
                        (Function3<MultiTypeAdapter.SimpleViewHolder, Command, Integer, Unit>) (holder, item, position) -> {
                            MultiTypeAdapter.SimpleViewHolder viewHolder = (MultiTypeAdapter.SimpleViewHolder) holder;
                            Command data = (Command) item;
                            Intrinsics.checkParameterIsNotNull(viewHolder, "$receiver");
                            Intrinsics.checkParameterIsNotNull(data, "data");
                            RoundedImageView avatar = (RoundedImageView) viewHolder.itemView.findViewById(R.id.avatar);
                            Intrinsics.checkExpressionValueIsNotNull(avatar, "itemView.avatar");
                            // Every row loads the same avatar, the bot's, because only botId is
                            // passed and not anything from the command.
                            ImageLoaders.userAvatarLoader().loadUser(avatar.getContext(), botId, (ImageView) avatar, true);
                            TextView command = (TextView) viewHolder.itemView.findViewById(R.id.command);
                            Intrinsics.checkExpressionValueIsNotNull(command, "itemView.command");
                            SpanTextBuilder spanBuilder = new SpanTextBuilder();
                            // Row text is the slash-prefixed command in a colored span, followed
                            // by a space and the command's description.
                            command.setText(
                                    spanBuilder.plus(
                                            spanBuilder.span(
                                                    new ForegroundColorSpan(Color.parseColor("#4285f4")),
                                                    "/" + data.getCommand()
                                            ),
                                            " " + data.getDescription()
                                    )
                            );
                            return Unit.INSTANCE;
                        },
                        null,
                        (Function3<MultiTypeAdapter.SimpleViewHolder, Command, Integer, Unit>) (holder, item, position) -> {
                            MultiTypeAdapter.SimpleViewHolder viewHolder = (MultiTypeAdapter.SimpleViewHolder) holder;
                            Command data = (Command) item;
                            Intrinsics.checkParameterIsNotNull(viewHolder, "$receiver");
                            Intrinsics.checkParameterIsNotNull(data, "data");
                            // The prompt is hidden before the text is set. The new text then fires
                            // a change that excludes the exact command just chosen, so the prompt
                            // reopens only if longer commands share that prefix.
                            promptManager.hide(PromptManager.PromptType.COMMAND);
                            editText.setText("/" + data.getCommand());
                            // The caret goes to the end so the user can keep typing after the
                            // command.
                            editText.setSelection(editText.getText().length());
                            return Unit.INSTANCE;
                        },
                        null,
                        40,
                        null
                );
                // The adapter is filled with this call's list, so each show call replaces what the
                // previous one displayed.
                adapter.addItems(commands);
                it.setAdapter((RecyclerView.Adapter) adapter);
                return Unit.INSTANCE;
            });
        }
    }
}
