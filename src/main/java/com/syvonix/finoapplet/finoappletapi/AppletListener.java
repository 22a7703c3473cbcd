package com.syvonix.finoapplet.finoappletapi;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Two success callbacks: one without data and one that carries a JSON result.
 */
public interface AppletListener {
    void onSuccess();

    void onSuccess(@NotNull JSONObject result);
}
