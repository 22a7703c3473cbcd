/*
 * Base call model that implements IFinCall with do-nothing defaults. The listener methods and
 * startCallActivity are empty, isValid returns false, and info, elapsed time and state all return
 * null. Its only state is the mode string passed to the constructor, which the subclasses set to
 * one of the two constants. Both mode getters return that same field.
 */
package com.syvonix.finovideochat.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FinCall implements IFinCall {

    @NotNull
    public static final String CALL_MODE_SINGLE = "single";
    @NotNull
    public static final String CALL_MODE_JITSI = "jitsi";

    public static final Companion Companion = new Companion();
    @NotNull
    private final String mode;

    @Override
    public void startCallActivity() {

    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public void addCallListener() {

    }

    @Override
    public void removeCallListener() {

    }

    @Nullable
    @Override
    public String info() {
        return null;
    }

    @Nullable
    public Long getCallElapsedTime() {
        return null;
    }

    @Nullable
    public String getCallState() {
        return null;
    }

    public FinCall(@NotNull @CallMode String mode) {
        super();
        this.mode = mode;
    }

    @NotNull
    @Override
    public String getMode() {
        return this.mode;
    }

    @NotNull
    public final String getMode$finovideochat_release() {
        return this.mode;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
