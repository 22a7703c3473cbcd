/*
 * Immutable search row for one applet hit, built from plain strings. Unlike most result classes
 * here, it takes its type string from the caller instead of fixing it. Apart from the superclass
 * check on type, it checks no argument for null.
 */
package com.syvonix.finochat.finosearch.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppletResult extends SearchItem {

    /**
     * This is the only field allowed to be null. The other strings are declared non-null but are
     * stored without any check.
     */
    @Nullable
    private final String extra;

    @NotNull
    private final String avatar;

    @NotNull
    private final String title;

    @NotNull
    private final String description;

    @NotNull
    private final String tag;

    @NotNull
    private final String id;

    public AppletResult(@NotNull String type, @Nullable String extra, @NotNull String avatar, @NotNull String title,
                        @NotNull String description, @NotNull String tag, @NotNull String id) {

        // Because the caller supplies the type, how applet rows are grouped depends on the string
        // the builder passes, not on this class.
        super(type);
        this.extra = extra;
        this.avatar = avatar;
        this.title = title;
        this.description = description;
        this.tag = tag;
        this.id = id;
    }

    @Nullable
    public final String getExtra() {
        return extra;
    }

    @NotNull
    public final String getAvatar() {
        return avatar;
    }

    @NotNull
    public final String getTitle() {
        return title;
    }

    @NotNull
    public final String getDescription() {
        return description;
    }

    @NotNull
    public final String getTag() {
        return tag;
    }

    @NotNull
    public final String getId() {
        return id;
    }
}
