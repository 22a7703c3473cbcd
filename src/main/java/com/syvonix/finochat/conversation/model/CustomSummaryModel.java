package com.syvonix.finochat.conversation.model;

import com.syvonix.finochat.sdk.IChatRoomManager;

import org.jetbrains.annotations.NotNull;

/**
 * A row the host app put in through IChatRoomManager.setCustomSummaries.
 */
public final class CustomSummaryModel extends ConversationItemModel {

    @NotNull
    private final IChatRoomManager.CustomSummary customSummary;

    public CustomSummaryModel(@NotNull IChatRoomManager.CustomSummary customSummary) {
        this.customSummary = customSummary;
    }

    @NotNull
    public final IChatRoomManager.CustomSummary getCustomSummary() {
        return customSummary;
    }

    @Override
    public int getType() {
        return 3;
    }
}
