/*
 * Base for RecyclerView holders of message rows. The constructor captures only the item view's
 * context; adapter, session, user id and media cache are filled in later by init, and each getter
 * for them throws an uninitialized-property exception if read before init has run. onBind forwards
 * every bound row to the adapter's bind listener, so subclasses that override it keep that
 * notification only by calling super. isSender answers either from the sign of the holder's view
 * type or, given an event, by comparing its sender with the session's user id.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvonix.finochatmessage.chat.adapter.BaseMessageAdapter;
import com.syvonix.finochatmessage.chat.adapter.MessagesListAdapter;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.rest.model.Event;

@Keep
public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder {
    
    /**
     * Non-null by contract but null until init or setMAdapter runs; reading it through getMAdapter
     * gives an explicit exception instead of a NullPointerException later.
     */
    protected @NotNull
    MessagesListAdapter mAdapter;
    private final @NotNull
    Context mContext;
    
    protected @NotNull
    MXMediasCache mMediasCache;
    private @Nullable
    BaseMessageAdapter.MessageItemListener mMessageItemListener;
    
    protected @NotNull
    MXSession mSession;
    protected @NotNull
    String mUserId;
    
    public BaseMessageViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull((Object)context, "itemView.context");
        this.mContext = context;
    }
    
    @NotNull
    protected final MessagesListAdapter getMAdapter() {
        MessagesListAdapter adapter = this.mAdapter;
        // Reached when init has not been called; throws instead of returning null.
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }
        
        return adapter;
    }
    
    @NotNull
    protected final Context getMContext() {
        return this.mContext;
    }
    
    @NotNull
    protected final MXMediasCache getMMediasCache() {
        MXMediasCache mediasCache = this.mMediasCache;
        if (mediasCache == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMediasCache");
        }
        
        return mediasCache;
    }
    
    @Nullable
    protected final BaseMessageAdapter.MessageItemListener getMMessageItemListener() {
        return this.mMessageItemListener;
    }
    
    @NotNull
    protected final MXSession getMSession() {
        MXSession session = this.mSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSession");
        }
        
        return session;
    }
    
    @NotNull
    protected final String getMUserId() {
        String userId = this.mUserId;
        if (userId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUserId");
        }
        
        return userId;
    }
    
    protected final int getRowType() {
        MessagesListAdapter adapter = mAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }
        
        // Asks the adapter for the type at the current adapter position and drops the sign, so
        // types 3 and -3 both give 3.
        return Math.abs(adapter.getItemViewType(this.getAdapterPosition()));
    }
    
    /**
     * Returns this so creation and init can be chained. The user id is copied from the session
     * once here, so a later change in the session is not seen unless setMUserId is called.
     */
    @NotNull
    public BaseMessageViewHolder init(@NotNull MessagesListAdapter adapter, @NotNull MXSession session, @NotNull MXMediasCache mediasCache, @Nullable BaseMessageAdapter.MessageItemListener listener) {
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        Intrinsics.checkParameterIsNotNull(session, "session");
        Intrinsics.checkParameterIsNotNull(mediasCache, "mediasCache");
        this.mAdapter = adapter;
        this.mSession = session;
        String myUserId = session.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull((Object)myUserId, "session.myUserId");
        this.mUserId = myUserId;
        this.mMediasCache = mediasCache;
        this.mMessageItemListener = listener;
        return this;
    }
    
    /**
     * Uses the holder's own item view type, not the adapter's: positive means sender, so 2 gives
     * true while -2 or 0 gives false.
     */
    protected final boolean isSender() {
        return this.getItemViewType() > 0;
    }
    
    protected final boolean isSender(@NotNull Event event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        String userId = this.mUserId;
        if (userId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUserId");
        }
        
        // areEqual tolerates a null sender and then gives false, since the user id is non-null
        // here.
        return Intrinsics.areEqual(userId, event.getSender());
    }
    
    public void onBind(@NotNull MessageRow row) {
        Intrinsics.checkParameterIsNotNull(row, "row");
        MessagesListAdapter adapter = this.mAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }
        
        // The bind listener lives on the adapter, so changing it there affects all holders at
        // their next bind.
        BaseMessageAdapter.BindListener bindListener = adapter.getBindListener();
        if (bindListener != null) {
            bindListener.onRowBound(row);
        }
    }
    
    /**
     * Setters reject null with an exception, except the listener setter, which accepts null.
     */
    protected final void setMAdapter(@NotNull MessagesListAdapter mAdapter) {
        Intrinsics.checkParameterIsNotNull(mAdapter, "<set-?>");
        this.mAdapter = mAdapter;
    }
    
    protected final void setMMediasCache(@NotNull MXMediasCache mMediasCache) {
        Intrinsics.checkParameterIsNotNull(mMediasCache, "<set-?>");
        this.mMediasCache = mMediasCache;
    }
    
    protected final void setMMessageItemListener(@Nullable BaseMessageAdapter.MessageItemListener mMessageItemListener) {
        this.mMessageItemListener = mMessageItemListener;
    }
    
    protected final void setMSession(@NotNull MXSession mSession) {
        Intrinsics.checkParameterIsNotNull(mSession, "<set-?>");
        this.mSession = mSession;
    }
    
    protected final void setMUserId(@NotNull String mUserId) {
        Intrinsics.checkParameterIsNotNull(mUserId, "<set-?>");
        this.mUserId = mUserId;
    }
}
