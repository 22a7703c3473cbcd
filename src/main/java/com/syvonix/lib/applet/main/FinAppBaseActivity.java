/*
 * Base activity that ties itself to an AIDL service in its own package and tells that service
 * which app it hosts. On create it binds the service; once connected it registers processListener
 * and replays any request queued while it was disconnected. addApp, removeApp and setCurrentApp
 * each wrap one server call and hand it to invokeAidlServerApi. That method runs the call at once
 * when connected; otherwise it polls for the connection and, if the connection never comes, binds
 * and queues the call. Service callbacks reach the overridable hooks only when they describe this
 * exact activity instance, and onDestroy unregisters the callback and unbinds.
 */
package com.syvonix.lib.applet.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.syvonix.lib.applet.client.AppletLaunchInfo;
import com.syvonix.lib.applet.ipc.AidlServerApi;
import com.syvonix.lib.applet.ipc.AppProcess;
import com.syvonix.lib.applet.ipc.FinAppCallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.google.gson.Gson;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FinAppBaseActivity extends AppCompatActivity {
    /**
     * Kotlin property metadata for the lazily created Gson; getGson reads its first entry
     * alongside gsonLazy.
     */
    static final KProperty[] gsonPropertyRefs = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppBaseActivity.class), "gSon", "getGSon()Lcom/google/gson/Gson;"))};

    /**
     * Binder callback handed to the service in onServiceConnected and withdrawn in onDestroy;
     * three of its four methods filter through dispatchIfCurrent.
     */
    private final FinAppCallback processListener = new FinAppCallback.Stub() {

        @Override
        public void onServiceReady() {
            // Forwarded straight to the onProcessDied hook, with no identity check, unlike the
            // other callbacks.
            onProcessDied();
        }

        @Override
        public void onResult(@NotNull AppProcess finAppProcess) {
            Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
            final class ServiceReadyAction extends Lambda<Unit> implements Function0<Unit> {

                ServiceReadyAction() {
                    super(0);
                }

                public final void call() {
                    onAppProcessReady();
                }

                @Override
                public Unit invoke() {
                    call();
                    return Unit.INSTANCE;
                }

            }
            // onAppProcessReady runs on the thread that delivered this callback, and only for a
            // matching process.
            dispatchIfCurrent(finAppProcess, new ServiceReadyAction());
        }

        @Override
        public void onMessage(@NotNull final AppProcess finAppProcess, final @Nullable String message) {
            Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
            final class ResultAction extends Lambda<Unit> implements Function0<Unit> {

                ResultAction() {
                    super(0);
                }

                public final void call() {
                    // Only this callback moves to the UI thread; onResult and onEvent invoke their
                    // hooks on the delivering thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public final void run() {
                            // The message is parsed as JSON into AppletLaunchInfo; Gson returns
                            // null for a null message, and bringToFront accepts null.
                            bringToFront(getGson().fromJson(message, AppletLaunchInfo.class));
                        }
                    });
                }

                @Override
                public Unit invoke() {
                    call();
                    return Unit.INSTANCE;
                }
            }
            dispatchIfCurrent(finAppProcess, new ResultAction());
        }

        @Override
        public void onEvent(@NotNull AppProcess finAppProcess, final @NotNull String appInfo, final boolean flag) {
            Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
            Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
            final class EventAction extends Lambda<Unit> implements Function0<Unit> {

                EventAction() {
                    super(0);
                }

                public final void call() {
                    // appInfo and flag are passed through unchanged to the onAppInfoChanged hook.
                    onAppInfoChanged(appInfo, flag);
                }

                @Override
                public Unit invoke() {
                    call();
                    return Unit.INSTANCE;
                }
            }
            dispatchIfCurrent(finAppProcess, new EventAction());
        }

        // Runs the callback only when the process info matches this activity and its current app.
        private final void dispatchIfCurrent(AppProcess appProcess, Function0<Unit> callback) {
            // All four fields must match. For example, an AppProcess with the same pid and task id
            // but another activity's simple class name is dropped. Because getCurrentAppId is
            // overridable, a subclass must return its own app id for anything to pass.
            if (appProcess.getProcessId() == android.os.Process.myPid()
                    && appProcess.getTaskId() == getTaskId()
                    && Intrinsics.areEqual(appProcess.getActivityName(), getActivityName())
                    && Intrinsics.areEqual(appProcess.getAppId(), getCurrentAppId())) {
                callback.invoke();
            }
        }

    };

    private final ServiceConnection aidlConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(@Nullable ComponentName name, @Nullable IBinder service) {
            // The flag is set before the replay below, so invokeAidlServerApi takes its direct
            // path instead of polling again.
            appAidlServer = IFinAppAidlServer.Stub.asInterface(service);
            isServiceConnected = true;
            // The callback is registered before any queued request is replayed.
            appAidlServer.registerCallback(processListener);
            Log.d("FinAppBaseActivity", "onServiceConnected toBeInvokedAidlServerApi : " + toBeInvokedAidlServerApi);
            AidlServerApi aidlServerApi = toBeInvokedAidlServerApi;
            if (aidlServerApi != null) {
                // A queued request named registerListener or unregisterListener is not replayed
                // here. Only other names reach invokeAidlServerApi, and that call clears the
                // queue once it runs.
                switch (aidlServerApi.getName()) {
                    case "addApp":
                    case "removeApp":
                    case "setCurrentApp":
                        invokeAidlServerApi(aidlServerApi.getName(), aidlServerApi.getApi());
                        break;
                    case "registerListener":
                        break;
                    case "unregisterListener":
                        break;
                    default:
                        invokeAidlServerApi(aidlServerApi.getName(), aidlServerApi.getApi());
                }
            }
        }

        @Override
        public void onServiceDisconnected(@Nullable ComponentName name) {
            // Only the flag is cleared and appAidlServer is kept. Later requests therefore poll,
            // and after the last poll they bind again if nothing is queued.
            isServiceConnected = false;
            Log.d("FinAppBaseActivity", "onServiceDisconnected");
        }
    };

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Built through GsonProvider on the first getGson call; LazyKt.lazy synchronizes that
     * creation, and later calls return the same instance.
     */
    private final Lazy gsonLazy = LazyKt.lazy(GsonProvider.INSTANCE);
    /**
     * Single slot for a request that is waiting for the connection. A newer request overwrites an
     * older queued one, and each completed call through invokeAidlServerApi clears it.
     */
    private AidlServerApi toBeInvokedAidlServerApi;
    private IFinAppAidlServer appAidlServer;
    /**
     * Set and cleared only by aidlConnection. The polling predicate reads it on RxJava's
     * computation scheduler.
     */
    private boolean isServiceConnected;
    private final String getActivityName() {
        // The simple class name is part of the AppProcess identity, so different subclasses in the
        // same task are told apart.
        String simpleName = getClass().getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "this::class.java.simpleName");
        return simpleName;
    }

    private final Gson getGson() {
        Lazy lazy = this.gsonLazy;
        KProperty kProperty = gsonPropertyRefs[0];
        return (Gson) lazy.getValue();
    }

    public static final Companion Companion = new Companion(null);

    private final void bindAidlService() {
        Log.d("FinAppBaseActivity", "bindService");
        // An implicit intent limited to this app's package; for package "a.b" the action is
        // "a.b.action.APP_AIDL_SERVER". BIND_AUTO_CREATE starts the service if it is not running.
        bindService(new Intent().setPackage(getPackageName()).setAction(getPackageName() + ".action.APP_AIDL_SERVER"), aidlConnection, BIND_AUTO_CREATE);
    }

    private HashMap viewCache;

    /**
     * Memoizes findViewById per id. A null lookup is stored as null and read back as null, so the
     * next call for that id searches again.
     */
    public View findViewCached(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * The launch info is not used. The method moves this activity's task to the front, and does
     * nothing if the system service is not an ActivityManager.
     */
    public void bringToFront(@Nullable AppletLaunchInfo appletLaunchInfo) {
        Log.d("FinAppBaseActivity", "moveTaskToFront");
        Object object = getSystemService(ACTIVITY_SERVICE);
        ActivityManager activityManager = (ActivityManager) (object instanceof ActivityManager ? object : null);
        if (activityManager != null) {
            activityManager.moveTaskToFront(getTaskId(), 2);
        }
    }

    /**
     * Registers this pid, task, activity name and appId with the server. The name "addApp" routes
     * a queued replay through the switch in onServiceConnected.
     */
    public final void addApp(final @NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        final class AddAppApi extends Lambda<Unit> implements Function1<IFinAppAidlServer, Unit> {

            AddAppApi() {
                super(1);
            }

            public final void apply(@NotNull IFinAppAidlServer receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                appAidlServer.addProcess(new AppProcess(android.os.Process.myPid(), getTaskId(), getActivityName(), appId));
            }

            @Override
            public Unit invoke(IFinAppAidlServer o) {
                apply(o);
                return Unit.INSTANCE;
            }
        }
        AddAppApi addApp = new AddAppApi();
        invokeAidlServerApi("addApp", addApp);
    }

    public final void updateTaskDescription(@NotNull String label, @Nullable Bitmap bitmap) {
        Intrinsics.checkParameterIsNotNull(label, "label");
        // Task descriptions need API 21; on older devices the label and icon are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(new ActivityManager.TaskDescription(label, bitmap));
        }
    }

    @SuppressLint("CheckResult")
    public final void invokeAidlServerApi(@NotNull final String apiName, @NotNull final Function1<? super IFinAppAidlServer, ? extends Object> api) {
        Intrinsics.checkParameterIsNotNull(apiName, "apiName");
        Intrinsics.checkParameterIsNotNull(api, "api");
        Log.d("FinAppBaseActivity", "invokeAidlServerApi " + apiName + " isServiceConnected : " + isServiceConnected);
        final class InvokeApi extends Lambda<Unit> implements Function0<Unit> {

            InvokeApi() {
                super(0);
            }

            public final void call() {
                Log.d("FinAppBaseActivity", "invokeAidlServerApi " + apiName + " invoked");
                // The field appAidlServer is passed in; the wrappers above also call it directly
                // rather than through their receiver.
                api.invoke(appAidlServer);
                // Clearing here also drops a queued request if a newer call runs directly first.
                toBeInvokedAidlServerApi = null;
            }

            @Override
            public Unit invoke() {
                call();
                return Unit.INSTANCE;
            }
        }
        final InvokeApi invokeAction = new InvokeApi();
        final class ConnectAndInvoke extends Lambda<Unit> implements Function0<Unit> {

            ConnectAndInvoke() {
                super(0);
            }

            // Polls up to 20 times, every 100 ms, until the service is connected.
            public final void start() {
                // intervalRange emits 0 to 19 at 0, 100, …, 1900 ms. takeUntil completes on the
                // first tick that sees the connection, so the wait is at most about 1.9 s.
                Observable.intervalRange(0, 20, 0, 100, TimeUnit.MILLISECONDS).takeUntil(new Predicate<Long>() {

                    public final boolean testValue(@NotNull Long myt) {
                        Intrinsics.checkParameterIsNotNull(myt, "it");
                        return isServiceConnected;
                    }

                    @Override
                    public boolean test(Long t) {
                        return testValue(t);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {

                    public final void logValue(Long l) {
                        Log.d("FinAppBaseActivity", "invokeAidlServerApi " + apiName + " isServiceConnected : " + isServiceConnected);
                    }

                    @Override
                    public void accept(Long t) {
                        logValue(t);
                    }
                }, new Consumer<Throwable>() {

                    public final void logError(Throwable th) {
                        String str = apiName;
                        Intrinsics.checkExpressionValueIsNotNull(th, "it");
                        // On error the request is only logged; it is neither run nor queued.
                        Log.e("FinAppBaseActivity", "invokeAidlServerApi " + str + " : " + th.getLocalizedMessage());
                    }

                    @Override
                    public void accept(Throwable throwable) {
                        logError(throwable);
                    }
                }, new Action() {
                    @Override
                    public final void run() {
                        // If the connection arrived in time, the call runs now. Otherwise a rebind
                        // starts only when no other request is already waiting. That check keeps
                        // repeated failures from stacking up bind calls.
                        if (isServiceConnected) {
                            invokeAction.call();
                        } else {
                            if (toBeInvokedAidlServerApi == null) {
                                bindAidlService();
                            }
                            // Queued for onServiceConnected, replacing any request already
                            // waiting.
                            toBeInvokedAidlServerApi = new AidlServerApi(apiName, api);
                        }
                    }
                });
            }

            @Override
            public Unit invoke() {
                start();
                return Unit.INSTANCE;
            }
        }
        final ConnectAndInvoke connectAction = new ConnectAndInvoke();
        if (isServiceConnected) {
            invokeAction.call();
        } else {
            connectAction.start();
        }
    }

    /**
     * Empty hook that receives app info changes passed by dispatchIfCurrent.
     */
    public void onAppInfoChanged(@NotNull String str, boolean forground) {
        Intrinsics.checkParameterIsNotNull(str, "appInfo");
    }

    /**
     * Empty hook, called from onServiceReady.
     */
    public void onProcessDied() {
    }

    public final void removeApp(final @NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        final class RemoveAppApi extends Lambda<Unit> implements Function1<IFinAppAidlServer, Unit> {

            RemoveAppApi() {
                super(1);
            }

            public final void apply(@NotNull IFinAppAidlServer receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                // Builds the same identity as addApp, so the server can match the entry it stored.
                appAidlServer.removeProcess(new AppProcess(android.os.Process.myPid(), getTaskId(), getActivityName(), appId));
            }

            @Override
            public Unit invoke(IFinAppAidlServer o) {
                apply(o);
                return Unit.INSTANCE;
            }
        }
        RemoveAppApi removeApp = new RemoveAppApi();
        invokeAidlServerApi("removeApp", removeApp);
    }

    @NotNull
    public String getCurrentAppId() {
        // The default app id; overrides decide which app id dispatchIfCurrent accepts.
        return "";
    }

    public final void setCurrentApp(final @NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        final class SetCurrentAppApi extends Lambda<Unit> implements Function1<IFinAppAidlServer, Unit> {

            SetCurrentAppApi() {
                super(1);
            }

            public final void apply(@NotNull IFinAppAidlServer receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                // Sends the same identity through updateProcess, marking appId as this activity's
                // current app.
                appAidlServer.updateProcess(new AppProcess(android.os.Process.myPid(), getTaskId(), getActivityName(), appId));
            }

            @Override
            public Unit invoke(IFinAppAidlServer o) {
                apply(o);
                return Unit.INSTANCE;
            }
        }

        SetCurrentAppApi setCurrentApp = new SetCurrentAppApi();
        invokeAidlServerApi("setCurrentApp", setCurrentApp);
    }

    /**
     * Empty hook run when the service confirms this activity's process.
     */
    public void onAppProcessReady() {
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Binding early lets later requests usually find the connection ready or still polling.
        bindAidlService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is skipped when the server binder is null or dead.
        if (appAidlServer != null && appAidlServer.asBinder().isBinderAlive()) {
            appAidlServer.unregisterCallback(processListener);
        }
        // Unbinding happens only while connected; after a disconnect the binding is left as it is.
        if (isServiceConnected) {
            unbindService(aidlConnection);
        }
    }
}
