/*
 * Declares a contract for holding a set of selected TagResult values: callers add, remove, count
 * and read back the HashSet.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.b;

import com.syvonix.finochat.model.tags.TagResult;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public interface TagSelectionHost {
    void addTag(@NotNull TagResult tag);
    @NotNull
    HashSet<TagResult> getSelectedTags();
    int getSelectedCount();
    void removeTag(@NotNull TagResult tag);
}
