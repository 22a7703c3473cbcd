// Stand-in for Orhanobut Logger's Logger facade: only the members this project calls.
package com.orhanobut.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {
    private static final List<LogAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        if (adapter == null) {
            throw new NullPointerException("adapter");
        }
        ADAPTERS.add(adapter);
    }

    /** A printer whose lines carry the given tag. */
    public static Printer t(String tag) {
        return new Printer(tag, ADAPTERS);
    }

    public static void log(int priority, String tag, String message, Throwable throwable) {
        new Printer(tag, ADAPTERS).log(priority, throwable, message);
    }
}
