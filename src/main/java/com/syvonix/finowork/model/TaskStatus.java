/*
 * Two task states paired with the integer codes 1 and 2 returned by getStatus.
 */
package com.syvonix.finowork.model;

public enum TaskStatus {
    STARTING(1),
    CLOSED(2);

    private final int status;

    private TaskStatus(int status) {
        this.status = status;
    }

    public final int getStatus() {
        return this.status;
    }
}
