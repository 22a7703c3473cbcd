package com.syvonix.finochat.finocontacts.contact.forward.adapter;

import org.gallarel.androidsdk.data.RoomSummary;
import org.jetbrains.annotations.NotNull;

/**
 * Told when a row of the recent rooms list is tapped.
 */
public interface RoomRemoveListener {

    void onRoomRemoved(@NotNull RoomSummary roomSummary);
}
