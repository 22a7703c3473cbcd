/*
 * Serves the request call by turning the caller's url, method, header and data fields into an
 * OkHttp request, sending it asynchronously through HttpUtils, and returning the status code, body
 * text and response headers. GET requests carry no body. Other methods send data either as a raw
 * body, when the content-type header contains application/json, or as a form built from the
 * top-level fields of data. Results are posted to the inherited handler, and a missing url, a
 * network failure or a result-building error ends in callback.onStart().
 */
package com.syvonix.lib.applet.api.network;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.ApiHandler;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.PluginCallback;
import com.syvonix.lib.applet.utils.HttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandler extends ApiHandler {

    public RequestHandler(Context context) {
        super(context);
    }

    @Override
    public void invoke(String apiName, JSONObject data, final PluginCallback callback) {
        String url = data.optString("url");
        String method = data.optString("method");
        JSONObject header = data.optJSONObject("header");
        String strData = data.optString("data");

        // Stays null unless data holds text that parses as a JSON object; it only feeds the
        // form-encoded branch.
        JSONObject reqData = null;
        String contentType = "";
        try {
            // JSONObject keys are case-sensitive and get throws when a key is absent, so a header
            // object without a lowercase content-type key leaves contentType empty and also skips
            // parsing strData.
            contentType = header != null ? header.get("content-type").toString() : "";
            if (!TextUtils.isEmpty(strData)) {
                reqData = new JSONObject(strData);
            }
        } catch (JSONException e) {
            // no content-type or data that is not a JSON object: send without form parameters
        }

        // Without a url nothing is built or sent.
        if (TextUtils.isEmpty(url)) {
            callback.onStart();
            return;
        }

        // An empty method defaults to GET; the comparison below is case-sensitive, so a lowercase
        // get takes the body branch.
        if (TextUtils.isEmpty(method)) {
            method = "GET";
        }

        // Flattens the parsed data object into form fields; it is empty when data was missing, was
        // not an object, or content-type was absent.
        Map<String, String> reqParams = HttpUtils.toMap(reqData);
        Headers reqHeaders = Headers.of(HttpUtils.toMap(header));

        Request.Builder builder = new Request.Builder()
                .headers(reqHeaders);
        // GET requests carry only the headers, an added User-Agent and the url; the data field is
        // not sent at all.
        if ("GET".equals(method)) {
            builder.addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36")
                    .url(url)
                    .get();
        } else {
            RequestBody body;
            // A substring match, so a value such as application/json; charset=utf-8 also selects
            // the raw body.
            if (contentType.indexOf("application/json") >= 0) {
                // The data string is sent unchanged with no media type attached to the body; any
                // content-type comes only from the caller's header.
                body = RequestBody.create(null, strData);
                builder.addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36")
                        .url(url);
            } else {
                // Every other content-type, including an empty one, sends the top-level data
                // fields URL-form-encoded.
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> paramEntry : reqParams.entrySet()) {
                    formBuilder.add(paramEntry.getKey(), paramEntry.getValue());
                }
                builder.url(url);
                body = formBuilder.build();
            }
            // The caller's method string is used as given, so PUT, DELETE and similar methods
            // share this body-building logic.
            builder.method(method, body);
        }

        Request request = builder.build();
        HttpUtils.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final JSONObject result = new JSONObject();
                    result.put("statusCode", response.code());
                    // The whole body is read into a string on OkHttp's worker thread before the
                    // result is posted.
                    result.put("data", response.body().string());
                    JSONObject resHeader = new JSONObject();
                    Headers headers = response.headers();
                    int size = headers.size();
                    for (int i = 0; i < size; i++) {
                        // A JSONObject keeps one value per key, so a header repeated in the
                        // response, such as several Set-Cookie lines, keeps only its last value.
                        resHeader.put(headers.name(i), headers.value(i));
                    }
                    result.put("header", resHeader);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                } catch (JSONException e) {
                    // Both the log and the fallback run on the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FinAppTrace.logErrorWithTag("InnerApi", "request assemble result exception!");
                            callback.onStart();
                        }
                    });
                }
            }
        });
    }

    @Override
    public String[] getApis() {
        return new String[]{"request"};
    }
}
