/*
 * Abstract base for chat portraits. It holds a numeric type tag plus the user's id and name. Each
 * subclass fixes the type in its constructor.
 */
package com.syvonix.finochatmessage.chat.ui.portraitview.model;

import org.jetbrains.annotations.NotNull;

public abstract class Portrait {

    // 1 for a customer portrait, 2 for an advisor portrait
    private final int type;

    @NotNull
    private final String userId;

    @NotNull
    private final String userName;

    public Portrait(int type, @NotNull String userId, @NotNull String userName) {
        this.type = type;
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * Not final, so a subclass can override it to return its own stored copy.
     */
    @NotNull
    public String getUserId() {
        return userId;
    }

    @NotNull
    public String getUserName() {
        return userName;
    }

    public final int getType() {
        return type;
    }
}
