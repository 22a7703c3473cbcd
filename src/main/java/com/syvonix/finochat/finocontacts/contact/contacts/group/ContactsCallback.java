/*
 * Contract between a grouped contacts list and its host, which supplies a fragment, flags,
 * optional tag and name lists and a count, and receives title text.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.group;

import android.support.v4.app.Fragment;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContactsCallback {
    void setFragmentManager(@NotNull Fragment fragmentManager);

    boolean isEnabled();

    @Nullable
    List<String> getTags();

    @Nullable
    List<String> getNames();

    boolean isExpanded();

    void setTitle(@NotNull String title);

    int getCount();

    void setTitles(@NotNull String atTitle, @NotNull String directTitle);
}
