/*
 * Serves as the common base for the conversation list's view holders. It keeps the context and
 * session each holder was created with and exposes them through final getters, while subclasses
 * supply bind to fill the row from a model.
 */
package com.syvonix.finochat.conversation.roomlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvonix.finochat.conversation.model.ConversationItemModel;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    @NotNull
    private Context mContext;

    @NotNull
    private MXSession mSession;

    public BaseViewHolder(@NotNull View itemView, @NotNull Context mContext, @NotNull MXSession mSession) {
        // In Java the superclass call must come first, so the null checks below run after it.
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView,  "itemView");
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mSession, "mSession");
        this.mContext = mContext;
        this.mSession = mSession;
    }

    @NotNull
    public final Context getMContext() {
        return mContext;
    }

    /**
     * Callers may pass any ConversationItemModel. Each subclass shown here returns early when the
     * model is not its own kind.
     */
    public abstract void bind(@NotNull ConversationItemModel model);

    @NotNull
    public final MXSession getMSession() {
        return mSession;
    }

}
