/*
 * Three notice categories, named all, sender and receive.
 */
package com.syvonix.finowork.model;

public enum NoticeType {
    all,
    sender,
    receive;

    private NoticeType() {
    }
}
