@file:JvmName("ContactApis")

package com.syvonix.finochat.finocontacts.contact.api

import com.syvonix.finochat.model.contact.FriendAdding
import com.syvonix.finochat.model.tags.FriendTags
import io.reactivex.Observable
import retrofit2.Response

/** The Kotlin callers' way to the contact endpoints: one shared proxy, and a fresh one on request. */
val contactsApi: ContactApi by lazy { ContactApiProviderKt.createContactApi() }

fun createContactApi(): ContactApi = ContactApiProviderKt.createContactApi()

// Short forms of the endpoints whose user ids default to the current session's (see ContactApi.ContactApiKt).

@Suppress("UNCHECKED_CAST")
fun ContactApi.searchStaff(arg: String): Observable<List<FriendAdding>> =
    ContactApi.ContactApiKt.searchStaff(this, arg, null, null, null, 2 or 4 or 8, null) as Observable<List<FriendAdding>>

@Suppress("UNCHECKED_CAST")
fun ContactApi.getTagsFromFriend(toFcid: String): Observable<List<String>> =
    ContactApi.ContactApiKt.getTagsFromFriend(this, toFcid, null, 2, null) as Observable<List<String>>

@Suppress("UNCHECKED_CAST")
fun ContactApi.getAllCustTags(): Observable<List<String>> =
    ContactApi.ContactApiKt.getAllCustTags(this, null, 1, null) as Observable<List<String>>

@Suppress("UNCHECKED_CAST")
fun ContactApi.setTagsToFriend(tags: FriendTags, toFcid: String): Observable<Response<Void>> =
    ContactApi.ContactApiKt.setTagsToFriend(this, tags, toFcid, null, 4, null) as Observable<Response<Void>>
