/*
 * Supplies a RecyclerView with one room row per room summary; RoomViewHolder does the drawing,
 * using the same row layout as the recent-contacts list. The constructor takes the current
 * session's store once and keeps it. Each bind passes the summary at that position, with the
 * store, to the holder. The list stays null until setRooms receives a non-empty list, and until
 * then the item count is zero.
 */
package com.syvonix.finochat.finocontacts.contact.recent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RoomAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    /**
     * Null until the first non-empty setRooms. The list is kept by reference, not copied.
     */
    private List<? extends RoomSummary> rooms;
    /**
     * Fetched once in the constructor and never refreshed, so a later change of session is not
     * picked up.
     */
    private final IMXStore store;

    @Override
    public int getItemCount() {
        List<? extends RoomSummary> list = this.rooms;
        return list != null ? list.size() : 0;
    }

    @NotNull
    public RoomViewHolder createRoomHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Uses the recent-contacts row layout; RoomViewHolder expects the same avatar and name
        // view ids.
        View view = this.inflater.inflate(R.layout.finocontacts_item_recent_contacts, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new RoomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast is safe only because onCreateViewHolder returns RoomViewHolder for every view
        // type.
        this.bindRoomHolder((RoomViewHolder)holder, i);
    }

    public void bindRoomHolder(@NotNull RoomViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        List<? extends RoomSummary> list = this.rooms;
        // Throws if a bind comes before setRooms; getItemCount is 0 in that state, so no bind is
        // normally requested.
        if (list == null) {
            Intrinsics.throwNpe();
        }

        RoomSummary room = list.get(position);
        IMXStore store = this.store;
        Intrinsics.checkExpressionValueIsNotNull(store, "store");
        holder.bindRoom(room, store);
    }

    public final void setRooms(@Nullable List<? extends RoomSummary> rooms) {
        // A null or empty list leaves the current rows in place instead of clearing them.
        if (rooms != null && !rooms.isEmpty()) {
            this.rooms = rooms;
            this.notifyDataSetChanged();
        }

    }

    public RoomAdapter(@NotNull Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.inflater = LayoutInflater.from(context);
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        // A NullPointerException is thrown if there is no logged-in session when the adapter is
        // created.
        if (session == null) {
            Intrinsics.throwNpe();
        }

        MXDataHandler dataHandler = session.getDataHandler();
        Intrinsics.checkExpressionValueIsNotNull(dataHandler, "currentSession!!.dataHandler");
        this.store = dataHandler.getStore();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.createRoomHolder(parent, viewType);
    }
}
