/*
 * A single shared no-op action that the media menu binds to its cancel entry. Invoking it does
 * nothing and returns Unit.
 */
package com.syvonix.finochat.modules.common.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CancelAction extends Lambda implements Function0 {
    public static final CancelAction INSTANCE;

    CancelAction() {
        super(0);
    }

    public final void noOp() {
    }

    @Override
    public Object invoke() {
        this.noOp();
        return Unit.INSTANCE;
    }

    static {
        CancelAction instance = new CancelAction();
        INSTANCE = instance;
    }
}
