/*
 * Turns a nullable reminder code into a delay in milliseconds, through one public method backed by
 * a private lookup.
 */
package com.syvonix.finowork.task;

import org.jetbrains.annotations.Nullable;

public final class ReminderDelays {
    /**
     * Never throws on null: a null or unlisted code yields 0, which means no delay.
     */
    public static final long toMillis(@Nullable Integer code) {
        return ReminderDelays.mapToMillis(code);
    }

    // 2 -> one hour, 3 -> two hours, 4 -> one day, anything else -> 0
    private static final long mapToMillis(Integer code) {
        long time;
        // Each branch checks for null before calling intValue(), so a null code falls through to 0
        // instead of failing on unboxing.
        if (code != null && code.intValue() == 2) {
            time = 3600000L;
        } else {
            if (code != null && code.intValue() == 3) {
                time = 7200000L;
            } else {
                if (code != null && code.intValue() == 4) {
                    time = 86400000L;
                } else {
                    time = 0L;
                }
            }
        }
        return time;
    }
}
