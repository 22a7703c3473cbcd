package com.syvonix.finoapplet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.syvonix.backend.BackendServer;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.lib.applet.ipc.FinAppAIDLService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the applet tests share: applets in the store stand-in and the system's side of the runtime. */
final class Applets {

    private Applets() {
    }

    /**
     * Does what the system does for the runtime as the app declares it: the download library's
     * provider is created, and binding the host's AIDL action reaches FinAppAIDLService.
     */
    static void runtimeAsDeclared() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // The device has room in the app's files, where applet packages are downloaded.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        FinAppAIDLService service = Robolectric.buildService(FinAppAIDLService.class).create().get();
        Intent bind = new Intent().setPackage(app.getPackageName()).setAction(app.getPackageName() + ".action.APP_AIDL_SERVER");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FinAppAIDLService.class), service.onBind(bind));
    }

    /** A published applet whose package holds service.html with the given page. */
    static String publish(String name, String servicePage) {
        JsonObject files = new JsonObject();
        if (servicePage != null) {
            files.addProperty("service.html", servicePage);
        } else {
            files.addProperty("index.html", "<html><body>no service page</body></html>");
        }
        return publish(name, files);
    }

    static String publish(String name, JsonObject files) {
        BackendServer backend = Sdk.backend();
        String appId = name.toLowerCase().replace(' ', '-') + "-" + System.nanoTime();
        JsonObject applet = new JsonObject();
        applet.addProperty("appId", appId);
        applet.addProperty("name", name);
        applet.addProperty("version", "1.0.0");
        applet.addProperty("logo", "");
        applet.addProperty("appClass", "Tools");
        applet.addProperty("coreDescription", name + " for everyone");
        applet.add("files", files);
        JsonObject source = new JsonObject();
        source.addProperty("name", appId + ".zip");
        source.addProperty("url", backend.url() + "api/v1/finstore/apps/" + appId + "/package");
        JsonArray sources = new JsonArray();
        sources.add(source);
        JsonObject custom = new JsonObject();
        custom.add("sourceFile", sources);
        custom.addProperty("detailDescription", name + " in detail");
        applet.add("customData", custom);
        synchronized (backend.store()) {
            backend.store().list("applets").add(applet);
        }
        return appId;
    }

    /** The favourites the store stand-in holds for the user, as ids. */
    static java.util.List<String> favourites(String userId) throws Exception {
        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(Sdk.backend().url() + "api/v1/finstore/favorites?userId=" + java.net.URLEncoder.encode(userId, "UTF-8"))
                .build()).execute();
        JsonObject body = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement e : body.getAsJsonArray("list")) {
            ids.add(e.getAsJsonObject().get("appId").getAsString());
        }
        return ids;
    }

    /** The controller of the activity started() created last. */
    static org.robolectric.android.controller.ActivityController<?> lastStarted;

    /**
     * Sdk.await with the clock moving on as well, so that layout passes (frames) run and lists
     * show the rows of what their adapters were given.
     */
    static boolean awaitDrawn(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return Sdk.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Lets the main looper and the background work run for about a second. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The activity of that type the app starts next (within about 10 s), created and resumed. */
    static <T extends Activity> T started(Activity host, Class<T> type) throws InterruptedException {
        java.util.List<Intent> seen = new java.util.ArrayList<>();
        Intent[] found = new Intent[1];
        Sdk.await(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                seen.add(next);
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            System.err.println("started activities: " + seen);
            return null;
        }
        // The theme the manifest gives the app's screens (their toolbars are the action bar).
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, found[0]);
        controller.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        controller.setup();
        lastStarted = controller;
        // Binding the host's AIDL service is recorded among the started services; only the
        // started services proper are handed on to the test's service runner.
        Application app = RuntimeEnvironment.getApplication();
        java.util.List<Intent> startedServices = new java.util.ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null) {
                startedServices.add(next);
            }
        }
        for (Intent service : startedServices) {
            app.startService(service);
        }
        return controller.get();
    }
}
