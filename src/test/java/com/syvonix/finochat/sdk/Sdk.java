package com.syvonix.finochat.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syvonix.backend.BackendServer;
import com.syvonix.finochat.services.EventStreamService;

import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/** What the SDK tests share: the app's servers, the await loop, a callback that records its result. */
public final class Sdk {

    private Sdk() {
    }

    public static FinoChatClient client() {
        return FinoChatClient.getInstance();
    }

    public static InProcessHomeserver homeserver() {
        return InProcessHomeserver.forUrl(client().getOptions().getApiURL());
    }

    public static BackendServer backend() {
        return BackendServer.forUrl(client().getOptions().getApiURL());
    }

    private static Application serviceApp;
    private static ServiceController<EventStreamService> eventStream;
    private static int startId;

    /**
     * Does what the system does with the services the app started: the event stream service is
     * created once and gets each start command; it is destroyed when it stops itself.
     */
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (serviceApp != app) {
            serviceApp = app;
            eventStream = null;
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null
                    || !EventStreamService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (eventStream == null) {
                eventStream = Robolectric.buildService(EventStreamService.class, intent).create();
            }
            eventStream.withIntent(intent).startCommand(0, ++startId);
            if (shadowOf(eventStream.get()).isStoppedBySelf()) {
                ServiceController<EventStreamService> stopped = eventStream;
                eventStream = null;
                stopped.destroy();
            }
        }
    }

    /** Ends the running services as the death of the process does (no restart). */
    public static void endServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (eventStream != null && serviceApp == app) {
            ServiceController<EventStreamService> running = eventStream;
            eventStream = null;
            running.destroy();
        }
        while (shadowOf(app).getNextStartedService() != null) {
            // dropped: the process is gone
        }
    }

    /** Runs the main looper and the started services until the condition holds or 10 s pass. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** A FinoCallBack that keeps what it was given. */
    static final class Result<T> implements FinoCallBack<T> {
        volatile boolean done;
        volatile T value;
        volatile int errorCode;
        volatile String error;

        @Override
        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
            error = message;
            done = true;
        }

        @Override
        public void onProgress(int progress, String message) {
        }

        Result<T> await() throws InterruptedException {
            Sdk.await(() -> done);
            return this;
        }

        boolean ok() {
            return done && error == null && errorCode == 0;
        }

        @Override
        public String toString() {
            return done ? (ok() ? "success " + value : "error " + errorCode + " " + error) : "no answer";
        }
    }

    /** A user on the homeserver, logged in by password through the account manager, its session ready. */
    public static String loginNewUser(String user) throws InterruptedException {
        String userId = homeserver().registerUser(user, "secret", user);
        Result<Object> result = new Result<>();
        client().accountManager().login(user, "secret", result);
        result.await();
        if (!result.ok()) {
            throw new AssertionError("login failed: " + result);
        }
        return userId;
    }
}
