/*
 * A holder whose bind checks for a NetworkModel and then returns in either case, so it never
 * changes its item view. It only keeps the context and session passed to the base class.
 */
package com.syvonix.finochat.conversation.roomlist;

import android.content.Context;
import android.view.View;

import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.conversation.model.NetworkModel;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

public final class UnsupportedViewHolder extends BaseViewHolder {
    public UnsupportedViewHolder(@NotNull View itemView, @NotNull Context context, @NotNull MXSession session) {
        super(itemView, context, session);
        Intrinsics.checkParameterIsNotNull(itemView,  "itemView");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(session, "session");
    }

    @Override
    public void bind(@NotNull ConversationItemModel model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        // Both branches return without touching the view.
        if(!(model instanceof NetworkModel)){
            return;
        }
    }
}
