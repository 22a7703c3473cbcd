/*
 * Contact-list group entry for new friend requests that carries the invitation RoomSummary and its
 * unread count for the adapter to render. The constructor sets the group type and installs a click
 * listener. The listener opens the invited-conversations fragment with the context captured at
 * construction.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.group;

import android.content.Context;
import android.view.View;

import com.syvonix.finochat.model.contact.ContactGroupWrapper;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

public final class NewFriendGroup extends ContactGroupWrapper {

    @NotNull
    private final RoomSummary summary;
    /**
     * The unread count is fixed when the group is built, and no setter changes it.
     */
    private int unreadCount;

    public NewFriendGroup(@NotNull final Context context, int unreadCount, @NotNull RoomSummary summary) {
        this.unreadCount = unreadCount;
        this.summary = summary;
        groupType = "GROUP_NEW_FRIEND_TRUE";
        listener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FragmentContainerActivity.Companion.startFragmentByRouter(
                        context, "/finoconversation/invitedConversationsFragment", "新的会话", null);
            }
        };
    }

    public final int getUnreadCount() {
        return unreadCount;
    }

    @NotNull
    public final RoomSummary getSummary() {
        return summary;
    }
}
