/*
 * Decides what the signed-in user may do with a shared item. The owner passes every check, and
 * other users are limited by the stored flags, password, deadline and readable range. Each check
 * reads the current session's user id from ServiceLocator and throws if there is no session.
 * Parcel form: three booleans as ints, password, deadline, a flagged ReadRangeSync, then owner
 * last.
 */
package com.syvonix.finochat.model.space

import android.os.Parcel
import android.os.Parcelable
import com.syvonix.finochat.services.ServiceLocator

data class SecurityWall(
    private val forwardable: Boolean,
    private val downlowdable: Boolean,
    private val favoriteable: Boolean,
    val password: String?,
    val deadline: Long,
    val readableRange: ReadRangeSync?
) : Parcelable {

    /**
     * It sits outside the primary constructor, so data-class equals, hashCode and toString ignore
     * it, and copy() resets it to null.
     */
    var owner: String? = null

    override fun describeContents(): Int {
        return 0
    }

    fun isForwardable(): Boolean {
        return isOwner() || forwardable
    }

    fun isDownloadable(): Boolean {
        return isOwner()
    }

    fun isFavoriteable(): Boolean {
        return isOwner() || favoriteable
    }

    /**
     * A deadline of 0 means no expiry; with deadline 1000 and a current time of 2000 a non-owner
     * is overdue.
     */
    fun isOverDue(): Boolean {
        return !isOwner() && deadline != 0L && System.currentTimeMillis() > deadline
    }

    fun isInReadableRange(): Boolean {
        // takeIf turns an empty list into null, so a missing range, missing list or empty list all
        // allow every reader.
        val readableRange = readableRange?.userList?.takeIf { it.isNotEmpty() }
        return isOwner() || readableRange == null || readableRange.contains(ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.myUserId)
    }

    fun isNeedCheckPassword(): Boolean {
        // A null or empty password means no prompt is needed.
        return !isOwner() && !password.isNullOrEmpty()
    }

    fun isOwner(): Boolean {
        return ServiceLocator.getInstance().sessionManager.getCurrentSession()!!.myUserId == owner
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans are stored as 1/0 ints in constructor order, which Creator reads back
        // positionally.
        parcel.writeInt(if (forwardable) 1 else 0)
        parcel.writeInt(if (downlowdable) 1 else 0)
        parcel.writeInt(if (favoriteable) 1 else 0)
        parcel.writeString(password)
        parcel.writeLong(deadline)
        if (readableRange != null) {
            parcel.writeInt(1)
            readableRange.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // The owner is written last because Creator can only assign it after the constructor call.
        parcel.writeString(owner)
    }

    class Creator : Parcelable.Creator<SecurityWall> {

        override fun createFromParcel(`in`: Parcel): SecurityWall {
            // Kotlin evaluates the arguments left to right, so the reads follow the write order;
            // owner is read last in also.
            return SecurityWall(
                `in`.readInt() != 0,
                `in`.readInt() != 0,
                `in`.readInt() != 0,
                `in`.readString(),
                `in`.readLong(),
                if (`in`.readInt() != 0) ReadRangeSync.CREATOR.createFromParcel(`in`) else null
            ).also { it.owner = `in`.readString() }
        }

        override fun newArray(size: Int): Array<SecurityWall?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SecurityWall> = Creator()
    }
}
