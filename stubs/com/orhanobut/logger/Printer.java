// Stand-in for Orhanobut Logger's Printer: only the members this project calls. Formats the
// message (String.format when args are given), appends the throwable's stack trace and hands the
// line to every LogAdapter that accepts its priority and tag.
package com.orhanobut.logger;

import android.util.Log;

import java.util.List;

public final class Printer {
    private final String tag;
    private final List<LogAdapter> adapters;

    Printer(String tag, List<LogAdapter> adapters) {
        this.tag = tag;
        this.adapters = adapters;
    }

    public void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    public void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    void log(int priority, Throwable throwable, String message, Object... args) {
        String text = message == null ? "" : message;
        if (args != null && args.length > 0) {
            text = String.format(text, args);
        }
        if (throwable != null) {
            text = text.isEmpty() ? Log.getStackTraceString(throwable)
                    : text + " : " + Log.getStackTraceString(throwable);
        }
        if (text.isEmpty()) {
            text = "Empty/NULL log message";
        }
        for (LogAdapter adapter : adapters) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, text);
            }
        }
    }
}
