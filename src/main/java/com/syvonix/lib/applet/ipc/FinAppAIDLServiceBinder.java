/*
 * Server side of IFinAppAidlServer, called by applet processes across process boundaries. Most
 * methods look up an optional feature module (OCR, sharing, applets, wallet, forwarding) through
 * ARouter on every call. When the module is absent, the method returns null, does nothing, or
 * calls notifyComplete on the caller's IApiCallback so the caller is not left waiting. When the
 * module is present, it receives either the hosting service or the front applet page from
 * FinAppAIDLRouter, plus an adapter class that turns its outcome into notifyResult, notifyCancel
 * or notifyComplete. Process bookkeeping goes to FinAppProcessManager, favourites go to
 * FavoriteAppletRepositoryImpl, and listener registration goes back to the owning
 * FinAppAIDLService.
 */
package com.syvonix.lib.applet.ipc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.finoappletapi.AppletListener;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.model.forward.ForwardContent;
import com.syvonix.finochat.services.IForwardManager;
import com.syvonix.finochat.share.api.ShareApi;
import com.syvonix.finoocr.finoocrapi.OCRParams;
import com.syvonix.finoocr.finoocrapi.OCRService;
import com.syvonix.finowalletapi.WalletService;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.favorite.store.FavoriteAppletRepositoryImpl;
import com.syvonix.lib.applet.service.contract.AppletRepository;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.json.JSONObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 内部AIDL服务的Binder实现
 */
public final class FinAppAIDLServiceBinder extends IFinAppAidlServer.Stub {

    /**
     * Kotlin property metadata for the lazy Gson delegate. getGson looks up entry 0 before it
     * reads the Lazy.
     */
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppAIDLServiceBinder.class), "gSon", "getGSon()Lcom/google/gson/Gson;"))};
    public static final Companion Companion = new Companion(null);
    @NotNull private final FinAppAIDLService service;
    /**
     * Kotlin's lazy() uses synchronized initialization by default, so binder threads calling
     * startApplet at the same time share one Gson built on first use.
     */
    private final Lazy gsonLazy;

    private final Gson getGson() {
        Lazy lazy = this.gsonLazy;
        KProperty kProperty = $$delegatedProperties[0];
        // After the first call this returns the same Gson instance every time.
        return (Gson) lazy.getValue();
    }

    public FinAppAIDLServiceBinder(@NotNull FinAppAIDLService finAppAIDLService) {
        Intrinsics.checkParameterIsNotNull(finAppAIDLService, "service");
        this.service = finAppAIDLService;
        this.gsonLazy = LazyKt.lazy(GsonFactory.INSTANCE);
    }

    @Override
    @Nullable
    public Intent getOcrIntent() {
        // ARouter yields null when no OCR module is registered, and the caller then receives a
        // null Intent.
        OCRService ocrService = ARouter.getInstance().navigation(OCRService.class);
        if (ocrService != null) {
            // init runs before newIntent on every call, and the service is the Context for both.
            ocrService.init(this.service);
            return ocrService.newIntent(this.service);
        }
        return null;
    }

    @Override
    public void shareImageWithType(@NotNull Bitmap bitmap, int type, @NotNull IApiCallback callback) {
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        ShareApi shareApi = ARouter.getInstance().navigation(ShareApi.class);
        if (shareApi == null) {
            // Without a share module, the caller gets notifyComplete at once instead of a result.
            callback.notifyComplete();
        } else {
            // ShareIntCallback turns the module's numeric success value into a string result and
            // turns errors into notifyCancel.
            shareApi.shareImageWithCallback(this.service, bitmap, type, new ShareIntCallback(callback));
        }
    }

    @Override
    public void shareImage(@NotNull Bitmap bitmap, @NotNull IApiCallback callback) {
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        ShareApi shareApi = ARouter.getInstance().navigation(ShareApi.class);
        if (shareApi == null) {
            callback.notifyComplete();
        } else {
            // Here the module reports a string through ShareStringCallback, which forwards it as
            // the result.
            shareApi.shareImageWithUrl(this.service, bitmap, new ShareStringCallback(callback));
        }
    }

    @Override
    public void addProcess(@NotNull AppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        // The four AppProcess fields are passed separately. updateProcess sends the same four,
        // while removeProcess sends only the activity name.
        FinAppProcessManager.INSTANCE.addProcess(finAppProcess.getProcessId(), finAppProcess.getAppId(),
                finAppProcess.getAppType(), finAppProcess.getActivityName());
    }

    @Override
    public void startOcr(@NotNull IApiCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        OCRService ocrService = ARouter.getInstance().navigation(OCRService.class);
        if (ocrService == null) {
            callback.notifyComplete();
            return;
        }
        // The caller's callback is wrapped in OcrResultCallback and handed to the OCR module, with
        // the service as the Context.
        ocrService.start(this.service, new OcrResultCallback(callback));
    }

    @Override
    public void registerCallback(@NotNull FinAppCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Adds the listener to the service's RemoteCallbackList, so later notify broadcasts reach
        // it.
        this.service.registerCallback(callback);
    }

    @Override
    @SuppressLint("CheckResult")
    public void addMyApplet(@NotNull String appId, @NotNull IApiCallback callback) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        FinAppClient finAppClient = FinAppClient.INSTANCE;
        // The repository call runs on the io scheduler and its outcome is observed on the main
        // thread, so AddAppletCallback or AddAppletErrorHandler runs there. The returned
        // Disposable is not kept, which is why CheckResult is suppressed.
        FavoriteAppletRepositoryImpl.INSTANCE.deleteApplet(appId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new AddAppletCallback(callback), new AddAppletErrorHandler(callback));
    }

    @Override
    public void startApplet(@NotNull String appId, @Nullable String startParams) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        // A null startParams opens the applet with an empty map. Otherwise the JSON object is
        // parsed into string pairs; for example, {"page":"home"} gives page=home. Malformed JSON
        // makes Gson throw before any applet opens.
        FinAppClient.INSTANCE.getAppletEnv()
                .openAppletWithParams(this.service, appId, startParams == null ? new java.util.HashMap<String, String>() : (Map<String, String>) getGson().fromJson(startParams, new com.google.gson.reflect.TypeToken<Map<String, String>>() {}.getType()));
    }

    @Override
    public void shareMiniProgram(@NotNull String scene, @NotNull String title, @NotNull String description, @NotNull Bitmap bitmap,
            @NotNull String userName, @NotNull String envVersion, @NotNull String path, @NotNull String webPageUrl,
            boolean z, @NotNull IApiCallback callback) {
        Intrinsics.checkParameterIsNotNull(scene, "scene");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Intrinsics.checkParameterIsNotNull(userName, "userName");
        Intrinsics.checkParameterIsNotNull(envVersion, "envVersion");
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(webPageUrl, "webPageUrl");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        ShareApi shareApi = ARouter.getInstance().navigation(ShareApi.class);
        if (shareApi == null) {
            callback.notifyComplete();
        } else {
            // The strings, bitmap and flag z go to the module unchanged. On success the caller
            // receives String.valueOf(result), so a null result arrives as the text "null". On
            // error the caller gets notifyComplete.
            shareApi.shareWebPageToWechatWithCallback(this.service, scene, title, description, bitmap, userName, envVersion, path, webPageUrl, z,
                    new ShareStringResultCallback(callback));
        }
    }

    @Override
    public void shareApplet(@NotNull String originId, @NotNull String envVersion, @NotNull List<String> shareList,
            @NotNull String title, @NotNull String description, @NotNull String path, @NotNull Bitmap bitmap,
            @NotNull IApiCallback callback) {
        Intrinsics.checkParameterIsNotNull(originId, "originId");
        Intrinsics.checkParameterIsNotNull(envVersion, "envVersion");
        Intrinsics.checkParameterIsNotNull(shareList, "shareList");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        ShareApi shareApi = ARouter.getInstance().navigation(ShareApi.class);
        if (shareApi == null) {
            callback.notifyComplete();
        } else {
            // ShareObjectCallback maps success to String.valueOf(result) and errors to
            // notifyCancel, whereas shareMiniProgram completes on error.
            shareApi.shareRoomWithCallback(this.service, originId, envVersion, shareList, title, description, path, bitmap,
                    new ShareObjectCallback(callback));
        }
    }

    @Override
    public boolean isMyApplet(@NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        FinAppClient finAppClient = FinAppClient.INSTANCE;
        // Answers synchronously on the calling binder thread, unlike addMyApplet and
        // removeMyApplet, which report through callbacks.
        return FavoriteAppletRepositoryImpl.INSTANCE.isInstalled(appId);
    }

    @Override
    @Nullable
    public Map<String, String> getUserInfo() {
        AppletService appletService = ARouter.getInstance().navigation(AppletService.class);
        if (appletService == null) {
            FinAppConfig finAppConfig = FinAppClient.INSTANCE.getFinAppConfig();
            // Without the applet module, the map is built from FinAppConfig. userId and nickName
            // both take getUserId(), jwt takes the authorization, accessToken takes the access
            // token, and avatarUrl is empty. The map produced by mapOf is read-only.
            return MapsKt.mapOf(TuplesKt.to("userId", finAppConfig.getUserId()), TuplesKt.to("nickName", finAppConfig.getUserId()),
                    TuplesKt.to("jwt", finAppConfig.getAuthorization()), TuplesKt.to("accessToken", finAppConfig.getAccessToken()),
                    TuplesKt.to("avatarUrl", ""));
        }
        // When the module is present, its settings map is returned instead.
        return appletService.getSettings();
    }

    @Override
    public void updateProcess(@NotNull AppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        FinAppProcessManager.INSTANCE.updateProcess(finAppProcess.getProcessId(), finAppProcess.getAppId(),
                finAppProcess.getAppType(), finAppProcess.getActivityName());
    }

    @Override
    public void requestAppletData(@NotNull IApiCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        AppletService appletService = ARouter.getInstance().navigation(AppletService.class);
        // The location permission is asked from the applet page in front.
        android.app.Activity page = FinAppAIDLRouter.instance.getTopPage();
        // Both the module and a front page are required. If either is missing, the caller is
        // completed at once with no data.
        if (appletService == null || page == null) {
            callback.notifyComplete();
        } else {
            // AppletResultCallback passes the result JSON on as text, or calls notifyComplete on
            // failure.
            appletService.startApplet(page, new AppletResultCallback(callback));
        }
    }

    @Override
    public void unregisterCallback(@NotNull FinAppCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.service.unregisterCallback(callback);
    }

    @Override
    public void openRoom(@NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        AppletService appletService = ARouter.getInstance().navigation(AppletService.class);
        if (appletService != null) {
            // There is no callback here, so if the module is absent the call silently does
            // nothing.
            appletService.openApplet(this.service, roomId);
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void removeMyApplet(@NotNull String appId, @NotNull IApiCallback callback) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        FinAppClient finAppClient = FinAppClient.INSTANCE;
        // Uses the same threading as addMyApplet: repository work on io and outcomes on the main
        // thread. Success sends a null result; errors are logged and then completed.
        FavoriteAppletRepositoryImpl.INSTANCE.updateApplet(appId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new RemoveAppletCallback(callback), new RemoveAppletErrorHandler(callback));
    }

    @Override
    public void openFile(@NotNull String localPath, @NotNull String fileType) {
        Intrinsics.checkParameterIsNotNull(localPath, "localPath");
        Intrinsics.checkParameterIsNotNull(fileType, "fileType");
        AppletService appletService = ARouter.getInstance().navigation(AppletService.class);
        // The preview opens over the applet page in front (a service cannot start it in a task).
        android.app.Activity page = FinAppAIDLRouter.instance.getTopPage();
        if (appletService != null && page != null) {
            appletService.openAppletWithPath(page, localPath, fileType);
        }
    }

    @Override
    @Nullable
    public String getAppletServiceData() {
        AppletService appletService = ARouter.getInstance().navigation(AppletService.class);
        // Returns null when the applet module is absent, otherwise its SDK version string.
        return appletService != null ? appletService.getSdkVersion() : null;
    }

    @Override
    public void removeProcess(@NotNull AppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        // The activity name alone identifies the process to remove.
        FinAppProcessManager.INSTANCE.removeProcess(finAppProcess.getActivityName());
    }

    @Override
    public void openSelector(@Nullable String str) {
        // Forwards the applet message from the applet page in front, where the picker opens.
        IForwardManager forwardManager = ARouter.getInstance().navigation(IForwardManager.class);
        android.app.Activity page = FinAppAIDLRouter.instance.getTopPage();
        if (forwardManager != null && page != null) {
            forwardManager.forward(page, new ForwardContent(str, ""));
        }
    }

    @Override
    public void openWallet() {
        WalletService walletService = ARouter.getInstance().navigation(WalletService.class);
        if (walletService != null) {
            // The user fields follow whichever source getUserInfo chose: the applet module's
            // settings or the map built from FinAppConfig.
            Map<String, String> user = getUserInfo();
            walletService.openWallet(this.service, user.get("userId"), user.get("nickName"), user.get("avatarUrl"));
        }
    }

    @NotNull public final FinAppAIDLService getService() {
        return this.service;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Adapter for share results reported as numbers. A success value of 3 reaches the caller as
     * "3", and an error becomes notifyCancel.
     */
    public static final class ShareIntCallback implements ShareApi.ShareCallback {
        final IApiCallback callback;

        ShareIntCallback(IApiCallback iApiCallback) {
            this.callback = iApiCallback;
        }

        @Override
        public void onError() throws RemoteException {
            this.callback.notifyCancel();
        }

        public void onShareIntResult(int i) {
            IApiCallback iApiCallback = this.callback;
            String valueOf = String.valueOf(i);
            iApiCallback.notifyResult(valueOf);
        }

        @Override
        public void onSuccess(Object obj) {
            // The success value must be a Number; any other type throws ClassCastException here.
            onShareIntResult(((Number) obj).intValue());
        }
    }

    /**
     * Initializer for the lazy Gson. Each invoke builds a new default Gson, but the Lazy calls it
     * only once.
     */
    static final class GsonFactory extends Lambda<Gson> implements Function0<Gson> {
        public static final GsonFactory INSTANCE = new GsonFactory();

        @Override
        public Gson invoke() {
            return createGson();
        }

        GsonFactory() {
            super(0);

        }

        @NotNull
        public final Gson createGson() {
            return new Gson();
        }
    }

    /**
     * Passes the success value through String.valueOf and ends the call with notifyComplete on
     * error.
     */
    public static final class ShareStringResultCallback implements ShareApi.ShareCallback<Object> {
        final IApiCallback $callback;

        ShareStringResultCallback(IApiCallback iApiCallback) {
            this.$callback = iApiCallback;
        }

        @Override
        public void onError() {
            this.$callback.notifyComplete();
        }

        @Override
        public void onSuccess(@Nullable Object obj) {
            this.$callback.notifyResult(String.valueOf(obj));
        }
    }

    public static final class ShareObjectCallback implements ShareApi.ShareCallback<Object> {
        final IApiCallback $callback;

        @Override
        public void onError() throws RemoteException {
            this.$callback.notifyCancel();
        }

        @Override
        public void onSuccess(@Nullable Object obj) {
            this.$callback.notifyResult(String.valueOf(obj));
        }

        ShareObjectCallback(IApiCallback iApiCallback) {
            this.$callback = iApiCallback;
        }
    }

    /**
     * Function form of a share callback. The module calls invoke with the result string, which
     * must be non-null or checkParameterIsNotNull throws.
     */
    static final class ShareStringCallback extends Lambda<Unit> implements Function1<String, Unit> {
        final IApiCallback $callback;

        ShareStringCallback(IApiCallback iApiCallback) {
            super(1);
            this.$callback = iApiCallback;
        }

        @Override
        public Unit invoke(String str) {
            onShareStringResult(str);
            return Unit.INSTANCE;
        }

        public final void onShareStringResult(@NotNull String str) {
            Intrinsics.checkParameterIsNotNull(str, "result");
            this.$callback.notifyResult(str);
        }
    }

    // No listener methods are overridden here.
    public static final class OcrResultCallback implements OCRParams {
        /**
         * Holds the caller's callback for the OCR module that startOcr hands it to.
         */
        final IApiCallback $callback;

        OcrResultCallback(IApiCallback iApiCallback) {
            this.$callback = iApiCallback;
        }
    }

    public static final class AppletResultCallback implements AppletListener {
        final IApiCallback $callback;

        AppletResultCallback(IApiCallback iApiCallback) {
            this.$callback = iApiCallback;
        }

        @Override
        public void onFailure() {
            this.$callback.notifyComplete();
        }

        @Override
        public void onSuccess(@NotNull JSONObject jSONObject) {
            Intrinsics.checkParameterIsNotNull(jSONObject, "result");
            // The JSON is sent as its toString text; for example, {"a":1} arrives as that string.
            this.$callback.notifyResult(jSONObject.toString());
        }
    }

    static final class AddAppletCallback implements Action {
        final IApiCallback $callback;

        @Override
        public final void run() {
            // A completed repository call reports success as a null result string, so the caller
            // receives no payload.
            this.$callback.notifyResult((String) null);
        }

        AddAppletCallback(IApiCallback iApiCallback) {
            this.$callback = iApiCallback;
        }
    }

    static final class AddAppletErrorHandler<T> implements Consumer<Throwable> {
        final IApiCallback $callback;

        AddAppletErrorHandler(IApiCallback iApiCallback) {
            this.$callback = iApiCallback;
        }

        @Override
        public void accept(Throwable th) {
            Intrinsics.checkExpressionValueIsNotNull(th, "it");
            // The error only goes to the log. The caller learns of the failure through
            // notifyComplete, not through an error message.
            Log.e("FinAppAIDLServiceBinder", "addMyApplet : " + th.getLocalizedMessage());
            this.$callback.notifyComplete();
        }
    }

    static final class RemoveAppletCallback implements Action {
        final IApiCallback $callback;

        @Override
        public final void run() {
            // Like AddAppletCallback, this signals success with a null result string.
            this.$callback.notifyResult((String) null);
        }

        RemoveAppletCallback(IApiCallback iApiCallback) {
            this.$callback = iApiCallback;
        }
    }

    static final class RemoveAppletErrorHandler<T> implements Consumer<Throwable> {
        final IApiCallback $callback;

        RemoveAppletErrorHandler(IApiCallback iApiCallback) {
            this.$callback = iApiCallback;
        }

        @Override
        public void accept(Throwable th) {
            Intrinsics.checkExpressionValueIsNotNull(th, "it");
            // The log tag and prefix tell removal failures apart from add failures; the caller is
            // then completed without a result.
            Log.e("FinAppAIDLServiceBinder", "removeMyApplet : " + th.getLocalizedMessage());
            this.$callback.notifyComplete();
        }
    }
}
