/*
 * Callback through which a tag search row reports the name it displays when clicked.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.tags.search;

import org.jetbrains.annotations.NotNull;

public interface ItemClickListener {
    void onItemClick(@NotNull CharSequence name);
}
