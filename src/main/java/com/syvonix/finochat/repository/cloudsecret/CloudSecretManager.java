/*
 * Keeps a device-local cloud-key setting (an on/off flag and the password as entered) and keeps it
 * in step with a remote cloud key service and with the user's other devices. Room keys of the chat
 * session are exported, encrypted with that password and uploaded by uploadCloudSecret, or
 * downloaded and imported by downloadCloudSecret; both return Completables that start work on
 * subscription. openCloudSecret, changePassword and checkPassword first get the server's approval,
 * then store the password locally, then upload or download. Other devices learn of changes through
 * to-device events, which CloudSecretEventListener handles. setSession must run before any method
 * that calls getSession, and that method throws while the session is unset.
 */
package com.syvonix.finochat.repository.cloudsecret;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.api.CloudKeyApi;
import com.syvonix.finochat.api.CloudKeyApiFactory;
import com.syvonix.finochat.model.ChangePasswordReq;
import com.syvonix.finochat.model.CloudSecretState;
import com.syvonix.finochat.model.ErrorRsp;
import com.syvonix.finochat.model.UserPassword;
import com.syvonix.finochat.repository.ActivityTracker;
import com.syvonix.finochat.repository.DraftPreference;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.AppUtils;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.HashUtils;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.crypto.data.MXUsersDevicesMap;
import org.gallarel.androidsdk.listeners.IMXEventListener;
import org.gallarel.androidsdk.listeners.MXEventListener;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;

import retrofit2.HttpException;
import retrofit2.Response;

@SuppressLint("StaticFieldLeak")
public final class CloudSecretManager {

    /**
     * Persisted flag for whether the cloud key is on, under the preference key "isCloudSecretOn"
     * with default false; read and written only through the delegate at index 0.
     */
    private static final DraftPreference cloudSecretOnPref;
    /**
     * Persisted password under the key "cloudSecretPassword". It is used both to encrypt exported
     * keys and, once hashed, to identify the user to the server; a zero-length value means no
     * password is known on this device.
     */
    private static final DraftPreference cloudSecretPasswordPref;

    /**
     * Single shared instance; the nested helper classes call back into it instead of holding state
     * of their own.
     */
    public static final CloudSecretManager INSTANCE = new CloudSecretManager();

    /**
     * Registered on the session's data handler by setSession. It reacts to two to-device event
     * types and ignores every other event.
     */
    public final static class CloudSecretEventListener extends MXEventListener {

        @Override
        public void onToDeviceEvent(@NotNull Event event) {
            Intrinsics.checkParameterIsNotNull(event, "event");

            // A status event carries no state that is used here; the current flag is fetched again
            // from the server instead.
            if (Intrinsics.areEqual(event.type, "m.cloudkey.status")) {
                INSTANCE.refreshCloudSecretState();
            } else if (Intrinsics.areEqual(event.type, "m.cloudkey.passwordchange")) {
                // Each level of the payload may be missing. If any level is absent, userPwdHash
                // stays null and the event is ignored.
                JsonElement content = event.content;
                String userPwdHash = null;
                if (content != null) {
                    JsonObject contentObj = content.getAsJsonObject();
                    if (contentObj != null) {
                        JsonElement userHash = contentObj.get("userPwdHash");
                        if (userHash != null) {
                            userPwdHash = userHash.getAsString();
                        }
                    }
                }
                // The password was changed on another device: drop the local copy and ask again
                if (userPwdHash != null) {
                    // The announced hash is compared with the hash of the locally stored password.
                    // They differ when this device still holds the old password, for example after
                    // another device ran changePassword.
                    String localHash = HashUtils.md5(INSTANCE.getCloudSecretPassword());
                    if (!Intrinsics.areEqual(userPwdHash, localHash)) {
                        // Clearing the password makes hasCloudSecretPassword false, which is the
                        // condition promptPasswordIfNeeded needs before it opens the password
                        // screen.
                        INSTANCE.storeCloudSecretPassword("");
                        INSTANCE.promptPasswordIfNeeded();
                    }
                }
            }
        }
    }

    // Property metadata handed to the preference delegates
    static final KProperty[] delegates = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudSecretManager.class), "isCloudSecretOn", "isCloudSecretOn()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudSecretManager.class), "cloudSecretPassword", "getCloudSecretPassword()Ljava/lang/String;"))
    };

    /**
     * Null until setSession runs. refreshCloudSecretState returns early while it is null, and
     * getSession throws.
     */
    private static MXSession session;

    /**
     * Private, so INSTANCE is the only instance.
     */
    private CloudSecretManager() {
    }

    static {
        // Runs on first use of the class and needs ServiceLocator's session manager and
        // application context to be available already, because both preferences are built from
        // that context.
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        Context appContext = sessionManager.getAppContext();
        Intrinsics.checkExpressionValueIsNotNull(appContext, "ServiceFactory.getInstan…anager.applicationContext");
        cloudSecretOnPref = new DraftPreference(appContext, "isCloudSecretOn", false, null);

        sessionManager = ServiceLocator.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        appContext = sessionManager.getAppContext();
        Intrinsics.checkExpressionValueIsNotNull(appContext, "ServiceFactory.getInstan…anager.applicationContext");
        cloudSecretPasswordPref = new DraftPreference(appContext, "cloudSecretPassword", "", null);
        // The callback registered with ChatHelper refreshes the state only once a session has been
        // set, so a call that comes before setSession does nothing.
        ChatHelper.addSessionCallback(new Function0() {

            public void refreshIfSessionSet() {
                if (session != null) {
                    CloudSecretManager.INSTANCE.refreshCloudSecretState();
                }
            }

            @Override
            public Object invoke() {
                refreshIfSessionSet();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Reads through the preference delegate with the property metadata at index 0, so the value
     * survives restarts.
     */
    public final boolean isCloudSecretOn() {
        return (boolean) cloudSecretOnPref.getValue((Object) this, delegates[0]);
    }

    /**
     * Private; written only after a successful open and by the server-state refresh.
     */
    private final void storeCloudSecretOn(boolean value) {
        cloudSecretOnPref.setValue((Object) this, delegates[0], value);
    }

    @NotNull
    public final String getCloudSecretPassword() {
        // Returns a zero-length string when nothing is stored, because that is the preference
        // default.
        return (String) cloudSecretPasswordPref.getValue((Object) this, delegates[1]);
    }

    private final void storeCloudSecretPassword(String value) {
        cloudSecretPasswordPref.setValue((Object) this, delegates[1], value);
    }

    /**
     * Throws Kotlin's uninitialized-property exception when setSession has not run, so every
     * public method that reaches this must come after setSession.
     */
    private final MXSession getSession() {
        MXSession currentSession = session;
        if (currentSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
        }

        return currentSession;
    }

    @SuppressLint("CheckResult")
    public final void refreshCloudSecretState() {
        // Returning early here avoids the exception getSession would raise before a session
        // exists.
        if (session == null) {
            return;
        }

        CloudKeyApi cloudSecretApi = CloudKeyApiFactory.getCloudKeyApi();
        MXSession currentSession = session;
        if (currentSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
        }

        String userId = currentSession.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull(userId, "session.myUserId");
        // The server's state goes to InitStateHandler, and errors go only to InitErrorLogger. The
        // subscription is not kept, so it cannot be cancelled from here.
        RxExtensionsKt.asyncIO(cloudSecretApi.getCloudKeyState(userId))
                .subscribe((Consumer) InitStateHandler.INSTANCE, (Consumer) InitErrorLogger.INSTANCE);
    }

    @NotNull
    public final Completable openCloudSecret(@NotNull final String password) {
        Intrinsics.checkParameterIsNotNull(password, "password");

        return RxExtensionsKt.completableIoMain(CloudKeyApiFactory.getCloudKeyApi().openCloudKey(new UserPassword(getSession().getMyUserId(), HashUtils.md5(password))))
                .doOnComplete((Action) (new Action() {
                    public final void run() {
                        // The flag and password are stored before uploadCloudSecret runs, because
                        // the upload checks both and would otherwise complete at once without
                        // uploading.
                        CloudSecretManager.INSTANCE.storeCloudSecretOn(true);
                        CloudSecretManager.INSTANCE.storeCloudSecretPassword(password);
                        AppLogger.logger.logInfo("CloudSecretManager", "openCloudSecret");
                        // The upload result is ignored: completion does nothing and errors are
                        // swallowed, so a failed upload does not fail openCloudSecret.
                        CloudSecretManager.INSTANCE.uploadCloudSecret().subscribe(new Action() {
                            public final void run() {
                            }
                        }, new Consumer() {
                            public final void onError(Throwable it) {
                            }

                            public void accept(Object o) {
                                Throwable error = (Throwable) o;
                                this.onError(error);
                            }
                        });
                        // Tell the user's other devices that the cloud secret is now on
                        MXUsersDevicesMap map = new MXUsersDevicesMap();
                        // The to-device map addresses user id and "*", meaning all of the user's
                        // devices. Receivers only look at the event type and then refetch the
                        // state.
                        map.setObject(MapsKt.mapOf(TuplesKt.to("open", true)), getSession().getMyUserId(), "*");
                        // The outcome of the broadcast is only logged and never reaches the
                        // returned Completable.
                        getSession().getCryptoRestClient().sendToDevice("m.cloudkey.status", map, (ApiCallback) (new SimpleApiCallback() {
                            public void onSendSuccess(@Nullable Void info) {
                                AppLogger.logger.logInfo("CloudSecretManager", "openCloudSecret,sendToDevice");
                            }

                            @Override
                            public void onSuccess(Object info) {
                                onSendSuccess((Void) info);
                            }

                            public void onMatrixError(@Nullable MatrixError e) {
                                AppLogger.logger.logVerbose("CloudSecretManager", "openCloudSecret,sendToDevice," + (e != null ? e.getMessage() : null));
                            }

                            public void onNetworkError(@NotNull Exception e) {
                                Intrinsics.checkParameterIsNotNull(e, "e");
                                AppLogger.logger.logErrorWithThrowable("CloudSecretManager", "openCloudSecret,sendToDevice", (Throwable) e);
                            }

                            public void onUnexpectedError(@NotNull Exception e) {
                                Intrinsics.checkParameterIsNotNull(e, "e");
                                AppLogger.logger.logErrorWithThrowable("CloudSecretManager", "openCloudSecret,sendToDevice", (Throwable) e);
                            }
                        }));
                    }
                }));
    }

    @SuppressLint("CheckResult")
    @NotNull
    public final Completable changePassword(@NotNull final String oldPassword, @NotNull final String password) {
        Intrinsics.checkParameterIsNotNull(oldPassword, "oldPassword");
        Intrinsics.checkParameterIsNotNull(password, "password");

        return RxExtensionsKt.completableIoMain(CloudKeyApiFactory.getCloudKeyApi().changePasswordHash(new ChangePasswordReq(getSession().getMyUserId(), HashUtils.md5(oldPassword), HashUtils.md5(password))))
                .doOnComplete((Action) (new Action() {
                    public final void run() {
                        // The password must be stored before uploading, because UploadSecretSource
                        // reads it for both the hash and the export encryption.
                        CloudSecretManager.INSTANCE.storeCloudSecretPassword(password);
                        AppLogger.logger.logInfo("CloudSecretManager", "changePassword");
                        CloudSecretManager.INSTANCE.uploadCloudSecret().subscribe(new Action() {
                            public final void run() {
                            }
                        }, new Consumer() {
                            public final void onError(Throwable it) {
                            }

                            public void accept(Object o) {
                                Throwable error = (Throwable) o;
                                this.onError(error);
                            }
                        });
                        // Tell the user's other devices the hash of the new password
                        MXUsersDevicesMap map = new MXUsersDevicesMap();
                        // Only the hash of the new password is broadcast. A receiver whose local
                        // password hashes to a different value clears it and prompts, as
                        // CloudSecretEventListener does; one that already holds the new password
                        // does nothing.
                        map.setObject(MapsKt.mapOf(TuplesKt.to("userPwdHash", HashUtils.md5(password))), getSession().getMyUserId(), "*");
                        getSession().getCryptoRestClient().sendToDevice("m.cloudkey.passwordchange", map, (ApiCallback) (new SimpleApiCallback() {
                            public void onSendSuccess(@Nullable Void info) {
                                AppLogger.logger.logInfo("CloudSecretManager", "changePassword,sendToDevice");
                            }

                            @Override
                            public void onSuccess(Object info) {
                                onSendSuccess((Void) info);
                            }

                            public void onMatrixError(@Nullable MatrixError e) {
                                AppLogger.logger.logVerbose("CloudSecretManager", "changePassword,sendToDevice," + (e != null ? e.getMessage() : null));
                            }

                            public void onNetworkError(@NotNull Exception e) {
                                Intrinsics.checkParameterIsNotNull(e, "e");
                                AppLogger.logger.logErrorWithThrowable("CloudSecretManager", "changePassword,sendToDevice", (Throwable) e);
                            }

                            public void onUnexpectedError(@NotNull Exception e) {
                                Intrinsics.checkParameterIsNotNull(e, "e");
                                AppLogger.logger.logErrorWithThrowable("CloudSecretManager", "changePassword,sendToDevice", (Throwable) e);
                            }
                        }));
                    }
                }));
    }

    @NotNull
    public final Completable checkPassword(@NotNull final String password) {
        Intrinsics.checkParameterIsNotNull(password, "password");

        return RxExtensionsKt.completableIoMain(CloudKeyApiFactory.getCloudKeyApi().checkPasswordHash(new UserPassword(getSession().getMyUserId(), HashUtils.md5(password))))
                .doOnComplete((Action) (new Action() {
                    public final void run() {
                        CloudSecretManager.INSTANCE.storeCloudSecretPassword(password);
                        AppLogger.logger.logInfo("CloudSecretManager", "verifySetPassword");
                        // Import the server's keys first, then upload the merged keys
                        CloudSecretManager.INSTANCE.downloadCloudSecret().doOnComplete(new Action() {
                            public final void run() {
                                final Context appContext = ServiceLocator.getInstance().getSessionManager().getAppContext();
                                Intrinsics.checkExpressionValueIsNotNull(appContext, "ServiceFactory.getInstan…anager.applicationContext");
                                // Shows a success toast on the application context, so it does not
                                // depend on any activity being on screen.
                                ToastsKt.toast(appContext, (CharSequence) "导入密钥成功");
                            }
                        })
                                .andThen((CompletableSource) CloudSecretManager.INSTANCE.uploadCloudSecret())
                                .subscribe(new Action() {
                                    public final void run() {
                                    }
                                }, new Consumer() {
                                    public final void onError(Throwable it) {
                                    }

                                    public void accept(Object o) {
                                        Throwable error = (Throwable) o;
                                        this.onError(error);
                                    }
                                });
                    }
                }));
    }

    /**
     * Tests length only, so any non-empty stored string counts as a password.
     */
    public final boolean hasCloudSecretPassword() {
        return getCloudSecretPassword().length() > 0;
    }

    /**
     * Stores the session for all later calls and adds a new CloudSecretEventListener to its data
     * handler each time it is called.
     */
    public final void setSession(@NotNull MXSession session) {
        Intrinsics.checkParameterIsNotNull(session, "session");

        CloudSecretManager.session = session;
        session.getDataHandler().addListener((IMXEventListener) (new CloudSecretManager.CloudSecretEventListener()));
    }

    public final void promptPasswordIfNeeded() {
        // Prompts only when the flag is on, no password is stored and some activity is on top.
        // With no top activity nothing happens, which is why InitStateHandler can call this again
        // after a delay.
        if (INSTANCE.isCloudSecretOn() && !INSTANCE.hasCloudSecretPassword() && ActivityTracker.Companion.getTopActivity() != null) {
            // Opens the routed password screen in VERIFY_SET_PASSWORD mode, using the top activity
            // as the navigation context.
            ARouter.getInstance().build("/finomine/passwordActivity").withString("type", "VERIFY_SET_PASSWORD")
                    .navigation((Context) ActivityTracker.Companion.getTopActivity());
        }
    }

    /**
     * Uploads on a new session only when both the flag and the password are present. Completion
     * and errors are dropped by the two no-op handlers.
     */
    public final void onNewSession() {
        AppLogger.logger.logInfo("CloudSecretManager", "onNewSession");
        if (isCloudSecretOn() && hasCloudSecretPassword()) {
            uploadCloudSecret()
                    .subscribe(SessionNoOpAction.INSTANCE, (Consumer) SessionErrorIgnorer.INSTANCE);
        }
    }

    @NotNull
    public final Completable uploadCloudSecret() {
        Completable completable = Completable.create((CompletableOnSubscribe) UploadSecretSource.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(completable, "Completable.create { emi…\n            })\n        }");
        return completable;
    }

    @SuppressLint("CheckResult")
    @NotNull
    public final Completable downloadCloudSecret() {
        Completable completable = Completable.create((CompletableOnSubscribe) DownloadSecretSource.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(completable, "Completable.create { emi…             })\n        }");
        return completable;
    }

    /**
     * Applies the server's state: it stores the flag, clears the password when the flag is off,
     * then decides when to prompt.
     */
    static final class InitStateHandler<T> implements Consumer {

        public static final CloudSecretManager.InitStateHandler INSTANCE = new CloudSecretManager.InitStateHandler();

        public final void handleState(CloudSecretState state) {
            // Only the exact value "yes" turns the flag on; any other value, including null,
            // stores false.
            CloudSecretManager.INSTANCE.storeCloudSecretOn(Intrinsics.areEqual(state.getOpen(), "yes"));
            // When the cloud key is off, the stored password is cleared so later uploads and
            // prompts see no password.
            if (!CloudSecretManager.INSTANCE.isCloudSecretOn()) {
                CloudSecretManager.INSTANCE.storeCloudSecretPassword("");
            }

            AppLogger.logger.logInfo("CloudSecretManager", "init:" + CloudSecretManager.INSTANCE.isCloudSecretOn());
            // When the launch activity is on top, the prompt runs at once. Otherwise the check
            // runs again on the main thread after 3000 ms, and the conditions are read fresh at
            // that time.
            if (ActivityTracker.Companion.getTopActivity() != null && AppUtils.isLaunchActivity(ActivityTracker.Companion.getTopActivity())) {
                CloudSecretManager.INSTANCE.promptPasswordIfNeeded();
            } else {
                (new Handler(Looper.getMainLooper())).postDelayed((Runnable) ((new Runnable() {
                    public final void run() {
                        CloudSecretManager.INSTANCE.promptPasswordIfNeeded();
                    }
                })), 3000L);
            }

        }

        /**
         * Casts the emitted item, so an item that is not a CloudSecretState throws
         * ClassCastException here.
         */
        public void accept(Object o) {
            CloudSecretState state = (CloudSecretState) o;
            this.handleState(state);
        }
    }

    /**
     * Error side of the refresh subscription. Failures are only logged, so the stored flag keeps
     * its last value.
     */
    static final class InitErrorLogger<T> implements Consumer {

        public static final CloudSecretManager.InitErrorLogger INSTANCE = new CloudSecretManager.InitErrorLogger();

        public final void logError(Throwable it) {
            AppLogger.LogDelegate logger = AppLogger.logger;
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            logger.logErrorWithThrowable("CloudSecretManager", "init", it);
        }

        public void accept(Object o) {
            Throwable error = (Throwable) o;
            this.logError(error);
        }
    }

    /**
     * Exports the room keys with the stored password and uploads them. The emitter completes only
     * after the server accepts the upload; it errors if the export or the upload fails.
     */
    static final class UploadSecretSource implements CompletableOnSubscribe {

        public static final CloudSecretManager.UploadSecretSource INSTANCE = new CloudSecretManager.UploadSecretSource();

        @Override
        public final void subscribe(@NotNull final CompletableEmitter emitter) {
            Intrinsics.checkParameterIsNotNull(emitter, "emitter");

            // With the flag off or no password, it completes at once (else branch) and nothing is
            // exported or sent.
            if (CloudSecretManager.INSTANCE.isCloudSecretOn() && CloudSecretManager.INSTANCE.hasCloudSecretPassword()) {
                final String userId = CloudSecretManager.INSTANCE.getSession().getMyUserId();
                // The hash is taken before the asynchronous export and captured by the callback,
                // along with the user id.
                final String passwordHash = HashUtils.md5(CloudSecretManager.INSTANCE.getCloudSecretPassword());
                // The crypto layer exports the session's room keys protected by the stored
                // password; the resulting bytes arrive in onSuccess.
                CloudSecretManager.INSTANCE.getSession().getCrypto().exportRoomKeys(CloudSecretManager.INSTANCE.getCloudSecretPassword(), (ApiCallback) (new SimpleApiCallback() {
                    public void uploadKeys(@NotNull byte[] info) {
                        Intrinsics.checkParameterIsNotNull(info, "info");
                        CloudKeyApi cloudSecretApi = CloudKeyApiFactory.getCloudKeyApi();
                        Intrinsics.checkExpressionValueIsNotNull(userId, "userId");
                        Intrinsics.checkExpressionValueIsNotNull(passwordHash, "userPwdHash");
                        // The exported bytes are sent unchanged as a text/plain body, together
                        // with the user id and password hash.
                        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), info);
                        Intrinsics.checkExpressionValueIsNotNull(body, "RequestBody.create(Media…arse(\"text/plain\"), info)");

                        RxExtensionsKt.completableIoMain(cloudSecretApi.uploadCloudKey(userId, passwordHash, body))
                                .subscribe(new Action() {
                                    public final void run() {
                                        AppLogger.logger.logInfo("CloudSecretManager", "upload success");
                                        // Completion is signalled only here, after the server's
                                        // success response.
                                        emitter.onComplete();
                                    }
                                }, (Consumer) (new Consumer() {
                                    public final void onError(Throwable it) {
                                        Intrinsics.checkExpressionValueIsNotNull(it, "it");
                                        // Only HTTP failures carry a server error body worth
                                        // parsing; any other error skips straight to logging.
                                        HttpException httpException = it instanceof HttpException ? (HttpException) it : null;
                                        ErrorRsp errorRsp = null;
                                        if (httpException != null) {
                                            Response response = httpException.response();
                                            Intrinsics.checkExpressionValueIsNotNull(response, "response()");
                                            Gson gson = ChatHelper.getGson();
                                            ResponseBody errorBody = response.errorBody();
                                            errorRsp = gson.fromJson(errorBody != null ? errorBody.charStream() : null, ErrorRsp.class);
                                        }

                                        if (errorRsp != null) {
                                            String errcode = errorRsp.getErrcode();
                                            if (errcode != null) {
                                                // The case labels are String.hashCode values: "1005"
                                                // gives 49*31^3 + 48*31^2 + 48*31 + 53 = 1507428,
                                                // and "1007" gives 1507430. The equals check
                                                // confirms the exact code.
                                                switch (errcode.hashCode()) {
                                                    case 1507428:
                                                        // Stored password is no longer accepted: clear it and ask again
                                                        if (errcode.equals("1005")) {
                                                            Context context = ServiceLocator.getInstance().getSessionManager().getAppContext();
                                                            Intrinsics.checkExpressionValueIsNotNull(context, "ServiceFactory.getInstan…anager.applicationContext");
                                                            ToastsKt.toast(context, (CharSequence) "云密钥密码过期，需要重新输入");
                                                            CloudSecretManager.INSTANCE.storeCloudSecretPassword("");
                                                            CloudSecretManager.INSTANCE.promptPasswordIfNeeded();
                                                        }
                                                        break;
                                                    case 1507430:
                                                        // For code "1007", a download and import is started
                                                        // in the background and its result ignored; the
                                                        // upload itself still fails below.
                                                        if (errcode.equals("1007")) {
                                                            CloudSecretManager.INSTANCE.downloadCloudSecret().subscribe(new Action() {
                                                                public final void run() {
                                                                }
                                                            }, new Consumer() {
                                                                public final void onError(Throwable it) {
                                                                }

                                                                public void accept(Object o) {
                                                                    Throwable error = (Throwable) o;
                                                                    this.onError(error);
                                                                }
                                                            });
                                                        }
                                                }
                                            }
                                        }

                                        // Every upload error is logged and passed to the emitter,
                                        // whatever its code, so callers always see the failure.
                                        AppLogger.logger.logErrorWithThrowable("CloudSecretManager", "upload", it);
                                        emitter.onError(it);
                                    }

                                    public void accept(Object o) {
                                        Throwable error = (Throwable) o;
                                        this.onError(error);
                                    }
                                }));

                    }

                    @Override
                    public void onSuccess(Object info) {
                        uploadKeys((byte[]) info);
                    }

                    // Only unexpected errors are overridden here; network and server errors go to
                    // SimpleApiCallback's own handlers and do not reach this emitter.
                    public void onUnexpectedError(@NotNull Exception e) {
                        Intrinsics.checkParameterIsNotNull(e, "e");

                        emitter.onError((Throwable) e);
                    }
                }));
            } else {
                emitter.onComplete();
            }

        }
    }

    /**
     * Downloads the stored backup and imports it with the stored password. Unlike upload, it does
     * not check the flag or the password first.
     */
    static final class DownloadSecretSource implements CompletableOnSubscribe {

        public static final CloudSecretManager.DownloadSecretSource INSTANCE = new CloudSecretManager.DownloadSecretSource();

        @Override
        public final void subscribe(@NotNull final CompletableEmitter emitter) {
            Intrinsics.checkParameterIsNotNull(emitter, "emitter");

            CloudKeyApi cloudSecretApi = CloudKeyApiFactory.getCloudKeyApi();
            String userId = CloudSecretManager.INSTANCE.getSession().getMyUserId();
            Intrinsics.checkExpressionValueIsNotNull(userId, "session.myUserId");
            // The server finds the backup by user id and this password hash, so it must match the
            // hash used for the upload.
            String passwordHash = HashUtils.md5(CloudSecretManager.INSTANCE.getCloudSecretPassword());
            Intrinsics.checkExpressionValueIsNotNull(passwordHash, "MD5Utils.getMD5String(cloudSecretPassword)");

            RxExtensionsKt.asyncIO(cloudSecretApi.downloadCloudKey(userId, passwordHash))
                    .subscribe((Consumer) (new Consumer() {
                        public final void importKeys(final ResponseBody it) throws IOException {
                            // The whole response body is read into memory and decrypted by the
                            // crypto layer with the stored password. The emitter completes only
                            // after the import reports success.
                            CloudSecretManager.INSTANCE.getSession().getCrypto()
                                    .importRoomKeys(it.bytes(), CloudSecretManager.INSTANCE.getCloudSecretPassword(), (ApiCallback) (new SimpleApiCallback() {
                                        public void onImportSuccess(@Nullable Void info) {
                                            AppLogger.logger.logInfo("CloudSecretManager", "import success");
                                            emitter.onComplete();
                                        }

                                        @Override
                                        public void onSuccess(Object info) {
                                            onImportSuccess((Void) info);
                                        }

                                        // Import failures, such as a wrong password, are logged
                                        // and sent to the emitter; only unexpected errors are
                                        // overridden here.
                                        public void onUnexpectedError(@NotNull Exception e) {
                                            Intrinsics.checkParameterIsNotNull(e, "e");

                                            AppLogger.LogDelegate logger = AppLogger.logger;
                                            Throwable error = (Throwable) e;
                                            logger.logErrorWithThrowable("CloudSecretManager", "import", error);
                                            emitter.onError(error);
                                        }
                                    }));
                        }

                        public void accept(Object o) throws IOException {
                            ResponseBody body = (ResponseBody) o;
                            this.importKeys(body);
                        }
                    }), (Consumer) (new Consumer() {
                        // Download failures, including HTTP errors, are logged and sent to the
                        // emitter without any error-code handling.
                        public final void onDownloadError(Throwable it) {
                            AppLogger.LogDelegate logger = AppLogger.logger;
                            Intrinsics.checkExpressionValueIsNotNull(it, "it");
                            logger.logErrorWithThrowable("CloudSecretManager", "download", it);
                            emitter.onError(it);
                        }

                        public void accept(Object o) {
                            Throwable error = (Throwable) o;
                            this.onDownloadError(error);
                        }
                    }));
        }
    }

    /**
     * Error consumer for onNewSession's upload. Because it is supplied, upload failures are
     * dropped here instead of reaching RxJava's global error handler.
     */
    static final class SessionErrorIgnorer<T> implements Consumer {

        public static final CloudSecretManager.SessionErrorIgnorer INSTANCE = new CloudSecretManager.SessionErrorIgnorer();

        public final void onError(Throwable it) {
        }

        public void accept(Object o) {
            Throwable error = (Throwable) o;
            this.onError(error);
        }
    }

    /**
     * Completion action for onNewSession's upload; nothing needs to happen after a successful
     * upload.
     */
    static final class SessionNoOpAction implements Action {

        public static final CloudSecretManager.SessionNoOpAction INSTANCE = new CloudSecretManager.SessionNoOpAction();

        public final void run() {
        }
    }
}
