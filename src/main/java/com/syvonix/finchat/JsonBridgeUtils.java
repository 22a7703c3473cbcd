package com.syvonix.finchat;

import com.syvonix.finochat.util.ChatHelper;
import com.github.a.a.e_2;
import com.google.gson.reflect.TypeToken;

import d.b.ad;
import d.g.b.Intrinsics;
import d.s;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for the JSON replies sent to JavaScript bridge callbacks.
 */
public final class JsonBridgeUtils {

    public static final Map parseParams(String params) {
        // Returns null for an empty input, which callers treat as bad parameters.
        return parseJsonMap(params);
    }

    public static final void sendError(@NotNull e_2 callback, int code, @NotNull String error) {
        Intrinsics.b(callback, "$this$error");
        Intrinsics.b(error, "error");
        // Produces an object such as {"code":100,"error":""}.
        String json = ChatHelper.toJson(ad.a(s.a("code", Integer.valueOf(code)), s.a("error", error)));
        callback.a(json);
    }

    public static void sendError$default(e_2 callback, int code, String str, int i, Object obj) {
        // Bit 2 of the mask means the caller left out the message, so it becomes an empty string.
        if ((i & 2) != 0) {
            str = "";
        }
        sendError(callback, code, str);
    }

    public static final void sendSuccess(@NotNull e_2 success, @Nullable Object data) {
        Intrinsics.b(success, "$this$success");
        // Code 0 marks success, and a "data" key is added only when data is not null.
        Map result = ad.b(s.a("code", 0));
        if (data != null) {
            result.put("data", data);
        }
        String json = ChatHelper.toJson(result);
        success.a(json);
    }

    private static final Map<String, String> parseJsonMap(@NotNull String json) {
        Map<String, String> map = (Map<String, String>) ChatHelper.getGson().fromJson(json, (new TypeToken<Map<String, ? extends String>>() {
        })
                .getType());
        return map;
    }

    public static void sendSuccess$default(e_2 success, Object data, int i,
                                           Object obj) {
        // Bit 1 of the mask means data was left out, so the reply holds only the code.
        if ((i & 1) != 0) {
            data = (Object) null;
        }

        sendSuccess(success, data);
    }
}
