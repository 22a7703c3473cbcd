/*
 * Pairs a type string with a mutable content string. The type is compared against the literals
 * TYPE_FILE, TYPE_TAG and TYPE_INPUT to answer the three is-checks. Content gets one space
 * appended at construction.
 */
package com.syvonix.finochat.netdisk.search.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 搜索内容item
 * 包括搜索的标签以及文本
 */
public final class SearchContentItem {
    public static final Companion Companion = new Companion(null);
    @NotNull
    private final String type;
    @NotNull
    private String content;

    @NotNull
    public final String getContent() {
        return this.content;
    }

    /**
     * Stores the value exactly as given, with no trailing space. So setContent("a") and new
     * SearchContentItem(t, "a") end up with different content, and the two items are not equal.
     */
    public final void setContent(@NotNull String content) {
        Intrinsics.checkParameterIsNotNull(content, "<set-?>");
        this.content = content;
    }

    /**
     * A type string other than the three literals makes isFile, isTag and isInput all return
     * false.
     */
    public final boolean isFile() {
        return Intrinsics.areEqual((Object) this.type, (Object) "TYPE_FILE");
    }

    public final boolean isTag() {
        return Intrinsics.areEqual((Object) this.type, (Object) "TYPE_TAG");
    }

    public final boolean isInput() {
        return Intrinsics.areEqual((Object) this.type, (Object) "TYPE_INPUT");
    }

    public SearchContentItem(@NotNull String type, @NotNull String content) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(content, "content");
        this.type = type;
        this.content = content;
        // For example, new SearchContentItem("TYPE_TAG", "work") holds "work ", and equals and
        // hashCode both see that space.
        this.content += " ";
    }

    /**
     * Equality uses both type and content. Content can change through setContent, so an item
     * edited while stored in a hash-based collection will have a different hash.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SearchContentItem)) {
            return false;
        }
        return Intrinsics.areEqual((Object) this.type, (Object) ((SearchContentItem) obj).type) && Intrinsics.areEqual((Object) this.content, (Object) ((SearchContentItem) obj).content);
    }

    @Override
    public int hashCode() {
        return (this.type.hashCode() * 31) + this.content.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "SearchContentItem(type=" + this.type + ", content=" + this.content + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
