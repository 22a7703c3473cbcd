/*
 * Adapts a Kotlin Function0 to Runnable, so run() calls invoke() and discards its result.
 */
package com.syvonix.finochatmessage.chat.attach;

import kotlin.jvm.functions.Function0;

final class FunctionRunnable implements Runnable {

    private final Function0 action;

    FunctionRunnable(Function0 function0) {
        action = function0;
    }

    @Override
    public final void run() {
        action.invoke();
    }
}
