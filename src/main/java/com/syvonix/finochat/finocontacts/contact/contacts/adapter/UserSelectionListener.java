/*
 * Callbacks for a selectable user list: asking whether a user id is selected, reporting a
 * selection, and reporting an entry chosen or changed along with its name.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.adapter;

import org.jetbrains.annotations.NotNull;

public interface UserSelectionListener {
    boolean isSelected(@NotNull String userId);
    void onSelected(@NotNull String userId);
    void onEntryChosen(@NotNull String userId, @NotNull String name);
    void onEntryChanged(@NotNull String userId, @NotNull String name);
}
