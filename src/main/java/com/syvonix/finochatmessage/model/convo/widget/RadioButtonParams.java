/*
 * Abstract base for radio button parameters; RadioButtonReplyParams extends it.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import org.jetbrains.annotations.Nullable;

public abstract class RadioButtonParams {
    @Nullable
    public String action;
}
