/*
 * Builds the JSON replies that bridge handlers send back to page scripts, and parses the scripts'
 * JSON parameters into a map. Errors go out as an object with "code" and "error", and successes as
 * "code" 0 plus an optional "data" entry. Each reply is serialized through the shared ChatHelper
 * converter and handed to the callback's onCallBack.
 */
package com.syvonix.finchat;

import com.syvonix.finochat.util.ChatHelper;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.reflect.TypeToken;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonBridgeUtils {

    public static final Map parseParams(String params) {
        return parseJsonMap(params);
    }

    public static final void sendError(@NotNull CallBackFunction callback, int code, @NotNull String error) {
        Intrinsics.checkParameterIsNotNull(callback, "$this$error");
        Intrinsics.checkParameterIsNotNull(error, "error");
        String json = ChatHelper.toJson(MapsKt.mapOf(TuplesKt.to("code", Integer.valueOf(code)), TuplesKt.to("error", error)));
        callback.onCallBack(json);
    }

    /**
     * The mask argument picks which values fall back to defaults: with bit 2 set, the message
     * becomes an empty string, so sendError(callback, 100) replies {"code":100,"error":""}.
     */
    public static void sendError$default(CallBackFunction callback, int code, String str, int i, Object obj) {
        if ((i & 2) != 0) {
            str = "";
        }
        sendError(callback, code, str);
    }

    public static final void sendError(@NotNull CallBackFunction callback, int code) {
        sendError$default(callback, code, null, 2, null);
    }

    public static final void sendSuccess(@NotNull CallBackFunction success) {
        sendSuccess$default(success, null, 1, null);
    }

    public static final void sendSuccess(@NotNull CallBackFunction success, @Nullable Object data) {
        Intrinsics.checkParameterIsNotNull(success, "$this$success");
        // The map must be mutable because "data" is added only when it is non-null, so
        // sendSuccess(cb) yields {"code":0} with no data key.
        Map result = MapsKt.mutableMapOf(TuplesKt.to("code", 0));
        if (data != null) {
            result.put("data", data);
        }
        String json = ChatHelper.toJson(result);
        success.onCallBack(json);
    }

    private static final Map<String, String> parseJsonMap(@NotNull String json) {
        // Malformed JSON makes Gson throw instead of returning null, so callers only see null for
        // input that Gson reads as null.
        Map<String, String> map = (Map<String, String>) ChatHelper.getGson().fromJson(json, (new TypeToken<Map<String, ? extends String>>() {
        })
                .getType());
        return map;
    }

    public static void sendSuccess$default(CallBackFunction success, Object data, int i,
                                           Object obj) {
        if ((i & 1) != 0) {
            data = null;
        }

        sendSuccess(success, data);
    }
}
