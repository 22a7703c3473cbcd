/*
 * Feeds a RecyclerView with room member user IDs, each shown as a square avatar whose side is
 * fixed at construction from a dp value. The items list is the data source, and displayNames is a
 * side map that addDisplayName, removeItem and clearAll fill and trim but the binding code never
 * reads. Mutators differ in whether they notify the RecyclerView: addUniqueItem, setItems, reset
 * and removeItem do, while addItem, addItems, clearAll and clearItems leave the refresh to the
 * caller. A click on a row passes the bound ID and position to itemClickListener when one is set.
 */
package com.syvonix.finochat.modules.room.detail.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.DimensionsKt;

import com.syvonix.finochat.modules.room.detail.holder.MemberViewHolder;
import com.syvonix.finochat.sdkcommon.R;

/**
 * Adapter showing room member avatars
 */

public class RoomMemberAdapter extends RecyclerView.Adapter {

    private ArrayList<String> items = new ArrayList<>();
    private HashMap<String, String> displayNames = new HashMap<>();
    private LayoutInflater inflater;
    private int avatarSize;

    public interface OnItemClickListener {
        void onItemClick(String item, int position);
    }

    public OnItemClickListener itemClickListener;

    public RoomMemberAdapter(Activity activity) {
        // Defaults to a 40 dp avatar.
        this(activity, 40);
    }

    public RoomMemberAdapter(Activity activity, int avatarSizeDp) {
        inflater = LayoutInflater.from(activity);
        // Converted to pixels once here, so every holder created afterwards gets this size.
        avatarSize = DimensionsKt.dip(activity, avatarSizeDp);
    }

    private void dispatchItemClick(String item, int position, View view) {
        // Clicks are dropped while no listener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MemberViewHolder createMemberViewHolder(ViewGroup viewGroup, int position) {
        View view = inflater.inflate(R.layout.item_room_detail_avatar,
                viewGroup, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.room_member_avatar);
        // Overrides the layout's own avatar size in place, so the inflated layout must contain
        // room_member_avatar with layout params.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = avatarSize;
        params.height = avatarSize;
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindMember((MemberViewHolder) viewHolder, position);
    }

    public void bindMember(MemberViewHolder holder, final int position) {
        holder.bindAvatar(items.get(position));
        final String item = items.get(position);
        // The ID and position are captured when the row is bound, so the listener receives the
        // values from that bind.
        holder.itemView.setOnClickListener(view -> dispatchItemClick(item, position, view));
    }

    public void addItem(String item) {
        items.add(item);
    }

    public void addDisplayName(String userId, String displayName) {
        displayNames.put(userId, displayName);
        // Also registers the ID in the list, appending and notifying only if it is not already
        // present.
        addUniqueItem(userId);
    }

    public void addItems(List<String> items) {
        this.items.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createMemberViewHolder(viewGroup, position);
    }

    public void clearAll() {
        items.clear();
        displayNames.clear();
    }

    public void addUniqueItem(String item) {
        // The lookup is linear, so each call scans all current IDs.
        if (!items.contains(item)) {
            items.add(item);
            // The new ID is always last, so size minus one is its position: with three IDs before
            // the add, size becomes 4 and position 3 is reported.
            notifyItemInserted(items.size() - 1);
        }
    }

    public void setItems(List<String> members) {
        items.clear();
        if (members != null) {
            items.addAll(members);
        }
        // A full refresh follows even when members is null, which leaves the list empty.
        notifyDataSetChanged();
    }

    public void reset() {
        clearAll();
        notifyDataSetChanged();
    }

    public void removeItem(String member) {
        // The display name is dropped even when the ID is not in the list.
        displayNames.remove(member);
        int position = items.indexOf(member);
        if (position != -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public ArrayList<String> getItems() {
        // Returns the live list, so edits made through it skip change notifications.
        return items;
    }

    public HashMap<String, String> getDisplayNames() {
        return displayNames;
    }

    public void clearItems() {
        items.clear();
    }
}
