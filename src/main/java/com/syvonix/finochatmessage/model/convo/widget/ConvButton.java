/*
 * Button widget: nullable title, action parameters typed as the abstract base, and an optional
 * expiration number.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import org.jetbrains.annotations.Nullable;

/**
 * 按钮组件
 */
public final class ConvButton extends BaseWidget {
    @Nullable
    public String title;

    @Nullable
    public ButtonParams params;

    /**
     * Expiration timestamp
     */
    @Nullable
    public Long expiration;
}
