package com.syvonix.finochatmessage.model.convo.widget;

import com.google.gson.JsonElement;

import org.jetbrains.annotations.Nullable;

/**
 * 按钮的动作类型为 reply 时，params参数中除 action 外，还有 value 和 payload 字段。
 *
 * value：按钮中显示的文字
 * payload：回复附带的内容
 */
public final class ReplyParams extends ButtonParams {
    @Nullable
    public String value;

    /**
     * Free-form JSON sent back with the reply.
     */
    @Nullable
    public JsonElement payload;

    /**
     * Boxed, so null means the payload did not set it.
     */
    @Nullable
    public Boolean hide;
}
