/*
 * Shows room members in a RecyclerView and relays row actions from MemberViewHolder to a
 * MemberActionListener. Rows are grouped into sections by the upper-cased first character of each
 * member's pinyin name. No section state is stored: each bind rescans the list to find where a
 * row's letter first appears, so the grouping depends on the order given to setMembers. Edit mode,
 * header type, selected ids and room go unchanged to every bind.
 */
package com.syvonix.finochatmessage.detail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.modules.room.detail.holder.RoomMemberItem;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.detail.viewholder.MemberViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.gallarel.androidsdk.data.Room;

public class MemberListAdapter extends RecyclerView.Adapter implements MemberViewHolder.ActionListener {

    public List<RoomMemberItem> members;

    private LayoutInflater inflater;
    private MemberActionListener listener;
    private int headerType;
    /**
     * Stored by reference, so changes the caller makes to the set show up on the next bind.
     */
    private Set<String> selectedIds;
    private boolean editable;
    private Room room;

    public MemberListAdapter(Context context, int headerType, Set<String> selectedIds, Room room) {
        inflater = LayoutInflater.from(context);
        members = new ArrayList<>();
        this.headerType = headerType;
        this.selectedIds = selectedIds;
        this.room = room;
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    /**
     * Registers this adapter as the holder's listener so that row actions reach the callbacks
     * below. viewType is ignored because every row uses the same layout.
     */
    public MemberViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_room_member, parent, false);
        MemberViewHolder holder = new MemberViewHolder(v);
        holder.setListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MemberViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(MemberViewHolder holder, int position) {
        holder.bind(members.get(position), headerType, isSectionHeader(position), isLastInSection(position), editable, selectedIds, room);
    }

    public void setListener(MemberActionListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the argument do not
     * affect it, then redraws all rows.
     */
    public void setMembers(List<RoomMemberItem> members) {
        this.members.clear();
        this.members.addAll(members);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editable = editMode;
        notifyDataSetChanged();
    }

    /**
     * Removes every entry whose room member has the given user id and reports each removal by
     * index. An unknown id changes nothing.
     */
    public void removeMember(String userId) {
        Iterator<RoomMemberItem> it = members.iterator();
        int pos = 0;
        while (it.hasNext()) {
            RoomMemberItem member = it.next();
            if (TextUtils.equals(member.getRoomMember().getUserId(), userId)) {
                it.remove();
                notifyItemRemoved(pos);
            }
            pos++;
        }
    }

    /**
     * Returns the upper-cased first character of the sort key as an int, or -1 for an empty list or
     * a position past the end.
     */
    public int getSectionLetter(int position) {
        if (members == null || members.isEmpty() || position >= members.size()) {
            return -1;
        }
        return members.get(position).getPinyinName().toUpperCase().charAt(0);
    }

    /**
     * A linear scan that returns the first index whose key letter equals section, or -1 if there
     * is none. For letters A, B, B it returns 1 for 'B'.
     */
    public int findPositionForLetter(int section) {
        if (members == null || members.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (members.get(i).getPinyinName().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A row is a section header when it is the first row with its letter. For A, B, B, rows 0 and
     * 1 are headers and row 2 is not. Each call scans the list, so every bind takes time in
     * proportion to the list's length.
     */
    private boolean isSectionHeader(int position) {
        return position == findPositionForLetter(getSectionLetter(position));
    }

    /**
     * True when a later row exists and that row is not a header. For A, B, B it gives false, true,
     * false.
     */
    private boolean isLastInSection(int position) {
        return position < members.size() - 1 && !isSectionHeader(position + 1);
    }

    /**
     * Each holder callback is forwarded to the matching listener method and dropped when no
     * listener is set. Tertiary maps to invited, secondary to removed, and a check change to a
     * flag change.
     */
    @Override
    public void onMemberAction(String memberId, String role) {
        if (listener != null) {
            listener.onMemberUpdated(memberId, role);
        }
    }

    @Override
    public void onTertiaryAction(String userId, String displayName) {
        if (listener != null) {
            listener.onMemberInvited(userId, displayName);
        }
    }

    @Override
    public void onSecondaryAction(String userId, String displayName) {
        if (listener != null) {
            listener.onMemberRemoved(userId, displayName);
        }
    }

    @Override
    public void onCheckChanged(String userId, boolean isChecked) {
        if (listener != null) {
            listener.onMemberFlagChanged(userId, isChecked);
        }
    }

    public interface MemberActionListener {

        void onMemberUpdated(String memberId, String role);

        void onMemberFlagChanged(String userId, boolean isChecked);

        void onMemberRemoved(String userId, String displayName);

        void onMemberInvited(String userId, String displayName);
    }
}
