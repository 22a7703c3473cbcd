package com.syvonix.finochat.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Told of each state change of a voice-to-text conversion; text is set once it succeeded. */
public interface ConvertCallback {
    void onConvertStatusChanged(@NotNull ConvertStatus status, @Nullable String text);
}
