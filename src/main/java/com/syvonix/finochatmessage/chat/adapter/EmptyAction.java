package com.syvonix.finochatmessage.chat.adapter;

import d.g.a.a_2;
import d.g.b.m;
import d.w;

/**
 * Action for the Cancel menu entry. Picking it does nothing beyond what the sheet itself does on
 * selection.
 */
final class EmptyAction extends m implements a_2<w> {
    public static final EmptyAction INSTANCE = new EmptyAction();

    EmptyAction() {
        super(0);
    }

    public final void doNothing() {
    }

    @Override
    public w invoke() {
        doNothing();
        return w.a;
    }
}
