package com.syvonix.finochat.model.forward;

import android.os.Parcel;

/** A message of another room, forwarded by its event id. */
public class MessageForward extends Forward {

    public String eventId;

    public MessageForward(String eventId) {
        super(TYPE_MESSAGE);
        this.eventId = eventId;
    }

    MessageForward(Parcel in) {
        super(TYPE_MESSAGE);
        eventId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(eventId);
    }

    public static final Creator<Forward> CREATOR = Forward.CREATOR;
}
