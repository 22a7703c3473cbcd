/*
 * Five task status values; name() returns each one's lower-case text.
 */
package com.syvonix.finowork.model;

public enum UpdateTaskStatus {
    finished,
    unfinished,
    starting,
    done,
    closed;

    private UpdateTaskStatus() {
    }
}
