/*
 * Room channel kinds, with a lookup from an integer ordinal back to a constant.
 */
package com.syvonix.finochat.repository.matrix;

import org.jetbrains.annotations.NotNull;

public enum RoomChannelType {
    PUBLIC,
    PRIVATE,
    SHARE,
    NONE;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final RoomChannelType fromOrdinal(int type) {
            int valuesLength = RoomChannelType.values().length;
            // Any value outside 0 to 3, such as -1 or 4, yields NONE instead of throwing, while 2
            // yields SHARE.
            if (0 <= type && valuesLength > type) {
                return RoomChannelType.values()[type];
            }
            return RoomChannelType.NONE;
        }
    }
}
