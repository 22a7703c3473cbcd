package com.syvonix.lib.applet.api.network;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.ApiHandler;
import com.syvonix.lib.applet.api.ServiceBridge;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.PluginCallback;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.HttpUtils;
import com.syvonix.lib.applet.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFileHandler extends ApiHandler {

    /**
     * Source of the file manager whose cache directory receives downloaded files; set once by the
     * constructor.
     */
    private ServiceBridge apiContext;

    public DownloadFileHandler(Context context, ServiceBridge apiContext) {
        super(context);
        this.apiContext = apiContext;
    }

    @Override
    public void invoke(String apiName, JSONObject data, final PluginCallback callback) {
        String reqUrl = data.optString("url");
        JSONObject header = data.optJSONObject("header");

        // Resolved before the request is sent and captured by the callback, so the file lands in
        // the directory that was current when the call was made.
        final String dir = apiContext.getFileManager().getCacheDir(getContext());

        // Both values must be non-empty; otherwise the call ends at once with callback.onStart()
        // and no request is made.
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(reqUrl)) {
            // The header object is flattened by HttpUtils.toMap and becomes the request's complete
            // header set.
            Headers reqHeaders = Headers.of(HttpUtils.toMap(header));

            Request request = new Request.Builder()
                    .headers(reqHeaders)
                    .url(reqUrl)
                    .build();
            HttpUtils.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Posted to the handler so the callback runs on the handler's thread rather
                    // than on OkHttp's worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;

                    File tmpFile = null;
                    try {
                        // Uses the url of the request that produced this response, which after
                        // redirects OkHttp followed can differ from reqUrl.
                        String path = response.request().url().encodedPath();

                        // The result of getExtension is appended directly after the millisecond
                        // timestamp.
                        String tmpName = "tmp_" + System.currentTimeMillis() + FileUtils.getExtension(path);
                        tmpFile = new File(dir, tmpName);
                        inputStream = response.body().byteStream();
                        outputStream = new FileOutputStream(tmpFile);
                        // Copies in 4096-byte chunks until read returns -1; a zero-length read
                        // keeps the loop going rather than ending it.
                        byte[] bytes = new byte[4096];
                        int c;
                        while ((c = inputStream.read(bytes)) >= 0) {
                            outputStream.write(bytes, 0, c);
                        }
                        outputStream.flush();
                    } catch (IOException e) {
                        // Clearing tmpFile sends any read or write error into the onStart branch
                        // below.
                        tmpFile = null;
                    } finally {
                        // Runs on every path, so both streams are closed whether or not the copy
                        // finished.
                        StreamUtils.closeQuietly(inputStream, outputStream);
                    }
                    // Any HTTP status counts as a completed download, so a 404 response body is
                    // still saved and reported with statusCode 404.
                    final int statusCode = response.code();
                    final String resultPath = tmpFile == null ? null : "finfile://" + tmpFile.getName();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // resultPath is empty exactly when writing failed, so this check picks
                            // between the result and the onStart fallback.
                            if (!TextUtils.isEmpty(resultPath)) {
                                JSONObject result = new JSONObject();
                                try {
                                    result.put("statusCode", statusCode);
                                    result.put("tempFilePath", resultPath);
                                    callback.onResult(result);
                                    // The return skips the fallback; reaching the end of run means
                                    // either the write failed or the JSON could not be built.
                                    return;
                                } catch (JSONException e1) {
                                    FinAppTrace.logErrorWithTag("InnerApi", "downloadFile assemble result exception!");
                                }

                            }
                            callback.onStart();
                        }
                    });
                }
            });
        } else {
            callback.onStart();
        }


    }

    @Override
    public String[] getApis() {
        // The single api name this handler answers to; invoke does not look at apiName.
        return new String[]{"downloadFile"};
    }
}
