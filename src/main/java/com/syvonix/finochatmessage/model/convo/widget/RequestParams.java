/*
 * Request action parameters: URL and method strings, plus separate params and data fields kept as
 * raw JSON.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import com.google.gson.JsonElement;

import org.jetbrains.annotations.Nullable;

/**
 * 按钮动作类型为 request 时的请求参数
 */
public final class RequestParams extends ButtonParams {

    @Nullable public String url;

    @Nullable public String method;

    @Nullable public JsonElement params;

    @Nullable public JsonElement data;

}
