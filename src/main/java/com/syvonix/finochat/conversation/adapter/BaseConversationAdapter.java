/*
 * Provides a RecyclerView adapter base that keeps the RecyclerView it is attached to, so
 * scrollToTop can reach its layout manager, and declares the listener through which room rows
 * report menu and invitation actions. The reference exists only between the attach and detach
 * callbacks.
 */
package com.syvonix.finochat.conversation.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvonix.finochat.conversation.roomlist.BaseViewHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;

public abstract class BaseConversationAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    @Nullable
    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Held only while attached; scrollToTop reads it on each call.
        this.recyclerView = recyclerView;
    }

    public final void scrollToTop() {
        RecyclerView view = this.recyclerView;
        // Assumes a LinearLayoutManager or a subclass of it; any other manager makes this cast
        // throw ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager)(view != null ? view.getLayoutManager() : null);
        // Only acts when the first visible position is below 2.
        if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() < 2) {
            // With first visible position 5 nothing moves; with 1, or with NO_POSITION (-1) on an
            // empty list, it jumps to 0.
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared so the adapter stops holding the view, and scrollToTop then does nothing.
        this.recyclerView = null;
    }

    public interface ItemActionListener {
        void displayPopupMenu(@NotNull Room room, @NotNull RoomSummary summary, @NotNull View view, boolean flag);

        void onAcceptInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String userId, @Nullable Boolean flag);

        void onRejectInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String userId, @Nullable Boolean flag);
    }
}
