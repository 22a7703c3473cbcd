/*
 * Fetches and dispatches room commands through the command API and adapts the responses for
 * callers. dispatchCommand wraps a command's name and a parameter map into a request for the given
 * room. getCommands fetches a room's command list, optionally scoped by rootId, and unwraps each
 * response through a shared stateless mapper.
 */
package com.syvonix.finochatmessage.chat.convoui;

import com.syvonix.finochatmessage.api.CommandApiProvider;
import com.syvonix.finochatmessage.model.command.Command;
import com.syvonix.finochatmessage.model.command.DispatchCommandReq;
import com.syvonix.finochatmessage.model.command.DispatchCommandRsp;
import com.syvonix.finochatmessage.model.command.GetCommandRsp;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommandRepository {

    @NotNull
    public final Single<DispatchCommandRsp> dispatchCommand(@NotNull Command command, @NotNull String roomId, @NotNull Map<String, String> params) {
        // Only the command's name string goes into the request, together with the caller's params.
        return CommandApiProvider.createCommandApi().dispatchCommand(roomId, new DispatchCommandReq(command.getCommand(), params));
    }

    @NotNull
    public final Single<List<Command>> getCommands(@NotNull String roomId, @Nullable String rootId) {
        // The raw cast lets the one shared mapper instance act as the RxJava Function that turns a
        // GetCommandRsp into its command list.
        Single commands = CommandApiProvider.createCommandApi().getRoomCommands(roomId, rootId).map((Function) CommandListMapper.INSTANCE);
        return commands;
    }

    final static class CommandListMapper<T,R> implements Function<T,R> {

        public static final CommandListMapper INSTANCE = new CommandListMapper();

        @NotNull
        public final List<Command> toCommands(@NotNull GetCommandRsp it) {
            return it.getCommands();
        }

        @Override
        public R apply(T t) {
            return (R)toCommands((GetCommandRsp) t);
        }
    }
}
