/*
 * Parses the query string of a URL with any scheme into an ordered map of decoded parameters, and
 * handles a "url" parameter specially.
 */
package com.syvonix.finochat.util;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlParser {

    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new LinkedHashMap<>();

        URL u = toHttpUrl(url);
        if (null == u) {
            return params;
        }

        try {
            String query = u.getQuery();
            if (query == null) {
                return params;
            }
            // Everything after the first "url" key is taken as one value, since an embedded URL may
            // hold its own "&" and "=".
            if (query.startsWith("url=") || query.contains("&url=")) {
                int indexUrl = query.startsWith("url=") ? 0 : query.indexOf("&url=") + 1;
                String urlDecode = URLDecoder.decode(query.substring(indexUrl + 4), "UTF-8");
                params.put("url", urlDecode);
                query = query.substring(0, indexUrl);
            }

            if (query.length() > 0) {
                String[] paramStrs = query.split("&");
                for (String paramStr : paramStrs) {
                    int index = paramStr.indexOf("=");
                    // Pairs with an empty key, an empty value or no "=" are skipped, and a
                    // repeated key keeps its last value.
                    if (index > 0 && index < paramStr.length() - 1) {
                        String key = URLDecoder.decode(paramStr.substring(0, index), "UTF-8");
                        String value = URLDecoder.decode(paramStr.substring(index + 1), "UTF-8");
                        params.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            // On a decoding failure, the pairs parsed so far are still returned.
            e.printStackTrace();
        }

        return params;
    }

    private static URL toHttpUrl(String url) {
        if (url == null || url.length() == 0 || !url.contains("://")) {
            return null;
        }

        try {
            int startPos = url.indexOf("://");
            // The scheme is replaced by "http" so that java.net.URL, which rejects unknown
            // protocols, can parse custom schemes; the host and query are kept as they are.
            return new URL("http" + url.substring(startPos));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
