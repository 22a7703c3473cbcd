/*
 * Continues room setup after the joined-history-visibility request that applyRoomSettings sends
 * when updatePowerLevels is false. Success logs the room's current history visibility first.
 * Success and each error kind then reach finishSetup, which writes the invite and default-send
 * power levels into the room state, pushes them, and then sets the group-property topic. Errors
 * are logged verbosely with their message, or an empty string when there is none, and they do not
 * stop the chain.
 */
package com.syvonix.finochatmessage.create.viewmodel;

import com.syvonix.finochat.util.AppLogger;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.PowerLevels;

public final class PowerLevelsCallback extends SimpleApiCallback {
    final Room room;
    final GroupPropertyUpdater updater;
    final RoomCreateSettingViewModel model;
    /**
     * Each restriction flag becomes power level 100 when true and 0 when false.
     */
    final boolean inviteRestricted;
    final boolean sendRestricted;
    final boolean updatePowerLevels;
    final boolean enableEncryption;

    PowerLevelsCallback(Room room, GroupPropertyUpdater updater, RoomCreateSettingViewModel model, boolean inviteRestricted, boolean sendRestricted, boolean updatePowerLevels, boolean enableEncryption) {
        this.room = room;
        this.updater = updater;
        this.model = model;
        this.inviteRestricted = inviteRestricted;
        this.sendRestricted = sendRestricted;
        this.updatePowerLevels = updatePowerLevels;
        this.enableEncryption = enableEncryption;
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
        RoomState state = room.getState();
        AppLogger.logger.logDebug("RoomCreateViewModel", "history visibility:" + state.getHistoryVisibility());
        finishSetup();
    }

    public final void onError(@Nullable String msg) {
        AppLogger.logger.logVerbose("RoomCreateViewModel", msg == null ? "" : msg);
        finishSetup();
    }

    /**
     * Power levels are sent first and the topic second, but the topic request does not wait for
     * the power-level request, which has no callback.
     */
    public final void finishSetup() {
        applyPowerLevels();
        updater.updateGroupProperty();
    }

    /**
     * Changes the PowerLevels object held by the room state in place and stores it back before
     * pushing it. For example, inviteRestricted true and sendRestricted false give invite 100 and
     * events_default 0.
     */
    public final void applyPowerLevels() {
        RoomState state = room.getState();
        PowerLevels powerLevels = state.getPowerLevels();
        powerLevels.invite = inviteRestricted ? 100 : 0;
        powerLevels.events_default = sendRestricted ? 100 : 0;
        RoomState state1 = room.getState();
        state1.setPowerLevels(powerLevels);
        room.updateUserPowerLevels(null, 0, null);
    }
}
