/*
 * Continues room setup after the power-levels request that applyRoomSettings sends when
 * updatePowerLevels is true. Success and every error kind lead to finishSetup, which requests
 * shared history visibility and then writes the group-property topic through GroupPropertyUpdater.
 * Errors are only logged, with an empty string when no message is available, so setup goes on
 * either way.
 */
package com.syvonix.finochatmessage.create.viewmodel;

import com.syvonix.finochat.util.AppLogger;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;

public final class HistoryVisibilityCallback extends SimpleApiCallback {
    final GroupPropertyUpdater updater;
    final Room room;

    HistoryVisibilityCallback(GroupPropertyUpdater updater, Room room) {
        this.updater = updater;
        this.room = room;
    }

    @Override
    public void onUnexpectedError(@Nullable Exception e) {
        onError(e != null ? e.getLocalizedMessage() : null);
    }

    @Override
    public void onNetworkError(@Nullable Exception e) {
        onError(e != null ? e.getLocalizedMessage() : null);
    }

    @Override
    public void onSuccess(Object v) {
        onComplete((Void) v);
    }

    @Override
    public void onMatrixError(@Nullable MatrixError e) {
        onError(e != null ? e.getLocalizedMessage() : null);
    }

    public void onComplete(@Nullable Void v) {
        finishSetup();
    }

    public final void setSharedVisibility() {
        room.updateHistoryVisibility(RoomState.HISTORY_VISIBILITY_SHARED, null);
    }

    public final void onError(@Nullable String msg) {
        AppLogger.logger.logVerbose("RoomCreateViewModel", msg == null ? "" : msg);
        finishSetup();
    }

    /**
     * The visibility request carries a null callback, so the topic update is sent right after it
     * without waiting for it to finish.
     */
    public final void finishSetup() {
        setSharedVisibility();
        updater.updateGroupProperty();
    }
}
