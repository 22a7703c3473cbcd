package com.syvonix.finowork.model;

public final class TodoKt {
    public static final int STATUS_INIT = 1;
    public static final int STATUS_NOTICED = 2;
    public static final int STATUS_FINISHED = 3;
}
