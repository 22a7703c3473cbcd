/*
 * String keys used when passing notice data between components. A sender and a receiver must use
 * the same constant, or the value is not found.
 */
package com.syvonix.finowork.model;

import org.jetbrains.annotations.NotNull;

public final class NoticeKt {
    @NotNull
    public static final String EXTRA_TO_ALL = "EXTRA_TO_ALL";
    @NotNull
    public static final String EXTRA_RECEIVERS = "EXTRA_RECEIVERS";
    @NotNull
    public static final String EXTRA_RECEIVER_READ = "EXTRA_RECEIVER_READ";
    @NotNull
    public static final String EXTRA_RECEIVER_UNREAD = "EXTRA_RECEIVER_UNREAD";
    @NotNull
    public static final String EXTRA_CREATOR = "EXTRA_CREATOR";
    @NotNull
    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    @NotNull
    public static final String EXTRA_STATUS = "EXTRA_STATUS";
    @NotNull
    public static final String EXTRA_ORGANIZATIONS = "EXTRA_ORGANIZATIONS";
    @NotNull
    public static final String EXTRA_PARENT_ID = "EXTRA_PARENT_ID";
    /**
     * Unlike most keys here, this one and the task push key use short camel-case text, so they
     * match only code that uses these exact strings.
     */
    @NotNull
    public static final String EXTRA_NOTICE_ID = "noticeId";
    @NotNull
    public static final String EXTRA_TASK_PUSH = "taskPush";
    @NotNull
    public static final String EXTRA_FAN_PUSH = "EXTRA_FAN_PUSH";
}
