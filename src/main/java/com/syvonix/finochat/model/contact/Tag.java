/*
 * Names a tag with an optional list of Friend members and passes it between Android components as
 * a Parcelable. writeToParcel writes the name, a presence flag for the list and, if present, its
 * size followed by each Friend; Creator.createFromParcel reads the same fields back in that order.
 */
package com.syvonix.finochat.model.contact;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvonix.finochat.model.db.Friend;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressLint("ParcelCreator")
public final class Tag implements Parcelable {

    @NotNull
    private final String tag;

    @Nullable
    private final List<Friend> members;

    public Tag(@NotNull String tag, @Nullable List<Friend> members) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        this.tag = tag;
        this.members = members;
    }

    @Nullable
    public final List<Friend> getMembers() {
        return members;
    }

    @NotNull
    public final String getTag() {
        return tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(tag);
        List<Friend> friendList = members;
        if (friendList != null) {
            // The flag keeps null and empty apart: members [a, b] is written as name, 1, 2, a, b,
            // an empty list as name, 1, 0, and null as name, 0, so each comes back in the same
            // state.
            parcel.writeInt(1);
            parcel.writeInt(friendList.size());
            for (Friend friend : friendList) {
                parcel.writeParcelable(friend, flags);
            }
        } else
            parcel.writeInt(0);
    }

    /**
     * CREATOR is the static field Android uses to rebuild Tag objects from a Parcel, backed by the
     * nested Creator class.
     */
    public static final Parcelable.Creator CREATOR = (Parcelable.Creator) (new Tag.Creator());

    public static final class Creator implements Parcelable.Creator {
        @NotNull
        public final Object createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            String name = in.readString();
            ArrayList<Friend> friends;
            if (in.readInt() != 0) {
                int size = in.readInt();
                friends = new ArrayList<>(size);
                // Counts down from the stored size, reading one Friend per pass with Tag's class
                // loader so the Friend class can be resolved.
                while (size != 0) {
                    friends.add((Friend) in.readParcelable(Tag.class.getClassLoader()));
                    size--;
                }
            } else {
                friends = null;
            }
            Tag tag = new Tag(name, friends);
            return tag;
        }

        @NotNull
        public final Object[] newArray(int size) {
            return new Tag[size];
        }
    }
}
