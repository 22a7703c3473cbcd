/*
 * Turns input that begins with a slash into command suggestions and dispatches the selected
 * command through CommandRepository. Two independent subscriptions to the edit text's changes
 * share the selectedCommand field. The first matches the typed name against the cached command
 * list and shows prefix suggestions in the GLOBAL_COMMAND prompt, and the second sends debounced
 * queries for Href commands. dispatchCommand runs a selected command that is neither Message nor
 * Href, with arguments parsed by buildParams. Input-type responses are listed by showContents in
 * the COMMAND_INPUT prompt, where a tap sends the item's content as a room message.
 */
package com.syvonix.finochatmessage.chat.attach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.convoui.CommandRepository;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.model.command.Command;
import com.syvonix.finochatmessage.model.command.CommandParams;
import com.syvonix.finochatmessage.model.command.DispatchCommandContent;
import com.syvonix.finochatmessage.model.command.DispatchCommandRsp;
import com.syvonix.finochatmessage.model.command.OperateType;
import com.syvonix.finochatmessage.model.command.ReturnType;
import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.syvonix.finochat.repository.message.MessageSender;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the slash commands typed into the room's input box.
 */
@SuppressLint("CheckResult")
public final class GlobalCommandHelper {
    public static final Companion Companion = new Companion(null);

    private final RoomActivity roomActivity;
    private final PromptManager promptManager;
    private final EditText mEditText;
    private final TextView inputHint;
    /**
     * Room whose commands are fetched and in which commands are dispatched.
     */
    private final String roomId;
    /**
     * May be null; it is passed unchanged to the command-list fetch.
     */
    private final String userId;

    private final CommandRepository commandManager;
    /**
     * Null until the first successful fetch. fetchCommands fetches only while this is null, so a
     * failed fetch is retried on the next slash input and a loaded list is never refreshed.
     */
    private List<Command> commands;
    /**
     * The command the input currently refers to. It is set by an exact name match while typing or
     * by tapping a suggestion. It is cleared by non-slash text, a successful dispatch or tapping a
     * result. Both text streams and dispatchCommand read it.
     */
    private Command selectedCommand;

    public GlobalCommandHelper(
            @NotNull RoomActivity roomActivity,
            @NotNull PromptManager promptManager,
            @NotNull EditText mEditText,
            @NotNull TextView inputHint,
            @NotNull String roomId,
            @Nullable String userId) {
        this.roomActivity = roomActivity;
        this.promptManager = promptManager;
        this.mEditText = mEditText;
        this.inputHint = inputHint;
        this.roomId = roomId;
        this.userId = userId;
        this.commandManager = new CommandRepository();

        // The value present at subscription is skipped, and changes made while the activity
        // reports isIgnoreTextUpdate are dropped, so only later user edits are processed.
        Observable<CharSequence> textChanges = RxTextView.textChanges(mEditText)
                .skipInitialValue()
                .filter(it -> !roomActivity.isIgnoreTextUpdate());
        // Bound to the activity's DESTROY event, so this subscription ends with the activity.
        RxlifecycleKt.bindUntilEvent(textChanges, roomActivity, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> {
                    if (text.toString().startsWith("/")) {
                        String commandName;

                        // The typed name ends at the first space: "/foo bar" gives "/foo", and
                        // "/foo" with no space is taken whole.
                        int endIndex = text.toString().indexOf(" ");
                        if (endIndex == -1) {
                            commandName = text.subSequence(0, text.length()).toString();
                        } else {
                            commandName = text.subSequence(0, endIndex).toString();
                        }

                        // the command whose name was typed exactly, if any
                        Command matchedCommand = null;
                        if (commands != null) {
                            for (Command command : commands) {
                                if (("/" + command.getCommand()).equals(commandName)) {
                                    matchedCommand = command;
                                    break;
                                }
                            }
                        }
                        // This is set before the suggestion fetch, so an exact match is selected
                        // while suggestions load. If commands is still null at this point, nothing
                        // is selected for this change.
                        this.selectedCommand = matchedCommand;

                        // suggest the commands that start with the typed text
                        fetchCommands().subscribe(() -> {
                            List<Command> candidates = new ArrayList<>();
                            for (Command command : this.commands) {
                                String name = "/" + command.getCommand();
                                // Only proper prefixes are suggested. With commands foo and food,
                                // "/fo" lists both, and "/foo" lists only food while foo is
                                // selected. "/foo " matches no name that lacks a space, so the
                                // prompt hides.
                                if (name.startsWith(text.toString()) && !name.equals(text.toString())) {
                                    candidates.add(command);
                                }
                            }
                            showCommands(candidates);
                        });
                    } else {
                        // Any text that does not start with a slash, including empty text after a
                        // dispatch, drops the selection and hides the suggestions.
                        selectedCommand = null;
                        promptManager.hide(PromptManager.PromptType.GLOBAL_COMMAND);
                    }
                });

        // A second, independent subscription to the same text changes, used only for Href
        // commands.
        Observable<DispatchCommandRsp> hrefDispatches = RxTextView.textChanges(mEditText)
                .skipInitialValue()
                .filter(s -> !roomActivity.isIgnoreTextUpdate())
                .filter(s -> selectedCommand != null
                        && Intrinsics.areEqual(selectedCommand.getOperateType(), OperateType.Href.getValue()))
                .debounce(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(s -> {
                    // Checked again because the selection may have changed or been cleared during
                    // the debounce wait.
                    Command command = this.selectedCommand;
                    if (command == null
                            || !Intrinsics.areEqual(command.getOperateType(), OperateType.Href.getValue())) {
                        return Observable.<DispatchCommandRsp>empty();
                    }
                    // The argument map is built from the text as it is at this moment.
                    return RxExtensionsKt.asyncIO(commandManager.dispatchCommand(
                            command,
                            roomId,
                            buildParams()
                    )).toObservable()
                            .doOnError(CommandQueryErrorLogger.INSTANCE)
                            .onErrorResumeNext(Observable.<DispatchCommandRsp>empty());
                });
        // Errors of a single query are only logged; later typing still sends Href queries.
        RxExtensionsKt.observableIoMain(hrefDispatches)
                .subscribe(rsp -> {
                    // Only the Input return type shows anything; its contents are listed by
                    // showContents.
                    String returnType = rsp.getReturnType();
                    if (Intrinsics.areEqual(returnType, ReturnType.Input.getValue())) {
                        showContents(rsp.getContents());
                    } else if (Intrinsics.areEqual(returnType, ReturnType.Keyboard.getValue())) {
                        // keyboard results need no handling
                    }
                }, CommandQueryErrorLogger.INSTANCE);
    }

    /**
     * Shows the given commands as tappable rows in the GLOBAL_COMMAND prompt, or hides that prompt
     * when the list is empty. The RecyclerView is configured inside the callback handed to
     * promptManager.show, with a new adapter on each call.
     */
    @SuppressLint("SetTextI18n")
    public final void showCommands(@NotNull List<Command> commands) {
        if (commands.isEmpty()) {
            promptManager.hide(PromptManager.PromptType.GLOBAL_COMMAND);
            return;
        }

        promptManager.show(PromptManager.PromptType.GLOBAL_COMMAND, (Function1<RecyclerView, Unit>) rv -> {

            rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
            Context context = rv.getContext();
            rv.addItemDecoration(ViewExtensionsKt.createDividerDecoration(
                    context, 1, 0xFFE5E5E5, DimensionsKt.dip(rv.getContext(), 51)));

            MultiTypeAdapter<Command> adapter = new MultiTypeAdapter<>();
            MultiTypeAdapter.registerType$default(
                    adapter,
                    R.layout.item_command,
                    CommandItemBinder.INSTANCE,
                    null,
                    (Function3<RecyclerView.ViewHolder, Command, Integer, Unit>) (viewHolder, data, position) -> {
                        // Tapping a row selects the command and fills the input with "/name" plus
                        // a trailing space. That setText fires the text stream, which matches
                        // "/name" again and, because no name starts with "/name ", keeps the
                        // suggestions hidden.
                        selectedCommand = data;
                        promptManager.hide(PromptManager.PromptType.GLOBAL_COMMAND);
                        mEditText.setText("/" + data.getCommand() + " ");
                        // The cursor moves to the end so that arguments are typed after the space.
                        mEditText.setSelection(mEditText.getText().length());
                        return Unit.INSTANCE;
                    },
                    null,
                    20,
                    null
            );

            adapter.addItems(commands);
            rv.setAdapter(adapter);

            return Unit.INSTANCE;
        });
    }

    /**
     * Returns false, leaving the input untouched, when nothing is selected or the selection is a
     * Message command; otherwise it returns true. Href commands return true without sending
     * anything, because the debounced stream already queries them.
     */
    public final boolean dispatchCommand() {
        if (selectedCommand != null && !Intrinsics.areEqual(selectedCommand.getOperateType(), OperateType.Message.getValue())) {
            if (Intrinsics.areEqual(selectedCommand.getOperateType(), OperateType.Href.getValue())) {
                return true;
            }
            // buildParams runs now, before the asynchronous request starts, so it reads the
            // current text and selection.
            RxExtensionsKt.asyncIO(commandManager.dispatchCommand(
                    selectedCommand,
                    roomId,
                    buildParams()
            ))
                    .subscribe(dispatchCommandRsp -> {
                                // On success the selection and input are cleared. The empty text
                                // passes through the text stream, which hides the suggestion
                                // prompt.
                                ToastsKt.toast(roomActivity, "命令执行成功");
                                selectedCommand = null;
                                mEditText.setText(null);

                                String returnType = dispatchCommandRsp.getReturnType();
                                if (Intrinsics.areEqual(returnType, ReturnType.Input.getValue())) {
                                    showContents(dispatchCommandRsp.getContents());
                                } else if (Intrinsics.areEqual(returnType, ReturnType.Keyboard.getValue())) {
                                    // keyboard results need no handling
                                }
                            },
                            it -> {
                                // On failure a toast is shown and the error is logged, and the
                                // selection and text are left as they were.
                                ToastsKt.toast(roomActivity, "执行失败");
                                AppLogger.logger.logErrorWithThrowable("GlobalCommandHelper", "dispatchCommand", it);
                            });
            return true;
        }

        return false;
    }

    /**
     * Completes at once when commands are cached. Otherwise it loads them through asyncIO, stores
     * the list and completes when the list arrives. On failure the fallback never completes, so
     * the subscriber's suggestion code is skipped for that change.
     */
    private Completable fetchCommands() {
        return commands == null ?
                RxExtensionsKt.asyncIO(commandManager.getCommands(roomId, userId))
                        .doOnSuccess(list -> {
                            this.commands = list;
                        })
                        .onErrorResumeNext(CommandFetchFallback.INSTANCE)
                        .toCompletable() : Completable.complete();
    }


    /**
     * Splits the input after the command prefix into arguments and maps them to the selected
     * command's parameters in order. It requires selectedCommand to be non-null.
     */
    private Map<String, String> buildParams() {
        String text = mEditText.getText().toString();
        String prefix = "/" + selectedCommand.getCommand();
        // If the text no longer starts with "/name", the whole text is split, including any
        // leading word.
        String argumentText = text.startsWith(prefix) ? text.substring(prefix.length()) : text;
        List<String> arguments = new ArrayList<>();
        // Splitting on single spaces or newlines yields empty pieces for repeated separators, and
        // these are dropped: "/cmd  a\nb" gives a and b.
        for (String argument : argumentText.split("[ \n]")) {
            if (argument.length() > 0) {
                arguments.add(argument);
            }
        }
        // the n-th typed argument becomes the value of the n-th parameter
        Map<String, String> params = new LinkedHashMap<>();
        int index = 0;
        for (CommandParams commandParams : selectedCommand.getParams()) {
            // Parameters beyond the typed arguments get an empty string, and extra arguments are
            // ignored. Parameters x, y and z with arguments a and b give x=a, y=b and z="". A
            // repeated parameter name keeps the later value.
            params.put(commandParams.getName(), (!(index >= 0) || arguments.size() <= index) ? "" : arguments.get(index));
            index++;
        }
        return params;
    }

    /**
     * Lists dispatch results in the COMMAND_INPUT prompt, or hides that prompt when there are
     * none. The rows reuse the command row layout with DispatchContentItemBinder.
     */
    @SuppressLint("SetTextI18n")
    public final void showContents(@NotNull List<DispatchCommandContent> contents) {
        if (contents.isEmpty()) {
            promptManager.hide(PromptManager.PromptType.COMMAND_INPUT);
            return;
        }

        promptManager.show(PromptManager.PromptType.COMMAND_INPUT, (Function1<RecyclerView, Unit>) rv -> {

            rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
            Context context = rv.getContext();
            rv.addItemDecoration(ViewExtensionsKt.createDividerDecoration(
                    context, 1, 0xFFE5E5E5, DimensionsKt.dip(rv.getContext(), 51)));

            MultiTypeAdapter<DispatchCommandContent> adapter = new MultiTypeAdapter<>();
            MultiTypeAdapter.registerType$default(
                    adapter,
                    R.layout.item_command,
                    DispatchContentItemBinder.INSTANCE,
                    null,
                    (Function3<RecyclerView.ViewHolder, DispatchCommandContent, Integer, Unit>) (viewHolder, data, position) -> {
                        // Tapping a result ends the command: the selection and input are cleared
                        // and the item's content is sent as an m.room.message custom event. If the
                        // activity has no message sender, nothing is sent.
                        selectedCommand = null;
                        promptManager.hide(PromptManager.PromptType.COMMAND_INPUT);
                        mEditText.setText(null);

                        MessageSender messageSender = roomActivity.getMessageSender();
                        if (messageSender != null)
                            messageSender.sendCustomEvent("m.room.message", data.getContent(), null);
                        return Unit.INSTANCE;
                    },
                    null,
                    20,
                    null
            );

            adapter.addItems(contents);
            rv.setAdapter(adapter);

            return Unit.INSTANCE;
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
