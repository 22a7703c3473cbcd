// Stand-in for the Matrix client SDK's Signal: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** A marked span of a text message: its kind (e.g. "@", "#"), a value and its range. */
public class Signal implements java.io.Serializable, Parcelable {
    public String type;
    public JsonElement val;
    public int start;
    public int end;

    public Signal(String type, JsonElement val, int start, int end) {
        this.type = type;
        this.val = val;
        this.start = start;
        this.end = end;
    }

    protected Signal(Parcel in) {
        type = in.readString();
        String json = in.readString();
        val = json != null ? JsonParser.parseString(json) : null;
        start = in.readInt();
        end = in.readInt();
    }

    public static final Creator<Signal> CREATOR = new Creator<Signal>() {
        @Override
        public Signal createFromParcel(Parcel in) {
            return new Signal(in);
        }

        @Override
        public Signal[] newArray(int size) {
            return new Signal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(val != null ? val.toString() : null);
        dest.writeInt(start);
        dest.writeInt(end);
    }
}
