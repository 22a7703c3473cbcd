/*
 * Contract the call models share: a mode, nullable elapsed time and state, listener attach and
 * detach, activity launch, a validity check and info text.
 */
package com.syvonix.finovideochat.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IFinCall {

    @NotNull
    String getMode();
    @Nullable Long getCallElapsedTime();
    @Nullable String getCallState();
    void addCallListener();
    void removeCallListener();
    void startCallActivity();
    boolean isValid();
    @Nullable
    String info();
}
