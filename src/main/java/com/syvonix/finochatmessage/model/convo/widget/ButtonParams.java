/*
 * Abstract base for button parameters; subclasses add fields per action.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import org.jetbrains.annotations.Nullable;

public abstract class ButtonParams {
    @Nullable
    public String action;
}
