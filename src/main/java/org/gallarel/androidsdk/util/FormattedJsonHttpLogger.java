package org.gallarel.androidsdk.util;

import okhttp3.a.a_2;
import okhttp3.internal.g.f;

public class FormattedJsonHttpLogger implements a_2.b_2 {
    private static final String LOG_TAG = "FormattedJsonHttpLogger";
    private static final int INDENT_SPACE = 2;


    // Logging of HTTP messages is disabled.
    @Override
    public synchronized void log(String message) {
    }

    /**
     * Splits the message on newlines and logs each line separately at priority 4, so multi-line
     * JSON stays readable line by line.
     */
    private void logJson(String message) {
        final String[] split = message.split("\n");

        for (String line : split) {
            f.c().a(4, line, null);
        }
    }
}
