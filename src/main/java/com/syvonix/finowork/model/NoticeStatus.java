/*
 * Three notice states whose constant names are in lower case.
 */
package com.syvonix.finowork.model;

public enum NoticeStatus {
    read,
    unread,
    invalid;

    private NoticeStatus() {
    }
}
