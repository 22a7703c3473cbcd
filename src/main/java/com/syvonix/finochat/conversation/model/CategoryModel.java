package com.syvonix.finochat.conversation.model;

import org.jetbrains.annotations.NotNull;

/**
 * A section header row, e.g. the invitations of the last three days.
 */
public final class CategoryModel extends ConversationItemModel {

    @NotNull
    private final String name;

    public CategoryModel(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @Override
    public int getType() {
        return 2;
    }
}
