package com.syvonix.finoapplet.finoappletapi;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * A failure callback without data and a success callback that carries a JSON result.
 */
public interface AppletListener {
    void onFailure();

    void onSuccess(@NotNull JSONObject result);
}
