/*
 * Feeds a RecyclerView with pending invitations and category headers. setModels replaces the whole
 * list and refreshes it. Type lookup, holder creation and binding are all handed to a
 * ViewHolderFactory, which the constructor builds from the current session. Each
 * InvitationViewHolder created here gets this adapter as its action listener, and its accept and
 * reject taps go on to the callback from setCallback, or are dropped if no callback is set.
 */
package com.syvonix.finochat.conversation.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.roomlist.BaseViewHolder;
import com.syvonix.finochat.conversation.roomlist.InvitationViewHolder;
import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

public final class InvitationListAdapter extends ConversationAdapter2 implements InvitationViewHolder.InvitationActionListener {

    @NotNull
    private final Context context;
    private final List<ConversationItemModel> models;
    private final ViewHolderFactory delegateManager;
    /**
     * Null until setCallback is called, and onAccept and onReject ignore taps while it is null.
     */
    private BaseConversationAdapter.ItemActionListener callback;

    public InvitationListAdapter(@NotNull Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        // The adapter owns this list. setModels copies the caller's elements into it, so later
        // changes to the caller's list are not seen until setModels runs again.
        this.models = new ArrayList<>();
        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        // The constructor needs a current session: with none, it throws a null-pointer exception,
        // so the adapter cannot be built before a session exists.
        if (session == null) {
            Intrinsics.throwNpe();
        }
        delegateManager = new ViewHolderFactory(context, session);
        // view types: 0 = invitation, 2 = category
        delegateManager.registerViewType(0, InvitationHolderFactory.INSTANCE, R.layout.fc_item_invite_summary);
        delegateManager.registerViewType(2, SummaryHolderFactory.INSTANCE, R.layout.fc_item_category);
    }

    @Override
    public int getItemCount() {
        return this.models.size();
    }

    @NotNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        final BaseViewHolder viewHolder = delegateManager.createViewHolder(parent, viewType);
        // Only invitation holders are wired to this adapter's onAccept and onReject; holders of
        // other types are returned exactly as built.
        if(viewHolder instanceof InvitationViewHolder){
            ((InvitationViewHolder) viewHolder).setActionListener(this);
        }
        return viewHolder;
    }

    @Override
    public void setCallback(@NotNull BaseConversationAdapter.ItemActionListener callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(@NotNull BaseViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // position must lie in 0..getItemCount()-1. The model at that index is passed with the
        // holder to the factory for binding.
        this.delegateManager.bindViewHolder(holder, this.models.get(position));
    }

    @Override
    public void setModels(@NotNull List<? extends ConversationItemModel> models) {
        Intrinsics.checkParameterIsNotNull(models, "models");
        this.models.clear();
        this.models.addAll(models);
        // A full refresh: every visible row is rebound, and no per-item change events are sent.
        notifyDataSetChanged();
    }

    @Override
    public void onAccept(@NotNull MXSession session, @org.jetbrains.annotations.Nullable String roomId, @org.jetbrains.annotations.Nullable String otherUserId, @org.jetbrains.annotations.Nullable Boolean isDirect) {
        Intrinsics.checkParameterIsNotNull(session, "session");
        if (callback != null) {
            callback.onAcceptInvitation(session, roomId, otherUserId, isDirect);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the model through the factory, so a row's type follows whatever
        // model sits at that position after the last setModels.
        return this.delegateManager.getViewType(this.models.get(position));
    }

    @Override
    public void onReject(@NotNull MXSession session, @org.jetbrains.annotations.Nullable String roomId, @org.jetbrains.annotations.Nullable String otherUserId, @org.jetbrains.annotations.Nullable Boolean isDirect) {
        Intrinsics.checkParameterIsNotNull(session, "session");
        if (callback != null) {
            callback.onRejectInvitation(session, roomId, otherUserId, isDirect);
        }
    }
}
