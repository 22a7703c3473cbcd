/*
 * Turns the room-creation restriction options into a group-property JSON string and stores it as
 * the created room's topic, as the last step of both setup chains started in applyRoomSettings.
 */
package com.syvonix.finochatmessage.create.viewmodel;

import com.syvonix.finochat.model.room.GroupProperty;
import com.syvonix.finochat.repository.matrix.RoomHelper;

import org.gallarel.androidsdk.data.Room;

final class GroupPropertyUpdater {
    final Room room;
    final RoomCreateSettingViewModel model;
    final boolean inviteRestricted;
    final boolean sendRestricted;
    final boolean updatePowerLevels;
    final boolean enableEncryption;

    GroupPropertyUpdater(Room room, RoomCreateSettingViewModel model, boolean inviteRestricted, boolean sendRestricted, boolean updatePowerLevels, boolean enableEncryption) {
        this.room = room;
        this.model = model;
        this.inviteRestricted = inviteRestricted;
        this.sendRestricted = sendRestricted;
        this.updatePowerLevels = updatePowerLevels;
        this.enableEncryption = enableEncryption;
    }

    public final void updateGroupProperty() {
        // Each restriction flag maps to 100 when true and 0 when false; for example, restricted
        // invites with open sending give GroupProperty(1, 100, 0, false, false, true). The other
        // arguments are fixed here.
        GroupProperty property = new GroupProperty(1, inviteRestricted ? 100 : 0, sendRestricted ? 100 : 0, false, false, true);
        String topic = RoomHelper.buildGroupPropertyJson(room, property);
        // Goes through the view model's static bridge, which sets the topic on the view model's
        // createdRoom and sets topicUpdated to true on success.
        RoomCreateSettingViewModel.setRoomTopic(model, topic);
    }
}
