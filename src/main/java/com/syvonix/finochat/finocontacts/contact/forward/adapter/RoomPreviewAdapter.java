package com.syvonix.finochat.finocontacts.contact.forward.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.holder.SearchRoomViewHolder;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.gallarel.androidsdk.data.RoomSummary;

/**
 * The strip of recipient rooms (avatar and name) in the forward confirm dialog.
 */
public final class RoomPreviewAdapter extends RecyclerView.Adapter<SearchRoomViewHolder> {

    private final Context context;
    private final List<RoomSummary> rooms = new ArrayList<>();

    public RoomPreviewAdapter(Context context) {
        this.context = context;
    }

    public final void setRooms(List<? extends RoomSummary> summaries) {
        rooms.clear();
        if (summaries != null) {
            rooms.addAll(summaries);
        }
        notifyDataSetChanged();
    }

    @Override
    public SearchRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchRoomViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.finocontacts_item_forward_room_info_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchRoomViewHolder holder, int position) {
        holder.bind(rooms.get(position),
                ServiceLocator.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore());
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }
}
