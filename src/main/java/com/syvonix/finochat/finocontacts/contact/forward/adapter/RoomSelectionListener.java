package com.syvonix.finochat.finocontacts.contact.forward.adapter;

import org.gallarel.androidsdk.data.RoomSummary;
import org.jetbrains.annotations.NotNull;

/**
 * Told when a room is checked or unchecked in a forward picker.
 */
public interface RoomSelectionListener {

    void onRoomSelected(@NotNull RoomSummary summary);

    void onRoomDeselected(@NotNull RoomSummary summary);
}
