/*
 * Button parameters holding one nullable value string beside the inherited action.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import org.jetbrains.annotations.Nullable;

/**
 * 这类按钮在点击后，会直接把配置在 value 字段内的文字内容发出
 */
public final class TextParams extends ButtonParams {
    @Nullable
    public String value;
}
