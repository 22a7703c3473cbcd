/*
 * Android bound service that returns a FinAppAIDLServiceBinder on each bind and keeps the
 * FinAppCallback listeners that clients register through that binder. Each notify method wraps its
 * arguments in a small function object and passes it to broadcastToCallbacks. That method walks a
 * snapshot of the callback list and calls one listener method on each entry: onResult, onMessage,
 * onEvent or onServiceReady. The callback list is the only shared state. The binder changes it
 * through registerCallback and unregisterCallback, and broadcasts read it.
 */
package com.syvonix.lib.applet.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 内部AIDL服务
 */
public final class FinAppAIDLService extends Service {

    /**
     * RemoteCallbackList identifies each callback by its binder and drops it when the owning
     * process dies, so dead clients are skipped in later broadcasts.
     */
    private final RemoteCallbackList<FinAppCallback> callbackList = new RemoteCallbackList<>();

    public static final Companion callbacks = new Companion(null);

    private void broadcastToCallbacks(Function1<? super FinAppCallback, Unit> function1) {
        // beginBroadcast fixes a snapshot and returns its size. Items are read by index from 0 to
        // size minus 1. finishBroadcast must run before another broadcast can begin, because
        // RemoteCallbackList rejects a nested beginBroadcast.
        int beginBroadcast = this.callbackList.beginBroadcast();
        for (int i = 0; i < beginBroadcast; i = i + 1) {
            FinAppCallback iInterface = this.callbackList.getBroadcastItem(i);
            Intrinsics.checkExpressionValueIsNotNull(iInterface, "callbackList.getBroadcastItem(i)");
            function1.invoke(iInterface);
        }
        this.callbackList.finishBroadcast();
    }

    public final void notifyServiceStopped() {
        // Uses the shared stateless StopNotifier, which calls onServiceReady on each registered
        // listener.
        broadcastToCallbacks(StopNotifier.INSTANCE);
    }

    public final void notifyProcessStarted(@NotNull AppProcess appProcess) {
        Intrinsics.checkParameterIsNotNull(appProcess, "finAppProcess");
        broadcastToCallbacks(new ProcessNotifier(appProcess));
    }

    public final void notifyAppInfoChanged(@NotNull AppProcess appProcess, @NotNull String appInfo) {
        Intrinsics.checkParameterIsNotNull(appProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        broadcastToCallbacks(new AppInfoNotifier(appProcess, appInfo));
    }

    public final void notifyProcessChanged(@NotNull AppProcess appProcess, @NotNull String appInfo, boolean isChanged) {
        Intrinsics.checkParameterIsNotNull(appProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        // The isChanged flag reaches every listener's onEvent unchanged, together with the process
        // and the info string.
        broadcastToCallbacks(new ProcessChangeNotifier(appProcess, appInfo, isChanged));
    }

    public final void registerCallback(@NotNull FinAppCallback finAppCallback) {
        Intrinsics.checkParameterIsNotNull(finAppCallback, "callback");
        // The binder forwards client registrations here, so later notify broadcasts reach this
        // listener.
        this.callbackList.register(finAppCallback);
    }

    public final void unregisterCallback(@NotNull FinAppCallback finAppCallback) {
        Intrinsics.checkParameterIsNotNull(finAppCallback, "callback");
        this.callbackList.unregister(finAppCallback);
    }

    @Override
    @Nullable
    public IBinder onBind(@Nullable Intent intent) {
        // A new binder is built for each bind, but every one holds this service, so all of them
        // share the same callback list.
        return new FinAppAIDLServiceBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("FinAppAIDLService", "onCreate");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Captures the three arguments at notify time, so every listener in one broadcast receives the
     * same values.
     */
    static final class ProcessChangeNotifier extends Lambda<Unit> implements Function1<FinAppCallback, Unit> {
        final AppProcess $finAppProcess;
        final String $appInfo;
        final boolean isChanged;

        ProcessChangeNotifier(AppProcess appProcess, String appInfo, boolean isChanged) {
            super(1);
            this.$finAppProcess = appProcess;
            this.$appInfo = appInfo;
            this.isChanged = isChanged;
        }

        @Override
        public Unit invoke(FinAppCallback finAppCallback) {
            Intrinsics.checkParameterIsNotNull(finAppCallback, "$receiver");
            finAppCallback.onEvent($finAppProcess, $appInfo, isChanged);
            return Unit.INSTANCE;
        }
    }

    /**
     * Captures the process and info string so that each listener receives them through onMessage.
     */
    static final class AppInfoNotifier extends Lambda<Unit> implements Function1<FinAppCallback, Unit> {
        final AppProcess $finAppProcess;
        final String $appInfo;

        AppInfoNotifier(AppProcess appProcess, String appInfo) {
            super(1);
            this.$finAppProcess = appProcess;
            this.$appInfo = appInfo;
        }

        @Override
        public Unit invoke(FinAppCallback finAppCallback) {
            Intrinsics.checkParameterIsNotNull(finAppCallback, "$receiver");
            finAppCallback.onMessage($finAppProcess, $appInfo);
            return Unit.INSTANCE;
        }
    }

    /**
     * Captures only the process, which each listener receives through onResult.
     */
    static final class ProcessNotifier extends Lambda<Unit> implements Function1<FinAppCallback, Unit> {
        final AppProcess $finAppProcess;

        ProcessNotifier(AppProcess appProcess) {
            super(1);
            this.$finAppProcess = appProcess;
        }

        @Override
        public Unit invoke(FinAppCallback finAppCallback) {
            Intrinsics.checkParameterIsNotNull(finAppCallback, "$receiver");
            finAppCallback.onResult($finAppProcess);
            return Unit.INSTANCE;
        }
    }

    /**
     * Holds no captured state, so the single INSTANCE serves every broadcast.
     */
    static final class StopNotifier extends Lambda<Unit> implements Function1<FinAppCallback, Unit> {
        public static final StopNotifier INSTANCE = new StopNotifier();

        StopNotifier() {
            super(1);

        }

        @Override
        public Unit invoke(FinAppCallback finAppCallback) {
            Intrinsics.checkParameterIsNotNull(finAppCallback, "$receiver");
            finAppCallback.onServiceReady();
            return Unit.INSTANCE;
        }
    }

}
