/*
 * String keys used when passing poster data between components, such as phone, department, role,
 * template, share id and index. Each value is the same text as its constant name, so a key read
 * back as text maps directly to its constant. Sender and receiver must use the same constant for a
 * value to be found.
 */
package com.syvonix.finowork.model;

import org.jetbrains.annotations.NotNull;

public final class PosterKt {
    @NotNull
    public static final String EXTRA_PHONE = "EXTRA_PHONE";
    @NotNull
    public static final String EXTRA_DEPARTMENT = "EXTRA_DEPARTMENT";
    @NotNull
    public static final String EXTRA_ROLE = "EXTRA_ROLE";
    @NotNull
    public static final String EXTRA_URL = "EXTRA_URL";
    @NotNull
    public static final String EXTRA_CODE = "EXTRA_CODE";
    @NotNull
    public static final String EXTRA_NAME = "EXTRA_NAME";
    @NotNull
    public static final String EXTRA_BITMAP = "EXTRA_BITMAP";
    @NotNull
    public static final String EXTRA_IS_EDITABLE = "EXTRA_IS_EDITABLE";
    @NotNull
    public static final String EXTRA_PRODUCT = "EXTRA_PRODUCT";
    @NotNull
    public static final String EXTRA_POSTER_TYPE_ID = "EXTRA_POSTER_TYPE_ID";
    @NotNull
    public static final String EXTRA_ACTIVITY = "EXTRA_ACTIVITY";
    @NotNull
    public static final String EXTRA_TEMPLATE = "EXTRA_TEMPLATE";
    @NotNull
    public static final String EXTRA_POSTER_INDEX = "EXTRA_POSTER_INDEX";
    @NotNull
    public static final String EXTRA_SHARE_ID = "EXTRA_SHARE_ID";
    @NotNull
    public static final String EXTRA_REASON = "EXTRA_REASON";
}
