package com.syvonix.finochat.finocontacts.contact.forward.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.gallarel.androidsdk.data.RoomSummary;

/**
 * The recent rooms of the forward hub, one row each; a tap reports the room to the listener.
 */
public final class RecentConversationAdapter extends RecyclerView.Adapter<ForwardRoomViewHolder> {

    private final Context context;
    private final RoomRemoveListener listener;
    private final List<RoomSummary> conversations = new ArrayList<>();

    public RecentConversationAdapter(Context context, RoomRemoveListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void setConversations(List<? extends RoomSummary> summaries) {
        conversations.clear();
        if (summaries != null) {
            conversations.addAll(summaries);
        }
        notifyDataSetChanged();
    }

    @Override
    public ForwardRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ForwardRoomViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.finocontacts_item_recent_contacts, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(ForwardRoomViewHolder holder, int position) {
        holder.bind(conversations.get(position),
                ServiceLocator.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore());
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }
}
