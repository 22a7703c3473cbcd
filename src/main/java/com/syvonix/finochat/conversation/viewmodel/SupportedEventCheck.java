/*
 * Decides whether a live event should mark conversation summaries for refresh; onLiveEvent builds
 * one per event together with the event's already-checked type string.
 */
package com.syvonix.finochat.conversation.viewmodel;

import android.text.TextUtils;

import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.rest.model.Event;

final class SupportedEventCheck {
    final Event event;
    final String type;

    SupportedEventCheck(Event event, String string) {
        this.event = event;
        this.type = string;
    }

    /**
     * An event without a room id is never supported; otherwise it is supported if RoomSummary
     * accepts it or its type is one of six listed types. Example: "m.receipt" with a room id gives
     * true.
     */
    public final boolean isSupportedEvent() {
        String string = this.event.roomId;
        if (string == null) {
            return false;
        }
        return RoomSummary.isSupportedEvent(this.event) || TextUtils.equals("m.tag", this.type) || TextUtils.equals("m.room.redaction", this.type) || TextUtils.equals("m.receipt", this.type) || TextUtils.equals("m.room.avatar", this.type) || TextUtils.equals("m.room.third_party_invite", this.type) || TextUtils.equals("m.room.member", this.type);
    }
}
