/*
 * Holds where a forwarded item goes: a destination tag plus user-id and room-id lists, shared by
 * every forward payload type. The setters choose the tag and replace the lists. Subclasses parcel
 * their own fields first and then call writeTarget, and their CREATOR must read those fields
 * before calling readTarget so the stream order matches.
 */
package com.syvonix.finochat.model.forward

import android.os.Parcel
import android.os.Parcelable

abstract class BaseForwardModel : Parcelable {

    var destination: String = DST_CONTACTS
    var contactsList: ArrayList<String>? = arrayListOf()
    var roomsList: ArrayList<String>? = arrayListOf()

    fun setContact(userId: String) = setContacts(ArrayList<String>().apply {
        add(userId)
    })

    fun setContacts(userIds: ArrayList<String>? = null) {
        destination = DST_CONTACTS
        // A null argument keeps the current list but still switches the destination.
        userIds?.let { contactsList = userIds }
    }

    fun setMixed(userIds: ArrayList<String>? = null, roomIds: ArrayList<String>? = null) {
        // setRooms runs last, so the destination ends as DST_ROOMS while both lists are kept.
        setContacts(userIds)
        setRooms(roomIds)
    }

    fun setRoom(roomId: String) = setRooms(ArrayList<String>().apply {
        add(roomId)
    })

    fun setRooms(roomIds: ArrayList<String>? = null) {
        destination = DST_ROOMS
        roomIds?.let { roomsList = roomIds }
    }

    /** Writes the destination and both lists after a subclass's own fields. */
    protected fun writeTarget(parcel: Parcel) {
        parcel.writeString(destination)
        parcel.writeStringList(contactsList)
        parcel.writeStringList(roomsList)
    }

    /** Reads back what writeTarget wrote, in a subclass's CREATOR. */
    fun readTarget(parcel: Parcel) {
        destination = parcel.readString() ?: DST_CONTACTS
        contactsList = parcel.createStringArrayList()
        roomsList = parcel.createStringArrayList()
    }

    companion object {
        const val DST_CONTACTS = "Contacts"
        const val DST_MIXED = "MIXED"
        const val DST_ROOMS = "Room"
    }
}
