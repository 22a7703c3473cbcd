/*
 * Exposes to the UI a deferred load of the rooms the current user administers. Each room is an
 * immutable pair of room ID and display name. loadRoomItems wraps the shared RoomListLoader in an
 * RxJava Single, so no work happens until something subscribes. Each subscription runs the loader
 * again, on whatever scheduler the caller chooses. RoomItem compares by both fields, so two items
 * for the same room with different names are not equal.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import android.arch.lifecycle.ViewModel;

import io.reactivex.Single;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GroupListViewModel extends ViewModel {

    @NotNull
    public final Single<List<RoomItem>> loadRoomItems() {
        // Single.fromCallable defers the call, and an exception thrown by the loader reaches the
        // subscriber as an error signal instead of being thrown here.
        Single<List<RoomItem>> single = Single.fromCallable(RoomListLoader.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull((Object) single, "Single.fromCallable {\n  …displayName }))\n        }");
        return single;
    }

    /**
     * Value holder whose two fields are checked non-null at construction and never change, so
     * equals and hashCode stay stable when items are kept in sets or used as map keys.
     */
    public static final class RoomItem {
        @NotNull
        private final String displayName;
        @NotNull
        private final String roomId;

        public RoomItem(@NotNull String roomId, @NotNull String displayName) {
            Intrinsics.checkParameterIsNotNull(roomId, "roomId");
            Intrinsics.checkParameterIsNotNull(displayName, "displayName");
            this.roomId = roomId;
            this.displayName = displayName;
        }

        @NotNull
        public final String getRoomId() {
            return this.roomId;
        }

        @NotNull
        public final String getDisplayName() {
            return this.displayName;
        }

        public boolean equals(@Nullable Object obj) {
            // The identity check short-circuits first; otherwise both roomId and displayName must
            // match for the items to be equal.
            if (this != obj) {
                if (obj instanceof RoomItem) {
                    RoomItem roomItem = (RoomItem) obj;
                    if (Intrinsics.areEqual((Object) this.roomId, (Object) roomItem.roomId) && Intrinsics.areEqual((Object) this.displayName, (Object) roomItem.displayName)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public int hashCode() {
            String roomId = this.roomId;
            // Combines the two field hashes as 31 times the roomId hash plus the displayName hash,
            // which keeps it consistent with equals.
            int hashCode = (roomId != null ? roomId.hashCode() : 0) * 31;
            String displayName = this.displayName;
            return hashCode + (displayName != null ? displayName.hashCode() : 0);
        }

        @NotNull
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("DataModel(roomId=");
            sb.append(this.roomId);
            sb.append(", displayName=");
            sb.append(this.displayName);
            sb.append(")");
            return sb.toString();
        }
    }
}
