package com.syvonix.finoapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.search.AppletSearchHelper;
import com.syvonix.finoapplet.view.AppletActivity;
import com.syvonix.finoapplet.view.MyAppletActivity;
import com.syvonix.finoapplet.view.UsedAppletActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The "my applets" and "used applets" lists, opened from the applet home's section titles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class AppletListsTest {

    private static final String PAGE = "<html><body>applet</body></html>";

    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Activity host;
    private String userId;

    @Before
    public void setUp() throws Exception {
        Applets.runtimeAsDeclared();
        userId = Sdk.loginNewUser("lists" + System.nanoTime());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        screens.add(controller);
        host = controller.get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    private <T extends Activity> T started(Activity from, Class<T> type) throws InterruptedException {
        T activity = Applets.started(from, type);
        assertNotNull(type.getSimpleName() + " started", activity);
        screens.add(Applets.lastStarted);
        return activity;
    }

    /** The applet home, as the app opens it. */
    private AppletActivity home() throws InterruptedException {
        ARouter.getInstance().build("/finoapplet/appletActivity").navigation(host);
        return started(host, AppletActivity.class);
    }

    /** The rows the list shows, by the applet name in each. */
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        for (View row : rows(list)) {
            if (name.equals(((TextView) row.findViewById(R.id.tvName)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    @Test
    public void myAppletsListsTheFavouritesAndOneIsRemoved() throws Exception {
        String ledger = Applets.publish("Ledger", PAGE);
        String atlas = Applets.publish("Atlas", PAGE);
        AppletSearchHelper.INSTANCE.addFavorite(ledger).blockingAwait();
        AppletSearchHelper.INSTANCE.addFavorite(atlas).blockingAwait();

        AppletActivity home = home();
        home.findViewById(R.id.tvMyFavourite).performClick();
        MyAppletActivity mine = started(home, MyAppletActivity.class);
        RecyclerView list = mine.findViewById(R.id.rvApplets);
        assertTrue(Applets.awaitDrawn(() -> names(list).size() == 2));
        assertTrue(names(list).containsAll(java.util.Arrays.asList("Ledger", "Atlas")));

        // A long press offers to take the applet off the list.
        row(list, "Atlas").performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Applets.awaitDrawn(() -> names(list).equals(Collections.singletonList("Ledger"))));
        assertEquals(Collections.singletonList(ledger), Applets.favourites(userId));
    }

    @Test
    public void aFavouriteWithAnUnpublishedTimeInMillisecondsIsListed() throws Exception {
        String ledger = Applets.publish("Ledger", PAGE);
        for (com.google.gson.JsonElement applet : Sdk.backend().store().list("applets")) {
            if (ledger.equals(applet.getAsJsonObject().get("appId").getAsString())) {
                com.google.gson.JsonObject status = new com.google.gson.JsonObject();
                status.addProperty("lastUpdated", System.currentTimeMillis());
                applet.getAsJsonObject().add("unpublishedStatus", status);
            }
        }
        AppletSearchHelper.INSTANCE.addFavorite(ledger).blockingAwait();

        List<String> favourites = new ArrayList<>();
        for (com.syvonix.finoapplet.finoappletapi.Applet applet : AppletSearchHelper.INSTANCE.getFavoriteApplets().blockingGet()) {
            favourites.add(applet.getName());
        }
        assertEquals(Collections.singletonList("Ledger"), favourites);
    }

    @Test
    public void usedAppletsListsTheOnesOpenedAndATapOpensOne() throws Exception {
        String compass = Applets.publish("Compass", PAGE);
        FinoChatClient.getInstance().getAppletManager().startApp(host, compass);
        assertNotNull(started(host, FinAppHomeActivity.class));
        // The opened applet is kept on the device in the background; the list reads it on resume.
        assertTrue(Sdk.await(() -> AppletSearchHelper.INSTANCE.getAllApplets().stream().anyMatch(a -> "Compass".equals(a.getName()))));

        AppletActivity home = home();
        home.findViewById(R.id.tvRecentlyUsed).performClick();
        UsedAppletActivity used = started(home, UsedAppletActivity.class);
        RecyclerView list = used.findViewById(R.id.rvApplets);
        assertTrue(Applets.awaitDrawn(() -> names(list).contains("Compass")));
        assertEquals(View.GONE, used.findViewById(R.id.tvEmpty).getVisibility());

        row(list, "Compass").performClick();
        assertNotNull("the applet opens again", started(used, FinAppHomeActivity.class));
    }
}
