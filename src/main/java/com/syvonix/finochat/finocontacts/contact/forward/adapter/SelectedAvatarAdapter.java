package com.syvonix.finochat.finocontacts.contact.forward.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.holder.SearchRoomViewHolder;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.ArrayList;

import org.gallarel.androidsdk.data.RoomSummary;
import org.jetbrains.annotations.NotNull;

/**
 * The strip of rooms chosen so far in the multiple forward screens. The list is the screen's own
 * selection list: adding and removing here changes it.
 */
public final class SelectedAvatarAdapter extends RecyclerView.Adapter<SearchRoomViewHolder> {

    public interface SelectedAvatarClickListener {
        void onRoomClick(@NotNull RoomSummary roomSummary, int position);
    }

    private final Context context;
    private final ArrayList<RoomSummary> selected;
    private SelectedAvatarClickListener clickListener;

    public SelectedAvatarAdapter(Context context, ArrayList<RoomSummary> selected) {
        this.context = context;
        this.selected = selected;
    }

    public final void setClickListener(SelectedAvatarClickListener listener) {
        this.clickListener = listener;
    }

    public final void addRoom(@NotNull RoomSummary summary) {
        if (!selected.contains(summary)) {
            selected.add(summary);
            notifyItemInserted(selected.size() - 1);
        }
    }

    public final void removeRoom(@NotNull RoomSummary summary) {
        int position = selected.indexOf(summary);
        if (position >= 0) {
            selected.remove(position);
            notifyItemRemoved(position);
        }
    }

    public final void clearRooms() {
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public SearchRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchRoomViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.finocontacts_item_forward_room_info_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchRoomViewHolder holder, int position) {
        RoomSummary summary = selected.get(position);
        holder.bind(summary,
                ServiceLocator.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore());
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onRoomClick(summary, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return selected.size();
    }
}
