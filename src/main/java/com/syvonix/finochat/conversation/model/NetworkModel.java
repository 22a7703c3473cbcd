package com.syvonix.finochat.conversation.model;

import org.jetbrains.annotations.NotNull;

/**
 * The "no network" row shown at the top of the list.
 */
public final class NetworkModel extends ConversationItemModel {

    @NotNull
    private final String message;

    public NetworkModel(@NotNull String message) {
        this.message = message;
    }

    @NotNull
    public final String getMessage() {
        return message;
    }

    @Override
    public int getType() {
        return 1;
    }
}
