/*
 * Button parameters adding one nullable value string to the inherited action.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import org.jetbrains.annotations.Nullable;

/**
 * 按钮的动作类型为 openurl 时，value 即链接地址。
 */
public final class UrlParams extends ButtonParams {
    @Nullable
    public String value;
}
