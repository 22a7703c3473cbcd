package com.syvonix.finochat.conversation.model;

/**
 * One row of a conversation list. The type picks the row layout: 0 room summary, 1 network error,
 * 2 category header, 3 custom summary from the host.
 */
public abstract class ConversationItemModel {

    public abstract int getType();
}
