/*
 * Menu action that starts multi-select from a message row. It is enabled only when the chat option
 * isMultiSelectForward is on. Running it sets the adapter's loading-more flag to true and then
 * asks the view holder to select the given row.
 */
package com.syvonix.finochatmessage.chat.action;

import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class MultiSelectAction extends MenuAction {

    @NotNull
    private final CommonInfoViewHolder holder;

    @NotNull
    private final MessageRow row;

    private final int titleRes = R.id.multi_select;

    /**
     * The null checks run after super(event, message), so the superclass constructor receives the
     * arguments before a null one is rejected. holder and row are kept for execute.
     */
    public MultiSelectAction(@NotNull Event event, @NotNull Message message,
                             @NotNull CommonInfoViewHolder holder, @NotNull MessageRow row) {
        super(event, message);
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(row, "row");

        this.holder = holder;
        this.row = row;
    }

    @Override
    public int getMenuItemId() {
        return titleRes;
    }

    @Override
    public boolean isEnabled() {
        return ServiceLocator.getInstance().getOptions().chat.isMultiSelectForward;
    }

    @Override
    public void execute() {
        getAdapter().setLoadingMore(true);
        holder.selectItem(row);
    }
}
