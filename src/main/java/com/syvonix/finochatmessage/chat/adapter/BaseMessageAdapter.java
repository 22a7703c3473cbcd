/*
 * Defines the common contract for adapters that show a chat timeline of MessageRow entries in a
 * RecyclerView. Concrete subclasses own the row storage, selection and scrolling, and implement
 * the abstract operations. The base keeps only three optional callbacks shared with view holders:
 * a bind listener, an item listener for user actions and a text holder callback, each null until
 * its setter is called. addRow and prependRow are fixed entry points that reject a null row and
 * then delegate to addRowWithNotify and insertRowAt.
 */
package com.syvonix.finochatmessage.chat.adapter;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvonix.finochatmessage.chat.adapter.holders.TextMessageViewHolder;
import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage;
import com.syvonix.finochatmessage.model.convo.widget.BaseWidget;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.ProxyFor;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.RoomMember;

public abstract class BaseMessageAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Optional; view holders read it through getBindListener and, when it is non-null, report each
     * row they bind to it.
     */
    @Nullable
    private BindListener bindListener;
    /**
     * Optional receiver of clicks, touches, selection, loading and URL events; stays null until
     * setItemListener is called.
     */
    @Nullable
    private MessageItemListener itemListener;
    /**
     * Optional; null until setHolderCallback is called, and read back through getHolderCallback.
     */
    @Nullable
    private TextMessageViewHolder holderCallback;

    public final void setBindListener(@Nullable BindListener bindListener) {
        this.bindListener = bindListener;
    }

    public final void setItemListener(@Nullable MessageItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public final void setHolderCallback(@Nullable TextMessageViewHolder callback) {
        this.holderCallback = callback;
    }

    public abstract void clearAll();

    /**
     * Rejects a null row with an exception, then passes it to addRowWithNotify with notify set to
     * true; callers that want to defer notification call addRowWithNotify with false directly.
     */
    public final void addRow(@NotNull MessageRow messageRow) {
        Intrinsics.checkParameterIsNotNull(messageRow, "messageRow");
        this.addRowWithNotify(messageRow, true);
    }

    public abstract void addRowWithNotify(@NotNull MessageRow messageRow, boolean notify);

    public abstract void updateRowForEvent(@NotNull Event event, @NotNull String reason);

    public abstract void setLoadingMore(boolean loading);

    public abstract void removeRowById(@NotNull String eventId);

    /**
     * Prepending is an insert at index 0, so its behavior, including how the view is notified, is
     * whatever the subclass's insertRowAt does.
     */
    public final void prependRow(@NotNull MessageRow row) {
        Intrinsics.checkParameterIsNotNull(row, "row");
        this.insertRowAt(0, row);
    }

    public abstract boolean hasPendingRows();

    public abstract int indexOfRow(@Nullable MessageRow row);

    @NotNull
    public abstract List<MessageRow> getRows();

    @NotNull
    public abstract MessageRow getRowAt(int row);

    public abstract void setSelectionMode(boolean mode);

    @NotNull
    public abstract List<MessageRow> getDisplayRows();

    public abstract void removeRow(@Nullable MessageRow row);

    public abstract void updateRow(@NotNull MessageRow row);

    public abstract void refreshRow(@NotNull MessageRow row);

    @Nullable
    public final BindListener getBindListener() {
        return this.bindListener;
    }

    public abstract int getMaxImageWidth();

    public abstract int getMaxImageHeight();

    @Nullable
    public final MessageItemListener getItemListener() {
        return this.itemListener;
    }

    @Nullable
    public final TextMessageViewHolder getHolderCallback() {
        return this.holderCallback;
    }

    /**
     * prependRow relies on this with index 0.
     */
    public abstract void insertRowAt(int index, @NotNull MessageRow row);

    public abstract void scrollToBottom();

    public abstract void scrollToTop();

    public abstract void scrollToRow(@NotNull RecyclerView recyclerView, @NotNull MessageRow row);

    @Nullable
    public abstract MessageRow findRowById(@Nullable String eventId);

    @Nullable
    public abstract MessageRow findRowByEvent(@NotNull Event event);

    public abstract void reloadAll();

    public abstract void notifyDataChanged();

    /**
     * Callbacks from rows and holders to the host screen. Several of them receive the
     * MessagesListAdapter that raised them, so one listener can serve more than one list.
     */
    public interface MessageItemListener {
        void onEventAction(@NotNull MessagesListAdapter adapter,
                           @NotNull Event event,
                           @NotNull String snappedMessage,
                           int actionId,
                           int position);

        void onMemberClick(@NotNull View view, @NotNull RoomMember member, @Nullable ProxyFor proxy);

        void onRowClick(@NotNull View view, @NotNull MessageRow row);

        void onRowItemEvent(@NotNull MessagesListAdapter adapter, @NotNull RecyclerView.ViewHolder holder,
                            @NotNull View view, @NotNull MessageRow row, int eventType);

        void onEventClick(@NotNull MessagesListAdapter adapter, @NotNull Event event);

        boolean onMemberLongClick(@Nullable View sourceView, @NotNull RoomMember member);

        boolean onRowTouch(@NotNull MessagesListAdapter adapter,
                           @NotNull View sourceView,
                           @NotNull PointF position,
                           @NotNull MessageRow row,
                           int event);

        void onWidgetAction(@NotNull ConvoMessage message, @NotNull ConvoLayout layout, @NotNull BaseWidget resId);

        void onLoadingChanged(boolean loading);

        void onRowsChanged(@NotNull List<? extends MessageRow> rows);

        void onRowSelected(@NotNull MessageRow row, boolean toggle);

        void onStateChanged(boolean selectionMode, boolean hasSelected);

        void onToggle(boolean show);

        void onUrlAction(@NotNull String url, @NotNull final String label, @NotNull final String rawLinkUrl);
    }

    /**
     * Single-method hook that view holders call from onBind with the row being bound.
     */
    public interface BindListener {
        void onRowBound(@NotNull MessageRow row);
    }
}
