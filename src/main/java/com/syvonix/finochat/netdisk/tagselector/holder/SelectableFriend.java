/*
 * Pairs a Friend with a mutable selected flag and writes both to a Parcel, so the pair can travel
 * in an Intent or in saved state. writeToParcel writes the friend as a nested Parcelable and then
 * the flag as the int 1 or 0, and Creator reads them back in that same order, so the two must
 * change together.
 */
package com.syvonix.finochat.netdisk.tagselector.holder;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvonix.finochat.model.db.Friend;

import org.jetbrains.annotations.NotNull;

@SuppressLint({"ParcelCreator"})
public final class SelectableFriend implements Parcelable {
    // A raw Creator: createFromParcel returns Object, and callers cast the result.
    public static final Parcelable.Creator CREATOR = new Creator();
    @NotNull
    private final Friend friend;
    private boolean selected;

    @NotNull
    public final Friend getFriend() {
        return friend;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return selected;
    }

    public SelectableFriend(@NotNull Friend friend, boolean selected) {
        super();
        this.friend = friend;
        this.selected = selected;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(@NotNull Parcel parcel, int i) {
        // Friend must be Parcelable at runtime, or this cast throws ClassCastException.
        parcel.writeParcelable((Parcelable) friend, i);
        parcel.writeInt(selected ? 1 : 0);
    }

    public static final class Creator implements Parcelable.Creator {

        @NotNull
        public Object createFromParcel(@NotNull Parcel in) {
            // Loads the nested Friend with this class's class loader and must read before the flag
            // to match the write order.
            Parcelable value = in.readParcelable(SelectableFriend.class.getClassLoader());
            Friend friend = (Friend) value;
            boolean selected;
            // Any nonzero int is read as selected.
            if (in.readInt() != 0) {
                selected = true;
            } else {
                selected = false;
            }
            SelectableFriend selectableFriend = new SelectableFriend(friend, selected);
            return (Object) (selectableFriend);
        }

        @NotNull
        public Object[] newArray(int size) {
            SelectableFriend[] array = new SelectableFriend[size];
            return (Object[]) array;
        }
    }
}
