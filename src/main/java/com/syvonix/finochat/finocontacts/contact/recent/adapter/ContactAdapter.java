/*
 * Supplies a RecyclerView with one recent-contact row per room summary; ContactViewHolder does the
 * drawing. The constructor takes the current session's store once and keeps it for the adapter's
 * lifetime. On each bind the adapter picks the summary at that position and passes it, with the
 * store, to the holder. The list stays null until setContacts receives a non-empty list, so the
 * adapter reports zero items and binds nothing until then.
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

public final class ContactAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    /**
     * Null until the first non-empty setContacts. The caller's list is kept by reference, so
     * changing it outside the adapter without another setContacts leaves the rows out of step.
     */
    private List<? extends RoomSummary> contacts;
    /**
     * Read once in the constructor. If the session changes later, the adapter keeps looking rooms
     * up in the old store.
     */
    private final IMXStore store;

    @Override
    public int getItemCount() {
        List<? extends RoomSummary> list = this.contacts;
        return list != null ? list.size() : 0;
    }

    @NotNull
    public ContactViewHolder createContactHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Passing parent with attachToRoot false applies the layout params from the XML but leaves
        // adding the row to the RecyclerView.
        View view = this.inflater.inflate(R.layout.finocontacts_item_recent_contacts, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever creates ContactViewHolder instances.
        this.bindContactHolder((ContactViewHolder)holder, i);
    }

    public void bindContactHolder(@NotNull ContactViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        List<? extends RoomSummary> list = this.contacts;
        // Throws if a bind happens before any list is set; getItemCount returns 0 in that state,
        // so the RecyclerView does not normally ask for one.
        if (list == null) {
            Intrinsics.throwNpe();
        }

        RoomSummary contact = list.get(position);
        IMXStore store = this.store;
        Intrinsics.checkExpressionValueIsNotNull(store, "store");
        holder.bindContact(contact, store);
    }

    public final void setContacts(@Nullable List<? extends RoomSummary> contacts) {
        // Null or empty input is ignored, so the old rows stay on screen: after three contacts,
        // setContacts(emptyList) still shows three.
        if (contacts != null && !contacts.isEmpty()) {
            this.contacts = contacts;
            this.notifyDataSetChanged();
        }

    }

    public ContactAdapter(@NotNull Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.inflater = LayoutInflater.from(context);
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        // Building the adapter with no logged-in session throws a NullPointerException, so it must
        // be created only after a session exists.
        if (session == null) {
            Intrinsics.throwNpe();
        }

        MXDataHandler dataHandler = session.getDataHandler();
        Intrinsics.checkExpressionValueIsNotNull(dataHandler, "currentSession!!.dataHandler");
        this.store = dataHandler.getStore();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder)this.createContactHolder(parent, viewType);
    }
}
