package com.syvonix.finochat.finocontacts.contact.forward.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.holder.RoomViewHolder;
import com.syvonix.finochat.finocontacts.contact.forward.search.RoomResult;

import java.util.ArrayList;
import java.util.List;

import org.gallarel.androidsdk.data.RoomSummary;
import org.jetbrains.annotations.NotNull;

/**
 * The room checklist of the multiple forward screen. Checking and unchecking go to the listener,
 * which keeps the shared selection list; the check marks are read from that list.
 */
public final class RoomSelectAdapter extends RecyclerView.Adapter<RoomViewHolder> {

    private final Context context;
    private final RoomSelectionListener listener;
    private final ArrayList<RoomSummary> selected;
    private final List<RoomSummary> rooms = new ArrayList<>();
    private boolean selectable = true;

    public RoomSelectAdapter(Context context, RoomSelectionListener listener, ArrayList<RoomSummary> selected) {
        this.context = context;
        this.listener = listener;
        this.selected = selected;
    }

    public final void setRooms(List<? extends RoomSummary> summaries, boolean selectable) {
        this.selectable = selectable;
        rooms.clear();
        if (summaries != null) {
            rooms.addAll(summaries);
        }
        notifyDataSetChanged();
    }

    public final void refreshRooms() {
        notifyDataSetChanged();
    }

    public final void deselectRoom(@NotNull RoomSummary summary) {
        listener.onRoomDeselected(summary);
        notifyDataSetChanged();
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.finocontacts_item_forward_search_result, parent, false),
                new ForwardSearchAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(@NotNull String userId) {
                    }

                    @Override
                    public void onItemToggle(@NotNull String roomId) {
                    }
                }, listener, selected);
    }

    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {
        holder.bind(new RoomResult("room", "", rooms.get(position), selectable), position);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }
}
