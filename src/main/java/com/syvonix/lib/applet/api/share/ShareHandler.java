/*
 * Routes two applet share events to a host service reached over AIDL through the ServiceBridge.
 * shareAppMessage builds a nested forward message with an info block about the running applet and
 * passes it to openSelector. When the image is not an http(s) URL, it first turns the image into a
 * bitmap and uploads it. shareToWechat loads a bitmap and passes it, with the scene, to the host's
 * mini-program or image share. Images go through loadBitmap, which falls back to the current
 * page's default bitmap, and outcomes reach the caller's PluginCallback as onResult, onStart or
 * onFinish.
 */
package com.syvonix.lib.applet.api.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.api.ApiHandler;
import com.syvonix.lib.applet.api.ServiceBridge;
import com.syvonix.lib.applet.interfaces.PluginCallback;
import com.syvonix.lib.applet.interfaces.ResultCallback;
import com.syvonix.lib.applet.client.AppletLaunchInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.ipc.IApiCallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.page.Page;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.jetbrains.anko.ToastsKt;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class ShareHandler extends ApiHandler {

    private static final String TAG = "f";
    /**
     * Supplies the AIDL server connection and the app config whose store and source paths
     * loadBitmap resolves local images against.
     */
    private ServiceBridge bridge;
    /**
     * Both share paths cast this to FinAppHomeActivity, so the handler only works when constructed
     * with that activity.
     */
    private Context context;

    public ShareHandler(Context context, ServiceBridge bridge) {
        super(context);
        this.context = context;
        this.bridge = bridge;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleEvent(final String event, final JSONObject param, final PluginCallback callback) {
        if ("shareAppMessage".equals(event)) {
            shareAppMessage(event, param, callback);
        } else if ("shareToWechat".equals(event)) {
            shareToWechat(event, param, callback);
        }
    }

    private void shareAppMessage(String event, JSONObject param, PluginCallback callback) {
        FinAppTrace.logDebug(TAG, String.format("invoke event:%s", event));
        // Missing or empty parameters end the call through onStart before anything is built.
        if (param == null || param.length() == 0) {
            callback.onStart();
            return;
        }
        // getAppInfo supplies the applet description, icon and id that fill the message; without
        // it the call ends through onStart.
        AppletLaunchInfo launchInfo = ((FinAppHomeActivity) context).getAppInfo();
        if (launchInfo == null) {
            callback.onStart();
            return;
        }
        // With isCheck set, the call replies onFinish and shares nothing.
        boolean isCheck = param.optBoolean("isCheck");
        if (isCheck) {
            callback.onFinish();
            return;
        }

        String imageUrl = param.optString("imageUrl");
        String title = param.optString("title");
        // The caller's title replaces the applet description only in appDescription; body and
        // appTitle always use the applet description. Example: title "" gives appDescription =
        // launchInfo.getAppDescription().
        String description = TextUtils.isEmpty(title) ? launchInfo.getAppDescription() : title;

        // The message has the shape forward {content {msgtype, body, info {...}}}; the upload path
        // below captures these objects and fills info only after the host returns a thumbnail id.
        JsonObject forward = new JsonObject();
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "fc.applet");
        content.addProperty("body", launchInfo.getAppDescription());
        JsonObject info = new JsonObject();
        info.addProperty("appTitle", launchInfo.getAppDescription());
        info.addProperty("appAvatar", launchInfo.getAppIcon());
        info.addProperty("appDescription", description);
        info.addProperty("appId", launchInfo.getAppId());
        info.addProperty("userId", FinAppClient.INSTANCE.getFinAppConfig().getUserId());

        if (URLUtil.isHttpUrl(imageUrl) || URLUtil.isHttpsUrl(imageUrl)) {
            info.addProperty("appThumbnail", imageUrl);
            JsonObject appStartParams = new JsonObject();
            String ppath = param.optString("path");
            // pageURL always gets one leading slash: "pages/index" becomes "/pages/index",
            // "/pages/index" is kept, and an absent path gives "/".
            appStartParams.addProperty("pageURL", ppath.startsWith("/") ? ppath : "/" + ppath);
            info.add("appStartParams", appStartParams);
            // appInfo is re-parsed from its string form into a Gson JsonObject; when the key is
            // absent an empty object is sent.
            Object appInfo = param.opt("appInfo");
            if (appInfo == null) {
                info.add("appInfo", new JsonObject());
            } else {
                info.add("appInfo", new Gson().fromJson(appInfo.toString(), JsonObject.class));
            }
            content.add("info", info);
            forward.add("content", content);
            // openSelector receives the serialized forward JSON; a normal return reports
            // onResult(null), and a RuntimeException reports onStart.
            bridge.invokeAidlServer("forwardMessage", new Function1() {
                @Override
                public Object invoke(Object o) {
                    IFinAppAidlServer mService = (IFinAppAidlServer) o;
                    try {
                        mService.openSelector(forward.toString());
                        callback.onResult(null);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        callback.onStart();
                    }
                    return null;
                }
            });
        } else {
            FinAppHomeActivity activity = (FinAppHomeActivity) context;
            loadBitmap(activity, activity.getCurrentPage(), imageUrl, new ResultCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    uploadThumbnail(bitmap);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    // The failure toast and onStart are posted to the UI thread because showing a
                    // toast needs the main thread.
                    activity.runOnUiThread(() -> {
                        ToastsKt.toast(activity, "获取图片信息失败");
                        callback.onStart();
                    });
                }

                private void uploadThumbnail(final Bitmap bitmap) {
                    bridge.invokeAidlServer("uploadImage", new Function1() {
                        @Override
                        public Object invoke(Object o) {
                            IFinAppAidlServer mService = (IFinAppAidlServer) o;
                            try {
                                // The host uploads the bitmap and returns an id in notifyResult,
                                // which finishes the same info and forward build as the http
                                // branch. notifyComplete and notifyCancel are empty, so the
                                // callback gets no reply on those outcomes.
                                mService.shareImage(bitmap, new IApiCallback.ApiCallbackStub() {
                                    @Override
                                    public void notifyComplete() {
                                    }

                                    @Override
                                    public void notifyResult(String mediaId) {
                                        // The id returned by the upload takes the place the http
                                        // URL has in the other branch.
                                        info.addProperty("appThumbnail", mediaId);
                                        JsonObject appStartParams = new JsonObject();
                                        String ppath = param.optString("path");
                                        appStartParams.addProperty("pageURL", ppath.startsWith("/") ? ppath : "/" + ppath);
                                        info.add("appStartParams", appStartParams);
                                        Object appInfo = param.opt("appInfo");
                                        if (appInfo == null) {
                                            info.add("appInfo", new JsonObject());
                                        } else {
                                            info.add("appInfo", new Gson().fromJson(appInfo.toString(), JsonObject.class));
                                        }
                                        content.add("info", info);
                                        forward.add("content", content);
                                        bridge.invokeAidlServer("forwardMessage", new Function1() {
                                            @Override
                                            public Object invoke(Object o) {
                                                IFinAppAidlServer mService = (IFinAppAidlServer) o;
                                                try {
                                                    mService.openSelector(forward.toString());
                                                    callback.onResult(null);
                                                } catch (RuntimeException e) {
                                                    e.printStackTrace();
                                                    callback.onStart();
                                                }
                                                return null;
                                            }
                                        });
                                    }

                                    @Override
                                    public void notifyCancel() {
                                    }
                                });
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                callback.onStart();
                            }
                            return null;
                        }
                    });
                }
            });
        }
    }

    /**
     * Only mediaType MINIPROGRAM and IMAGE trigger a share; any other value returns without
     * answering the callback.
     */
    private void shareToWechat(String event, JSONObject param, PluginCallback callback) {
        FinAppTrace.logDebug(TAG, String.format("invoke event:%s", event));

        FinAppHomeActivity activity = (FinAppHomeActivity) context;
        Page page = activity.getCurrentPage();

        String scene = param.optString("scene");
        String title = param.optString("title");
        String desc = param.optString("desc");
        String thumbUrl = param.optString("thumbUrl");
        String mediaType = param.optString("mediaType");
        JSONObject mediaObject = param.optJSONObject("mediaObject");

        // MINIPROGRAM takes its image from top-level thumbUrl, while IMAGE takes it from
        // mediaObject.imageUrl.
        if ("MINIPROGRAM".equals(mediaType)) {
            String userName = mediaObject.optString("userName");
            String path = mediaObject.optString("path");
            String webpageUrl = mediaObject.optString("webpageUrl");
            boolean withShareTicket = mediaObject.optBoolean("withShareTicket");
            String envVersion = mediaObject.optString("envVersion");

            shareMiniProgram(activity, page, scene, title, desc, thumbUrl, userName, envVersion, path, webpageUrl,
                    withShareTicket, callback);
        } else if ("IMAGE".equals(mediaType)) {
            String imageUrl = mediaObject.optString("imageUrl");
            shareImage(activity, page, imageUrl, scene, callback);
        }
    }

    /**
     * Loads the bitmap, then hops to the UI thread before shareBitmap, because shareBitmap may
     * show a toast.
     */
    private void shareImage(final Activity activity, Page page, String imageUrl,
                            final String scene, final PluginCallback callback) {
        loadBitmap(activity, page, imageUrl, new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                postBitmap(bitmap);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                activity.runOnUiThread(() -> toastFailure(activity, callback));
            }

            private void postBitmap(Bitmap bitmap) {
                activity.runOnUiThread(() -> shareBitmap(bitmap, activity, callback, scene));
            }
        });
    }

    /**
     * A null bitmap ends with a failure toast and onStart. Otherwise the bitmap goes to the host's
     * shareImageWithType, whose callbacks are mapped onto the PluginCallback.
     */
    private void shareBitmap(Bitmap bitmap, Activity activity, final PluginCallback callback,
                             String scene) {
        if (bitmap == null) {
            ToastsKt.toast(activity, "获取图片信息失败");
            callback.onStart();
        } else {
            bridge.invokeAidlServer("", new Function1() {
                @Override
                public Object invoke(Object o) {
                    final IFinAppAidlServer mService = (IFinAppAidlServer) o;
                    try {
                        // TIMELINE 朋友圈
                        boolean share = "TIMELINE".equals(scene);
                        // A scene of exactly "TIMELINE" selects type 1; any other scene, including
                        // empty, selects 0.
                        mService.shareImageWithType(bitmap, share ? 1 : 0, new IApiCallback.ApiCallbackStub() {
                            @Override
                            public void notifyComplete() {
                                // Completion from the host is reported through onStart, and
                                // cancellation through onFinish.
                                callback.onStart();
                            }

                            @Override
                            public void notifyResult(String data) {
                                try {
                                    JSONObject object = new JSONObject();
                                    // The host's result string is parsed as an integer and
                                    // wrapped, e.g. "0" becomes {"code":0}.
                                    object.put("code", Integer.parseInt(data));
                                    callback.onResult(object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onStart();
                                }
                            }

                            @Override
                            public void notifyCancel() {
                                callback.onFinish();
                            }
                        });
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        callback.onStart();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Same flow as shareImage, but the bitmap is the mini-program thumbnail and all mini-program
     * fields are carried through to shareMiniProgramContent on the UI thread.
     */
    private void shareMiniProgram(final FinAppHomeActivity activity, Page page, final String scene, final String title,
                                  final String desc, String thumbUrl, final String userName, final String envVersion,
                                  final String path, final String webpageUrl, final boolean withShareTicket,
                                  final PluginCallback callback) {
        loadBitmap(activity, page, thumbUrl, new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                postBitmap(bitmap);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                activity.runOnUiThread(() -> {
                    ToastsKt.toast(activity, "获取小程序图片信息失败");
                    callback.onStart();
                });
            }

            private void postBitmap(final Bitmap bitmap) {
                activity.runOnUiThread(() -> shareMiniProgramContent(bitmap, activity, callback, scene, title, desc, userName, envVersion, path, webpageUrl, withShareTicket));
            }
        });
    }

    /**
     * With a bitmap present, every field is passed unchanged to the host's shareMiniProgram. The
     * host's result text is parsed as a JSON object and passed through whole; text that does not
     * parse ends through onStart.
     */
    private void shareMiniProgramContent(Bitmap bitmap, FinAppHomeActivity activity, final PluginCallback callback,
                                         final String scene, final String title, final String desc, final String userName, final String envVersion,
                                         final String path, final String webpageUrl, final boolean withShareTicket) {
        if (bitmap == null) {
            ToastsKt.toast(activity, "获取小程序图片信息失败");
            callback.onStart();
        } else {
            bridge.invokeAidlServer("shareMiniProgramToWeChat", new Function1() {
                @Override
                public Object invoke(Object o) {
                    final IFinAppAidlServer mService = (IFinAppAidlServer) o;
                    try {
                        mService.shareMiniProgram(scene, title, desc, bitmap, userName, envVersion, path, webpageUrl,
                                withShareTicket, new IApiCallback.ApiCallbackStub() {
                                    @Override
                                    public void notifyComplete() {
                                        callback.onStart();
                                    }

                                    @Override
                                    public void notifyResult(String data) {
                                        try {
                                            JSONObject object = new JSONObject(data);
                                            callback.onResult(object);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            callback.onStart();
                                        }
                                    }

                                    @Override
                                    public void notifyCancel() {
                                        callback.onFinish();
                                    }
                                });
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        callback.onStart();
                    }
                    return null;
                }
            });
        }
    }

    // Loads the image from an http(s) URL, a finfile:// path or a relative path;
    // falls back to the page's default bitmap.
    private void loadBitmap(final Activity activity, final Page page, final String imageUrl, final ResultCallback<Bitmap> callback) {
        // An empty URL returns the page default bitmap synchronously, without any loading.
        if (TextUtils.isEmpty(imageUrl)) {
            callback.onSuccess(page.getDefaultBitmap());
        } else {
            if (URLUtil.isHttpUrl(imageUrl) || URLUtil.isHttpsUrl(imageUrl)) {
                // Glide loads asynchronously, so onSuccess arrives later on Glide's callback. A
                // load failure also reports onSuccess, with the page default bitmap instead of an
                // error.
                Glide.with(activity).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        Bitmap res = bitmap == null ? page.getDefaultBitmap() : bitmap;
                        callback.onSuccess(res);
                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        super.onLoadFailed(placeholder);
                        callback.onSuccess(page.getDefaultBitmap());
                    }
                });
            } else {
                Bitmap bitmap;
                if (imageUrl.startsWith("finfile://")) {
                    String storePath = StringsKt.removePrefix(imageUrl, "finfile://");
                    storePath = resolveInside(bridge.getAppConfig().getStorePath(activity), storePath);
                    // A null path (one that escapes the base directory) or a file that cannot be
                    // decoded both fall back to the page default bitmap.
                    bitmap = storePath == null ? null : BitmapFactory.decodeFile(storePath);
                    if (bitmap == null) {
                        bitmap = page.getDefaultBitmap();
                    }
                } else {
                    // 相对路径
                    String rPath = imageUrl.startsWith("/") ? imageUrl.substring(1) : imageUrl;
                    String savePath = resolveInside(bridge.getAppConfig().getSourcePath(activity), rPath);
                    bitmap = savePath == null ? null : BitmapFactory.decodeFile(savePath);
                    if (bitmap == null) {
                        bitmap = page.getDefaultBitmap();
                    }
                }
                // Both local branches reply synchronously on the calling thread.
                callback.onSuccess(bitmap);
            }
        }
    }

    /**
     * Joins base and relative path by plain concatenation, then canonicalizes both and returns the
     * joined path only if it equals the base or lies beneath it. Otherwise, or on IOException, it
     * returns null. Example: base "/data/app/" with "../x" canonicalizes to "/data/x", which is
     * outside, so the result is null. An empty base is compared as the current directory.
     */
    private static String resolveInside(String baseDir, String relativePath) {
        String fullPath = baseDir + relativePath;
        try {
            String base = new File(TextUtils.isEmpty(baseDir) ? "." : baseDir).getCanonicalPath();
            String target = new File(fullPath).getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/app2" from matching the base
            // "/data/app".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (target.equals(base) || target.startsWith(prefix)) {
                return fullPath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared failure reply for shareImage; callers run it on the UI thread because it shows a
     * toast.
     */
    private static void toastFailure(Activity activity, PluginCallback callback) {
        ToastsKt.toast(activity, "获取图片信息失败");
        callback.onStart();
    }

    @Override
    public String[] getEvents() {
        return new String[]{"shareAppMessage", "shareToWechat"};
    }
}
