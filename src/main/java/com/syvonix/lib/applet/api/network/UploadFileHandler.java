package com.syvonix.lib.applet.api.network;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.ApiHandler;
import com.syvonix.lib.applet.api.ServiceBridge;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.PluginCallback;
import com.syvonix.lib.applet.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileHandler extends ApiHandler {

    private ServiceBridge apiContext;

    public UploadFileHandler(Context context, ServiceBridge apiContext) {
        super(context);
        this.apiContext = apiContext;
    }

    @Override
    public void invoke(String apiName, JSONObject data, final PluginCallback callback) {
        final String reqUrl = data.optString("url");
        String filePath = data.optString("filePath");
        String fileName = data.optString("name");
        JSONObject header = data.optJSONObject("header");
        JSONObject formData = data.optJSONObject("formData");

        // All three are required: url for the target, filePath for the content and name as the
        // form field that carries the file.
        if (TextUtils.isEmpty(reqUrl) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            callback.onStart();
            return;
        }

        String dir = apiContext.getFileManager().getCacheDir(getContext());

        if (filePath.startsWith("finfile://")) {
            String relPath = filePath.substring("finfile://".length());
            File tmpFile = new File(dir, relPath);
            // Compares canonical paths, so .. segments and symbolic links are followed before the
            // check.
            if (!isInsideDir(new File(dir, ""), tmpFile)) {
                callback.onStart();
                return;
            }
            filePath = tmpFile.getAbsolutePath();
        } else if (filePath.startsWith("file:")) {
            // For example file:/sdcard/a.jpg becomes /sdcard/a.jpg; this path and any value
            // without a known prefix are used as plain filesystem paths with no containment check.
            filePath = filePath.substring("file:".length());
        }

        Map<String, String> reqParams = HttpUtils.toMap(formData);
        Headers reqHeaders = Headers.of(HttpUtils.toMap(header));

        File file = new File(filePath);

        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        // The part name is the caller's name, the filename is the last segment of the local path,
        // and the part always carries the image/jpeg media type.
        formBuilder.addFormDataPart(fileName, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        // formData fields follow the file as plain text parts.
        for (Map.Entry<String, String> paramEntry : reqParams.entrySet()) {
            formBuilder.addFormDataPart(paramEntry.getKey(), paramEntry.getValue());
        }


        Request request = new Request.Builder()
                .headers(reqHeaders)
                .url(reqUrl)
                .post(formBuilder.build())
                .build();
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
                    // Only status and body are returned; unlike the request call, response headers
                    // are not included.
                    result.put("data", response.body().string());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                } catch (JSONException e) {
                    // Logged on the worker thread, then the fallback is posted to the handler.
                    FinAppTrace.logErrorWithTag("InnerApi", "uploadFile assemble result exception!");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true only when file lies strictly below base after canonicalization, so base itself
     * does not qualify. The trailing separator keeps a sibling such as /cache2 from matching a
     * base of /cache. An IOException while resolving either path counts as outside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String[] getApis() {
        return new String[]{"uploadFile"};
    }
}
