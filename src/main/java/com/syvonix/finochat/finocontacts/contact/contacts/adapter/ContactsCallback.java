/*
 * Contract with three operations: a change notice, replacing a list of user ids, and clearing it.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.adapter;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface ContactsCallback {
    void notifyChanged();
    void setUsers(@NotNull ArrayList<String> userId);
    void clearUsers();
}
