/*
 * Shows the name of the other party in a call as a text view. bindCall stores the call and
 * resolves a name from it at once. In a room with exactly two joined members, the name is that of
 * the member who is not the session's own user; in any other room it is the room display name from
 * RoomHelper. When there is no call, or the call has no session or room, the resolved name is null
 * and that null is what gets passed to setText.
 */
package com.syvonix.finovideochat.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.syvonix.finochat.repository.matrix.RoomHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.call.IMXCall;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.RoomMember;

public final class CalleeNameText extends AppCompatTextView {
    private IMXCall call;


    public CalleeNameText(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null early when the call, its session or its room is missing, so later steps can
     * dereference all three.
     */
    private final java.lang.String resolveCalleeName(Context context) {
        if (call == null) {
            return ((String) null);
        }

        IMXCall localCall = call;

        if (localCall.getSession() == null || localCall.getRoom() == null) {
            return ((String) null);
        }

        Room room;
        String memberName;

        room = localCall.getRoom();
        Collection<RoomMember> roomMembers = room.getJoinedMembers();

        // In a one-to-one room, show the name of the member who is not the current user
        if (2 == roomMembers.size()) {
            // Copying into a list gives indexed access; the order is whatever order the
            // joined-members collection iterates in.
            List<RoomMember> roomMembersList = new ArrayList<>(roomMembers);
            String firstUserId;

            firstUserId = roomMembersList.get(0).getUserId();
            MXSession session = localCall.getSession();

            // If the first member is the session's own user, the second member's name is used;
            // otherwise the first member's name is used. Example: [me, bob] gives bob, and [bob,
            // me] also gives bob. If neither member is the session user, the first one is chosen.
            if (TextUtils.equals(firstUserId, session.getMyUserId())) {
                room = localCall.getRoom();
                RoomState roomState = room.getState();
                RoomMember otherMember = roomMembersList.get(1);
                memberName = roomState.getMemberName(otherMember.getUserId());
            } else {
                room = localCall.getRoom();
                RoomState roomState = room.getState();
                RoomMember otherMember = roomMembersList.get(0);
                memberName = roomState.getMemberName(otherMember.getUserId());
            }
        } else {
            // Rooms with zero, one or more than two joined members take this path.
            memberName = RoomHelper.getRoomDisplayName(context, localCall.getSession(), localCall.getRoom());
        }

        return memberName;
    }


    /**
     * The text is resolved only here, so this must be called again whenever the call or its room
     * changes.
     */
    public final void bindCall(@Nullable IMXCall call) {
        this.call = call;
        String it = this.resolveCalleeName(this.getContext());
        this.setText(it);
    }

}
