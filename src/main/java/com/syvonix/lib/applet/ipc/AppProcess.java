/*
 * Holds the identity of one running process (process id, task id, activity name and app id) as an
 * immutable value that can cross process boundaries through Android's Parcel. writeToParcel writes
 * the four fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. equals and hashCode compare all four fields.
 */
package com.syvonix.lib.applet.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 小程序进程
 */
public final class AppProcess implements Parcelable {

    private final int processId;
    private final int taskId;
    @NotNull
    private final String activityName;
    @NotNull
    private final String appId;

    public AppProcess(int processId, int taskId, @NotNull String activityName, @NotNull String appId) {
        this.processId = processId;
        this.taskId = taskId;
        this.activityName = activityName;
        this.appId = appId;
    }

    public AppProcess(@NotNull Parcel parcel) {
        // Reads must follow writeToParcel's order exactly: two ints, then activityName, then
        // appId. Swapping the two readString calls would silently exchange the strings, since both
        // have the same type.
        this(parcel.readInt(), parcel.readInt(), checkString(parcel.readString()), checkString(parcel.readString()));
    }

    /**
     * Guards the non-null contract on strings read from a parcel; a null string goes to
     * Intrinsics.throwNpe() before being returned.
     */
    private static String checkString(String s) {
        if (s == null) {
            Intrinsics.throwNpe();
        }
        return s;
    }

    /** Every page process here runs a mini program. */
    @NotNull
    public final String getAppType() {
        return "applet";
    }

    public final int getProcessId() {
        return processId;
    }

    public final int getTaskId() {
        return taskId;
    }

    @NotNull
    public final String getActivityName() {
        return activityName;
    }

    @NotNull
    public final String getAppId() {
        return appId;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances on the
     * receiving side. The null argument only selects ProcessCreator's public constructor.
     */
    public static final ProcessCreator CREATOR = new ProcessCreator(null);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof AppProcess)) {
            return false;
        }

        AppProcess that = (AppProcess) other;
        // Value equality over all four fields, so two instances unmarshalled from the same parcel
        // data compare equal.
        return this.processId == that.processId
                && this.taskId == that.taskId
                && Intrinsics.areEqual(this.activityName, that.activityName)
                && Intrinsics.areEqual(this.appId, that.appId);
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the same four fields that equals uses, which keeps the two
        // consistent. For processId 1 and taskId 2, the partial result is 31 * 1 + 2 = 33 before
        // the string hashes are folded in.
        int result = processId;
        result = 31 * result + taskId;
        result = 31 * result + (activityName != null ? activityName.hashCode() : 0);
        result = 31 * result + (appId != null ? appId.hashCode() : 0);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        return "FinAppProcess(processId=" + processId + ", taskId=" + taskId + ", activityName=" + activityName + ", appId=" + appId + ")";
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        // The order here defines the wire format that the Parcel constructor reads back. Any new
        // field must be added at the same position in both places.
        parcel.writeInt(this.processId);
        parcel.writeInt(this.taskId);
        parcel.writeString(this.activityName);
        parcel.writeString(this.appId);
    }

    public static final class ProcessCreator implements Parcelable.Creator<AppProcess> {

        private ProcessCreator() {
        }

        /**
         * Ignores its marker argument and delegates to the private constructor; CREATOR calls it
         * with null.
         */
        public ProcessCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public AppProcess createFromParcel(@NotNull Parcel parcel) {
            return new AppProcess(parcel);
        }

        @Override
        @NotNull
        public AppProcess[] newArray(int size) {
            return new AppProcess[size];
        }
    }
}
