package com.syvonix.lib.applet.utils;

import android.net.Uri;

import java.util.List;

public final class UrlUtils {

    private UrlUtils() {
    }

    /** The url without the named query parameters. */
    public static String removeParams(String url, List<String> names) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (names.contains(name)) {
                continue;
            }
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        return builder.build().toString();
    }
}
