/*
 * Search row of fixed type "contact" holding the display fields of one matched person. These are a
 * matched string, a title, optional tags, a user id, a practice number, phone, email and hotline.
 * Every string is checked for null at construction, so a null practice number, phone, email or
 * hotline throws. ContactInfo declares those four nullable, so they need a fallback value before
 * this constructor is called.
 */
package com.syvonix.finochat.finosearch.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactResult extends SearchItem {

    @NotNull
    private final String matchedStr;

    @NotNull
    private final String title;

    /**
     * Tags is the only nullable field, so a contact without tags can pass null instead of an empty
     * list.
     */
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

    public ContactResult(@NotNull String matchedStr, @NotNull String title, @Nullable ArrayList<String> tags,
                         @NotNull String userId, @NotNull String practiceNum, @NotNull String phone,
                         @NotNull String email, @NotNull String hotline) {

        super("contact");
        // The checks run after super, in parameter order. If both title and phone were null, the
        // exception would name title, the earlier one.
        Intrinsics.checkParameterIsNotNull(matchedStr, "matchedStr");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(practiceNum, "practiceNum");
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(hotline, "hotline");
        this.matchedStr = matchedStr;
        this.title = title;
        this.tags = tags;
        this.userId = userId;
        this.practiceNum = practiceNum;
        this.phone = phone;
        this.email = email;
        this.hotline = hotline;
    }

    @NotNull
    public final String getMatchedStr() {
        return matchedStr;
    }

    @NotNull
    public final String getTitle() {
        return title;
    }

    @Nullable
    public final ArrayList<String> getTags() {
        return tags;
    }

    @NotNull
    public final String getUserId() {
        return userId;
    }

    @NotNull
    public final String getPracticeNum() {
        return practiceNum;
    }

    @NotNull
    public final String getPhone() {
        return phone;
    }

    @NotNull
    public final String getEmail() {
        return email;
    }

    @NotNull
    public final String getHotline() {
        return hotline;
    }
}
