/*
 * A shared completion handler that does nothing, passed alongside TraceErrorConsumer when
 * reportTrace subscribes.
 */
package com.syvonix.finochat.repository.netdisk;

import io.reactivex.functions.Action;

final class NoOpAction implements Action {
    public static final NoOpAction instance;

    @Override
    public final void run() {
    }

    static {
        NoOpAction action = new NoOpAction();
        instance = action;
    }
}
