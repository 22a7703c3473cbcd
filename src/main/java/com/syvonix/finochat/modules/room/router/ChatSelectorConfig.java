/*
 * Holds the options of a chat-selector screen and carries them between components as a Parcelable
 * extra. The options are the target screen's route, user and room ids, title, selection limit,
 * group-only and search flags, preselected chat ids, an action code and an optional Parcelable
 * payload of type T. writeToParcel and the Parcel constructor handle the fields in the same order,
 * and Creator is the hook the Android parcel machinery uses to call that constructor. The Parcel
 * constructor starts from the all-default state and then overwrites every field. equals and
 * hashCode both cover all ten fields, so equal configs hash alike.
 */
package com.syvonix.finochat.modules.room.router;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChatSelectorConfig<T extends Parcelable> implements Parcelable {
    /**
     * Android finds this public static field named CREATOR by reflection when it rebuilds a
     * ChatSelectorConfig from a Parcel.
     */
    public static final Creator CREATOR = new Creator(null);
    @NotNull
    private String activityRouterPath;
    @Nullable
    private String userId;
    @Nullable
    private String roomId;
    @Nullable
    private String title;
    private int maxSelectableCount;
    private boolean onlyGroupChats;
    private boolean allowSearch;
    @Nullable
    private ArrayList<String> defaultSelectedChats;
    /**
     * Action code with no setter; it defaults to 1.
     */
    private int action;
    @Nullable
    private T params1;

    public static final class Creator implements android.os.Parcelable.Creator {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public ChatSelectorConfig<Parcelable> fromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new ChatSelectorConfig<>(parcel);
        }

        @NotNull
        public ChatSelectorConfig<Parcelable>[] arrayOf(int size) {
            // Returns a raw-typed array because Java cannot create arrays of a generic type.
            return new ChatSelectorConfig[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return arrayOf(size);
        }
    }

    public ChatSelectorConfig() {
        this(null, null, null, null, 0, false, false, null, 0, null, 1023, null);
    }

    public ChatSelectorConfig(@NotNull Parcel parcel) {
        // Every field first takes its default, and the reads below then overwrite them. The read
        // order has to match writeToParcel exactly, or values land in the wrong fields.
        this(null, null, null, null, 0, false, false, null, 0, null, 1023, null);
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        try {
            String routerPath = parcel.readString();
            // A null router path throws NullPointerException here, which keeps the field non-null.
            if (routerPath == null) {
                Intrinsics.throwNpe();
            }
            this.activityRouterPath = routerPath;
            this.userId = parcel.readString();
            this.roomId = parcel.readString();
            this.title = parcel.readString();
            this.maxSelectableCount = parcel.readInt();
            // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
            this.onlyGroupChats = parcel.readByte() != (byte) 0;
            this.allowSearch = parcel.readByte() != (byte) 0;
            this.defaultSelectedChats = (ArrayList<String>) parcel.readSerializable();
            this.action = parcel.readInt();
            String params1ClassName = parcel.readString();
            Parcelable parcelable;
            // A missing or empty class name leaves params1 null, and no payload is read.
            if (params1ClassName == null || params1ClassName.length() == 0) {
                parcelable = null;
            } else {
                // Loading the named class first lets readParcelable use that class's loader, so
                // payload classes outside the framework loader resolve. An unknown name throws
                // ClassNotFoundException, which the catch below rethrows.
                Class<?> params1Class = Class.forName(params1ClassName);
                Intrinsics.checkExpressionValueIsNotNull(params1Class, "Class.forName(params1ClassName)");
                parcelable = parcel.readParcelable(params1Class.getClassLoader());
            }
            // Unchecked cast: nothing checks that the payload really is a T.
            this.params1 = (T) parcelable;
        } catch (Throwable thrown) {
            // Every Throwable, checked or not, leaves unchanged. sneakyThrow never returns; the
            // throw keyword only tells the compiler that this path ends.
            throw sneakyThrow(thrown);
        }
    }

    @NotNull
    public final String getActivityRouterPath() {
        return this.activityRouterPath;
    }

    @Nullable
    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    @Nullable
    public final String getRoomId() {
        return this.roomId;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    public final int getMaxSelectableCount() {
        return this.maxSelectableCount;
    }

    public final void setMaxSelectableCount(int maxSelectableCount) {
        this.maxSelectableCount = maxSelectableCount;
    }

    public final boolean getOnlyGroupChats() {
        return this.onlyGroupChats;
    }

    public final void setOnlyGroupChats(boolean onlyGroupChats) {
        this.onlyGroupChats = onlyGroupChats;
    }

    public final boolean getAllowSearch() {
        return this.allowSearch;
    }

    public final void setAllowSearch(boolean allowSearch) {
        this.allowSearch = allowSearch;
    }

    @Nullable
    public final ArrayList<String> getDefaultSelectedChats() {
        return this.defaultSelectedChats;
    }

    public final void setDefaultSelectedChats(@Nullable ArrayList<String> defaultSelectedChats) {
        this.defaultSelectedChats = defaultSelectedChats;
    }

    @Nullable
    public final T getParams1() {
        return this.params1;
    }

    public final void setParams1(@Nullable T params1) {
        this.params1 = params1;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    @NotNull
    public String toString() {
        return "ChatSelectorConfig(activityRouterPath=" + this.activityRouterPath + ", userId=" + this.userId + ", roomId=" + this.roomId + ", title=" + this.title + ", maxSelectableCount=" + this.maxSelectableCount + ", onlyGroupChats=" + this.onlyGroupChats + ", allowSearch=" + this.allowSearch + ", defaultSelectedChats=" + this.defaultSelectedChats + ", action=" + this.action + ", params1=" + this.params1 + ")";
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // This order is the contract with the Parcel constructor, so a new field must be added at
        // the same position in both.
        parcel.writeString(this.activityRouterPath);
        parcel.writeString(this.userId);
        parcel.writeString(this.roomId);
        parcel.writeString(this.title);
        parcel.writeInt(this.maxSelectableCount);
        // Booleans go out as one byte, 1 or 0.
        parcel.writeByte(this.onlyGroupChats ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.allowSearch ? (byte) 1 : (byte) 0);
        // The list is written with Java serialization, and a null list comes back as null.
        parcel.writeSerializable(this.defaultSelectedChats);
        parcel.writeInt(this.action);
        // The payload's class name goes ahead of the payload so the reader can load that class
        // before reading it.
        if (this.params1 != null) {
            parcel.writeString(this.params1.getClass().getName());
        }
        parcel.writeParcelable(this.params1, flags);
    }

    /**
     * Stores each value as given; only activityRouterPath is null-checked, and nothing bounds
     * maxSelectableCount.
     */
    public ChatSelectorConfig(@NotNull String activityRouterPath, @Nullable String userId, @Nullable String roomId, @Nullable String title, int maxSelectableCount, boolean onlyGroupChats, boolean allowSearch, @Nullable ArrayList<String> defaultSelectedChats, int action, @Nullable T params1) {
        Intrinsics.checkParameterIsNotNull(activityRouterPath, "activityRouterPath");
        this.activityRouterPath = activityRouterPath;
        this.userId = userId;
        this.roomId = roomId;
        this.title = title;
        this.maxSelectableCount = maxSelectableCount;
        this.onlyGroupChats = onlyGroupChats;
        this.allowSearch = allowSearch;
        this.defaultSelectedChats = defaultSelectedChats;
        this.action = action;
        this.params1 = params1;
    }

    // Default-argument bridge: each set bit in mask replaces the matching argument with its default.
    public ChatSelectorConfig(String activityRouterPath, String userId, String roomId, String title, int maxSelectableCount, boolean onlyGroupChats, boolean allowSearch, ArrayList defaultSelectedChats, int action, Parcelable params1, int mask, DefaultConstructorMarker marker) {
        // Defaults of note: bit 0x10 yields Integer.MAX_VALUE as the selection limit and bit 0x100
        // yields action 1. String fields other than the route default to empty strings, not null.
        this((mask & 1) != 0 ? "/finoroom/chatSelectorForwardActivity" : activityRouterPath,
                (mask & 2) != 0 ? "" : userId,
                (mask & 4) != 0 ? "" : roomId,
                (mask & 8) != 0 ? "" : title,
                (mask & 0x10) != 0 ? Integer.MAX_VALUE : maxSelectableCount,
                (mask & 0x20) != 0 ? false : onlyGroupChats,
                (mask & 0x40) == 0 ? allowSearch : false,
                (mask & 0x80) != 0 ? (ArrayList) null : defaultSelectedChats,
                (mask & 0x100) != 0 ? 1 : action,
                (T) ((mask & 0x200) != 0 ? (Parcelable) null : params1));
    }

    @Override
    public int hashCode() {
        // Combines the fields in declaration order with the multiplier 31. A null field adds 0, a
        // boolean adds 1 or 0, and int overflow simply wraps.
        int titleHash = 0;
        int hashCode = ((this.activityRouterPath != null ? this.activityRouterPath.hashCode() : 0) * 31) + (this.userId != null ? this.userId.hashCode() : 0);
        hashCode = ((hashCode * 31) + (this.roomId != null ? this.roomId.hashCode() : 0)) * 31;
        if (this.title != null) {
            titleHash = this.title.hashCode();
        }
        hashCode = ((((hashCode + titleHash) * 31) + this.maxSelectableCount) * 31) + (this.onlyGroupChats ? 1 : 0);
        hashCode = (((hashCode * 31) + (this.allowSearch ? 1 : 0)) * 31) + (this.defaultSelectedChats != null ? this.defaultSelectedChats.hashCode() : 0);
        return (((hashCode * 31) + this.action) * 31) + (this.params1 != null ? this.params1.hashCode() : 0);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // The same instance short-circuits to true. Otherwise obj must be a ChatSelectorConfig of
        // any T, and the fields are compared one by one, with areEqual treating two nulls as
        // equal.
        if (this != obj) {
            return (obj instanceof ChatSelectorConfig) && Intrinsics.areEqual(this.activityRouterPath, (Object) ((ChatSelectorConfig) obj).activityRouterPath) && Intrinsics.areEqual(this.userId, (Object) ((ChatSelectorConfig) obj).userId) && Intrinsics.areEqual(this.roomId, (Object) ((ChatSelectorConfig) obj).roomId) && Intrinsics.areEqual(this.title, (Object) ((ChatSelectorConfig) obj).title) && this.maxSelectableCount == ((ChatSelectorConfig) obj).maxSelectableCount && this.onlyGroupChats == ((ChatSelectorConfig) obj).onlyGroupChats && this.allowSearch == ((ChatSelectorConfig) obj).allowSearch && Intrinsics.areEqual(this.defaultSelectedChats, ((ChatSelectorConfig) obj).defaultSelectedChats) && this.action == ((ChatSelectorConfig) obj).action && Intrinsics.areEqual(this.params1, ((ChatSelectorConfig) obj).params1);
        } else {
            return true;
        }
    }

    // Rethrows checked exceptions (such as ClassNotFoundException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // Erasure makes the cast to E unchecked at run time, so the original throwable propagates
        // as is. The RuntimeException return type exists only so callers can write throw
        // sneakyThrow(...).
        throw (E) thrown;
    }
}
