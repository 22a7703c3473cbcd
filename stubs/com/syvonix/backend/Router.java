// Stand-in for the app's REST backend (part of BackendServer): routes each request by method and path template to a handler.
package com.syvonix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class Router extends Dispatcher {

    public interface Handler {
        MockResponse handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.parts = template.split("/");
            this.handler = handler;
        }
    }

    /** One request as the handlers see it: path parameters, query, JSON body and the calling user. */
    public static final class Call {
        public final String method;
        public final String path;
        final Map<String, String> params = new HashMap<>();
        final RecordedRequest request;
        private JsonElement json;

        Call(String method, String path, RecordedRequest request) {
            this.method = method;
            this.path = path;
            this.request = request;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String query(String name) {
            HttpUrl url = request.getRequestUrl();
            return url == null ? null : url.queryParameter(name);
        }

        public int queryInt(String name, int fallback) {
            String value = query(name);
            if (value == null || value.isEmpty()) return fallback;
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public long queryLong(String name, long fallback) {
            String value = query(name);
            if (value == null || value.isEmpty()) return fallback;
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public byte[] bytes() {
            return request.getBody().clone().readByteArray();
        }

        public String contentType() {
            return request.getHeader("Content-Type");
        }

        /** The request body parsed as JSON (JsonNull when empty or not JSON). */
        public JsonElement body() {
            if (json == null) {
                String text = request.getBody().clone().readUtf8();
                try {
                    json = text.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    json = new JsonPrimitive(text);
                }
            }
            return json;
        }

        /** The calling user, as the app's interceptors name it (header X-Consumer-Custom-ID). */
        public String user() {
            String id = request.getHeader("X-Consumer-Custom-ID");
            return id == null || id.isEmpty() ? null : id;
        }

        public String header(String name) {
            return request.getHeader(name);
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store lock;
    private volatile String prefix = "api/v1/";

    Router(Store lock) {
        this.lock = lock;
    }

    /** The API prefix the app puts before every endpoint (FinoChatOption.apiPrefix, default "/api/v1"). */
    void setPrefix(String apiPrefix) {
        String p = apiPrefix == null ? "" : apiPrefix.replaceAll("^/+", "");
        if (!p.isEmpty() && !p.endsWith("/")) p = p + "/";
        prefix = p;
    }

    public void on(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String method = request.getMethod();
        String raw = request.getPath();
        int q = raw.indexOf('?');
        String path = (q >= 0 ? raw.substring(0, q) : raw).replaceAll("/{2,}", "/").replaceAll("^/", "");
        if (path.startsWith(prefix)) path = path.substring(prefix.length());
        String[] segments = path.split("/");
        for (int i = 0; i < segments.length; i++) {
            segments[i] = decode(segments[i]).trim();
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            if (route.parts.length != segments.length) continue;
            Call call = new Call(method, path, request);
            if (!match(route, segments, call)) continue;
            pathKnown = true;
            if (!route.method.equals(method)) continue;
            try {
                synchronized (lock) {
                    if (call.user() != null) lock.user(call.user());
                    return route.handler.handle(call);
                }
            } catch (Exception e) {
                return error(500, "M_UNKNOWN", String.valueOf(e));
            }
        }
        return pathKnown ? error(405, "M_UNRECOGNIZED", method + " " + path)
                : error(404, "M_UNRECOGNIZED", "No endpoint " + method + " " + path);
    }

    private static boolean match(Route route, String[] segments, Call call) {
        for (int i = 0; i < segments.length; i++) {
            String part = route.parts[i];
            if (part.startsWith("{") && part.endsWith("}")) {
                call.params.put(part.substring(1, part.length() - 1), segments[i]);
            } else if (!part.equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    private static String decode(String segment) {
        try {
            return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return segment;
        }
    }

    // Responses

    public static MockResponse json(JsonElement body) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body == null ? "null" : body.toString());
    }

    public static MockResponse ok() {
        return json(new com.google.gson.JsonObject());
    }

    /** No body at all (HEAD answers). */
    public static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }

    public static MockResponse bytes(byte[] data, String contentType) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", contentType == null ? "application/octet-stream" : contentType)
                .setBody(new okio.Buffer().write(data));
    }

    public static MockResponse error(int code, String errcode, String message) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("errcode", errcode);
        body.addProperty("error", message);
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
