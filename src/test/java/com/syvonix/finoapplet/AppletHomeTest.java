package com.syvonix.finoapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finoapplet.search.AppletSearchHelper;
import com.syvonix.finoapplet.view.AppletActivity;
import com.syvonix.finoapplet.view.AppletSearchActivity;
import com.syvonix.finoapplet.viewmodel.AppletViewModel;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.utility.views.ClearableEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The applet home, favourites, search and drawer, behind the licence, from the store stand-in, and
 * the file preview the applets open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class AppletHomeTest {

    private static final String PAGE = "<html><body>applet</body></html>";

    private Activity host;
    private String userId;

    @Before
    public void setUp() throws Exception {
        Applets.runtimeAsDeclared();
        userId = Sdk.loginNewUser("home" + System.nanoTime());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    /** The names a list shows in its rows' text view. */
    private static List<String> names(RecyclerView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                names.add(text.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void theHomeListsTheAppletsUsedAndTheFavourites() throws Exception {
        String used = Applets.publish("Calendar", PAGE);
        String favourite = Applets.publish("Notes", PAGE);
        // One applet is used (opened once), the other made a favourite.
        FinoChatClient.getInstance().getAppletManager().startApp(host, used);
        FinAppHomeActivity page = Applets.started(host, FinAppHomeActivity.class);
        assertNotNull(page);
        assertTrue(Sdk.await(() -> org.robolectric.Shadows.shadowOf(page.getCurrentPage().getWebView()).getLastLoadedUrl() != null));
        AppletSearchHelper.INSTANCE.addFavorite(favourite).blockingAwait();

        ARouter.getInstance().build("/finoapplet/appletActivity").navigation(host);
        AppletActivity home = Applets.started(host, AppletActivity.class);
        assertNotNull(home);

        RecyclerView recent = home.findViewById(R.id.rvRecentlyUsed);
        RecyclerView favourites = home.findViewById(R.id.rvMyFavourite);
        assertTrue(Sdk.await(() -> names(recent, R.id.tv_name).contains("Calendar")
                && names(favourites, R.id.tv_name).contains("Notes")));
        assertEquals(1, favourites.getAdapter().getItemCount());
        // Coming back to the screen refreshes the lists in place rather than adding to them (the
        // favourite fetched once is kept locally, so it counts among the applets used from then).
        Applets.lastStarted.pause().resume();
        assertTrue(Applets.awaitDrawn(() -> recent.getAdapter().getItemCount() == 2));
        Applets.lastStarted.pause().resume();
        Applets.settle();
        assertEquals(2, recent.getAdapter().getItemCount());
        assertEquals(1, favourites.getAdapter().getItemCount());
    }

    @Test
    public void aFavouriteIsAddedAndRemoved() throws Exception {
        String appId = Applets.publish("Expenses", PAGE);

        AppletSearchHelper.INSTANCE.addFavorite(appId).blockingAwait();
        assertEquals(java.util.Collections.singletonList(appId), Applets.favourites(userId));

        AppletViewModel model = new AppletViewModel(RuntimeEnvironment.getApplication());
        model.loadMyApplets();
        assertTrue(Sdk.await(() -> model.getMyApplets().getValue() != null && model.getMyApplets().getValue().size() == 1));
        model.removeAppletAndRefreshMy(appId);
        assertTrue(Sdk.await(() -> model.getMyApplets().getValue() != null && model.getMyApplets().getValue().isEmpty()));
        assertTrue(Applets.favourites(userId).isEmpty());
    }

    @Test
    public void searchingByNameShowsTheStoresApplets() throws Exception {
        String token = "Zephyr" + System.nanoTime();
        Applets.publish(token + " Maps", PAGE);
        Applets.publish("Unrelated", PAGE);

        ARouter.getInstance().build("/finoapplet/appletSearchActivity").navigation(host);
        AppletSearchActivity search = Applets.started(host, AppletSearchActivity.class);
        assertNotNull(search);
        ClearableEditText box = search.findViewById(R.id.edtSearch);
        box.setText(token);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecyclerView results = search.findViewById(R.id.rv_search_result_applet);
        @SuppressWarnings("unchecked")
        com.syvonix.finochat.modules.base.MultiTypeAdapter2<Applet> found =
                (com.syvonix.finochat.modules.base.MultiTypeAdapter2<Applet>) results.getAdapter();
        assertTrue(Applets.awaitDrawn(() -> found.getItemCount() > 0));
        assertEquals(1, found.getItemCount());
        assertEquals(token + " Maps", found.getItems().get(0).getName());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result).getVisibility());
        // The search is kept in the history.
        assertTrue(AppletSearchHelper.INSTANCE.getSearchHistory().contains(token));
    }

    @Test
    public void theDrawerShowsTheFavouritesAndReloadsWhenOpened() throws Exception {
        String first = Applets.publish("Tasks", PAGE);
        AppletSearchHelper.INSTANCE.addFavorite(first).blockingAwait();
        AppletService service = ARouter.getInstance().navigation(AppletService.class);
        DrawerLayout drawer = new DrawerLayout(host);
        FrameLayout container = new FrameLayout(host);
        drawer.addView(container, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT, android.view.Gravity.START));
        host.setContentView(drawer);

        service.attachView(drawer, container);

        RecyclerView favourites = container.findViewById(R.id.rvMyFavourite);
        assertTrue(Sdk.await(() -> names(favourites, R.id.tv_name).contains("Tasks")));
        String second = Applets.publish("Timesheet", PAGE);
        AppletSearchHelper.INSTANCE.addFavorite(second).blockingAwait();
        drawer.openDrawer(android.view.Gravity.START);
        assertTrue(Sdk.await(() -> names(favourites, R.id.tv_name).contains("Timesheet")));
        assertFalse(names(favourites, R.id.tv_name).size() > 2);
    }

    @Test
    public void theFilePreviewShowsTheKindItsCallerGives() throws Exception {
        AppletService service = ARouter.getInstance().navigation(AppletService.class);
        File picture = new File(host.getCacheDir(), "chart.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File download = new File(host.getCacheDir(), "download");
        java.nio.file.Files.write(download.toPath(), "Plain notes".getBytes("UTF-8"));

        service.openAppletWithPath(host, picture.getAbsolutePath(), "png");
        ImageView image = (ImageView) preview();
        assertEquals(12, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        service.openAppletWithPath(host, download.getAbsolutePath(), "txt");
        assertEquals("Plain notes", ((TextView) ((ViewGroup) preview()).getChildAt(0)).getText().toString());
    }

    /** The view of the file preview the app starts next. */
    private View preview() throws Exception {
        FragmentContainerActivity screen = Applets.started(host, FragmentContainerActivity.class);
        return screen.getSupportFragmentManager().findFragmentByTag("/common/tbsReaderFragment").getView();
    }
}
