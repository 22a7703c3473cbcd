/*
 * Formats one command parameter as its name in angle brackets, so a name x becomes "<x>".
 * CommandItemBinder passes the shared instance to joinToString to render each parameter.
 */
package com.syvonix.finochatmessage.chat.attach;

import com.syvonix.finochatmessage.model.command.CommandParams;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class CommandParamNameFormatter extends Lambda<String> implements Function1<CommandParams, String> {
    public static final CommandParamNameFormatter INSTANCE = new CommandParamNameFormatter();

    CommandParamNameFormatter() {
        super(1);
    }

    @NotNull
    @Override
    public final String invoke(@NotNull CommandParams it) {
        return '<' + it.getName() + '>';
    }
}
