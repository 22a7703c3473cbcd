/*
 * Feeds a RecyclerView of room previews. setRooms replaces the list and redraws it,
 * onCreateViewHolder inflates a preview row into a RoomInfoViewHolder, and onBindViewHolder hands
 * that holder the summary at its position plus the shared message store. The store is taken once,
 * at construction, from the session current at that moment. The adapter must therefore be created
 * while a session exists, and it keeps that store afterwards.
 */
package com.syvonix.finochat.netdisk.forward;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RoomPreviewAdapter extends RecyclerView.Adapter {
    /**
     * Never null: it starts empty, and setRooms turns null into an empty list.
     */
    private List<? extends RoomSummary> items;
    private final LayoutInflater inflater;
    private final IMXStore store;

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @NotNull
    public RoomInfoViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        View view = this.inflater.inflate(R.layout.finocontacts_item_forward_room_info_preview, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new RoomInfoViewHolder(view);
    }

    public void bindHolder(@NotNull RoomInfoViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // position indexes items directly, so it must be below getItemCount, which is
        // items.size().
        RoomSummary rs = (RoomSummary)this.items.get(position);
        IMXStore store = this.store;
        Intrinsics.checkExpressionValueIsNotNull(store, "mStore");
        holder.bind(rs, store);
    }

    public final void setRooms(@Nullable List<? extends RoomSummary> rooms) {
        if(rooms == null) {
            rooms = CollectionsKt.emptyList();
        }

        this.items = rooms;
        // Every row is rebound after any change; for example, going from 3 rooms to null shows an
        // empty list.
        this.notifyDataSetChanged();
    }

    public RoomPreviewAdapter(@NotNull Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.items = (List)CollectionsKt.emptyList();
        this.inflater = LayoutInflater.from(context);
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        // Without a current session, construction fails with a NullPointerException, so no adapter
        // exists without a store.
        if(session == null) {
            Intrinsics.throwNpe();
        }
        MXDataHandler dataHandler = session.getDataHandler();
        Intrinsics.checkExpressionValueIsNotNull(dataHandler, "currentSession!!.dataHandler");
        this.store = dataHandler.getStore();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return(RecyclerView.ViewHolder)this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((RoomInfoViewHolder)holder, position);
    }
}
