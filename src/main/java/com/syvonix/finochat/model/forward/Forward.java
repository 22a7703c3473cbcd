package com.syvonix.finochat.model.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the forward dialog sends into a room: its type says which subclass it is (a message of
 * another room, or a knowledge-base answer).
 */
public abstract class Forward implements Parcelable {

    public static final String TYPE_MESSAGE = "FORWARD_TYPE_MESSAGE";
    public static final String TYPE_KNOWLEDGE = "FORWARD_TYPE_KNOWLEDGE";

    public String type;

    protected Forward(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Forward> CREATOR = new Creator<Forward>() {
        @Override
        public Forward createFromParcel(Parcel in) {
            String type = in.readString();
            return TYPE_KNOWLEDGE.equals(type) ? new KnowledgeForward(in) : new MessageForward(in);
        }

        @Override
        public Forward[] newArray(int size) {
            return new Forward[size];
        }
    };
}
