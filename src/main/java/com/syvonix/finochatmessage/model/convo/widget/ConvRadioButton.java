/*
 * Radio button widget: nullable title and parameters typed as the abstract radio-button base.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import org.jetbrains.annotations.Nullable;

/**
 * 单选框组件
 */
public final class ConvRadioButton extends BaseWidget {
    @Nullable
    public String title;

    @Nullable
    public RadioButtonParams params;
}
