/*
 * Briefly acquires a wake lock from the system power service, with a six-second timeout, and
 * releases it straight after.
 */
package com.syvonix.finovideochat.widget.manager;

import android.content.Context;
import android.os.PowerManager;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CallScreenWakeLock {
    // Briefly takes a bright wake lock that causes wake-up, so the screen turns on
    public static final void wakeScreen(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Object systemService = context.getSystemService("power");
        // If the service is missing or is not a PowerManager, this yields null and the method does
        // nothing instead of throwing.
        PowerManager manager = (PowerManager)(!(systemService instanceof PowerManager) ? null : systemService);
        if (manager != null) {
            PowerManager.WakeLock lock = manager.newWakeLock(268435466, "CallDisplayManager");
            if (lock != null) {
                lock.acquire(6000L);
                lock.release();
            }
        }
    }
}
