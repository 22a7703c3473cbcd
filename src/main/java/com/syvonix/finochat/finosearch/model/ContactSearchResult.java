/*
 * Holds one contact found by search: the matched text, a title, the user id, practice number,
 * phone, email, hotline and two optional tag lists. Every field is final and set once by the
 * constructor. The lists are stored by reference, so changes the caller later makes to them show
 * through here.
 */
package com.syvonix.finochat.finosearch.model;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactSearchResult extends SearchItem {

    @NotNull
    private final String matchedStr;
    @NotNull
    private final String title;
    @Nullable
    private final ArrayList<String> tags;
    @NotNull
    private final String userId;
    @NotNull
    private final String practiceNum;
    @NotNull
    private final String phone;
    @NotNull
    private final String email;
    @NotNull
    private final String hotline;
    @Nullable
    private final ArrayList<String> extraTags;

    /**
     * tags and extraTags may be null; the other arguments are annotated not-null, but nothing here
     * checks them.
     */
    public ContactSearchResult(@NotNull String matchedStr, @NotNull String title, @Nullable ArrayList<String> tags, @NotNull String userId,
                               @NotNull String practiceNum, @NotNull String phone, @NotNull String email, @NotNull String hotline,
                               @Nullable ArrayList<String> extraTags) {
        // Hands SearchItem the fixed string "tags", the same string SearchFilterMapper lists among
        // its filter keys.
        super("tags");
        this.matchedStr = matchedStr;
        this.title = title;
        this.tags = tags;
        this.userId = userId;
        this.practiceNum = practiceNum;
        this.phone = phone;
        this.email = email;
        this.hotline = hotline;
        this.extraTags = extraTags;
    }


    @NotNull
    public final String getMatchedStr() {
        return this.matchedStr;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    @Nullable
    public final ArrayList<String> getExtraTags() {
        return this.extraTags;
    }
}
