/*
 * Acts as the logger that OkHttp's logging interceptor hands each HTTP log message to; because log
 * has an empty body, every message it receives is dropped and nothing is written.
 */
package org.gallarel.androidsdk.util;

import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

public class FormattedJsonHttpLogger implements HttpLoggingInterceptor.Logger {
    private static final String LOG_TAG = "FormattedJsonHttpLogger";
    private static final int INDENT_SPACE = 2;


    // Logging of HTTP messages is disabled.
    @Override
    public synchronized void log(String message) {
    }

    private void logJson(String message) {
        final String[] split = message.split("\n");

        for (String line : split) {
            Platform.get().log(4, line, null);
        }
    }
}
