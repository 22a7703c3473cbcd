package com.syvonix.finoapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.ISdkVersion;
import com.syvonix.lib.applet.jsbridge.WebViewJsBridge;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity;
import com.syvonix.lib.applet.page.view.TabBar;
import com.syvonix.lib.applet.page.view.moremenu.MoreMenu;
import com.syvonix.lib.applet.utils.AppletFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The applet runtime behind the licence: an applet opened by id is downloaded, unzipped and shown
 * in its page; the page's JS API calls are answered; the more-menu and the media viewer work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class AppletRuntimeTest {

    private static final String PAGE = "<html><body><h1>Hello applet</h1></body></html>";

    private Activity host;
    private String userId;

    @Before
    public void setUp() throws Exception {
        Applets.runtimeAsDeclared();
        userId = Sdk.loginNewUser("runner" + System.nanoTime());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    /** Opens the applet as the app does (IFinAppletManager.startApp) and waits for its page. */
    private FinAppHomeActivity open(String appId) throws Exception {
        FinoChatClient.getInstance().getAppletManager().startApp(host, appId);
        FinAppHomeActivity page = Applets.started(host, FinAppHomeActivity.class);
        assertNotNull("the applet page was not started", page);
        Sdk.await(() -> loadedUrl(page) != null || page.isFinishing());
        return page;
    }

    private static String loadedUrl(FinAppHomeActivity page) {
        return shadowOf(page.getCurrentPage().getWebView()).getLastLoadedUrl();
    }

    /** The page calls a JS API through the bridge the runtime put on its web view. */
    private static String call(FinAppHomeActivity page, String event, String params, String callbackId) throws Exception {
        ShadowWebView web = shadowOf(page.getCurrentPage().getWebView());
        WebViewJsBridge bridge = (WebViewJsBridge) web.getJavascriptInterface(FinAppHomeActivity.JS_INTERFACE);
        bridge.invokeHandler(event, params, callbackId);
        String[] answer = new String[1];
        Sdk.await(() -> (answer[0] = web.getLastEvaluatedJavascript()) != null && answer[0].contains("\"" + callbackId + "\""));
        return answer[0];
    }

    @Test
    public void anAppletOpenedByIdIsDownloadedUnzippedAndShownInItsPage() throws Exception {
        String appId = Applets.publish("Weather", PAGE);

        FinAppHomeActivity page = open(appId);

        File unzipped = AppletFileUtils.getAppletUnzipDir(page, appId);
        assertEquals("file://" + unzipped.getAbsolutePath() + "/service.html", loadedUrl(page));
        assertTrue(new File(unzipped, "service.html").exists());
        assertEquals("Weather", page.getTitle().toString());
        // The download is kept as the applet's record: it now counts among the applets used.
        assertEquals("Weather", com.syvonix.lib.applet.client.FinAppClient.INSTANCE.getAppletEnv().getApplet(appId).getName());
    }

    @Test
    public void aPackageWithoutItsServicePageDoesNotOpen() throws Exception {
        String appId = Applets.publish("Broken", (String) null);

        FinAppHomeActivity page = open(appId);

        assertTrue(page.isFinishing());
        assertNull(loadedUrl(page));
        assertEquals(page.getString(com.syvonix.lib.applet.R.string.fin_applet_download_applet_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDeviceApisAnswerThePage() throws Exception {
        FinAppHomeActivity page = open(Applets.publish("Device", PAGE));
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(call(page, "vibrateLong", "{}", "v1").contains("vibrateLong:ok"));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(400L, shadowOf(vibrator).getMilliseconds());

        assertTrue(call(page, "setScreenBrightness", "{\"value\":0.25}", "s1").contains("setScreenBrightness:ok"));
        assertEquals(0.25f, page.getWindow().getAttributes().screenBrightness, 0.001f);
        String brightness = call(page, "getScreenBrightness", "{}", "s2");
        assertTrue(brightness, brightness.contains("\"value\":0.25"));
        assertTrue(call(page, "setScreenBrightness", "{\"value\":3}", "s3").contains("setScreenBrightness:fail"));
        call(page, "setKeepScreenOn", "{\"keepScreenOn\":true}", "s4");
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Recording needs the microphone permission.
        assertTrue(call(page, "startRecord", "{}", "r0").contains("startRecord:fail"));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(call(page, "startRecord", "{}", "r1").contains("startRecord:ok"));
        String recorded = call(page, "stopRecord", "{}", "r2");
        assertTrue(recorded, recorded.contains("stopRecord:ok") && recorded.contains("tmp_") && recorded.contains(".m4a"));

        // The recording plays back; the page is answered once it has played to its end.
        String name = recorded.substring(recorded.indexOf("tmp_"), recorded.indexOf(".m4a") + 4);
        String file = new File(page.getFileManager().getCacheDir(page), name).getAbsolutePath();
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(file),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowWebView web = shadowOf(page.getCurrentPage().getWebView());
        ((WebViewJsBridge) web.getJavascriptInterface(FinAppHomeActivity.JS_INTERFACE))
                .invokeHandler("playVoice", "{\"filePath\":\"finfile://" + name + "\"}", "p0");
        assertTrue(Applets.awaitDrawn(() -> web.getLastEvaluatedJavascript().contains("\"p0\"")));
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("playVoice:ok"));

        // Stopping voice that never played still answers; a voice that cannot be read fails.
        assertTrue(call(page, "stopVoice", "{}", "p1").contains("stopVoice:ok"));
        assertTrue(call(page, "playVoice", "{\"filePath\":\"\"}", "p2").contains("playVoice:fail"));

        // An event no handler serves is answered with a failure.
        assertTrue(call(page, "noSuchApi", "{}", "n1").contains("noSuchApi:fail"));
    }

    @Test
    public void theRequestApiFetchesForThePage() throws Exception {
        FinAppHomeActivity page = open(Applets.publish("Fetcher", PAGE));
        String url = Sdk.backend().url() + "api/v1/finstore/favorites?userId=" + java.net.URLEncoder.encode(userId, "UTF-8");

        String answer = call(page, "request", "{\"url\":\"" + url + "\",\"method\":\"GET\",\"header\":{}}", "q1");

        assertTrue(answer, answer.contains("request:ok") && answer.contains("\"statusCode\":200"));

        // A request without headers is sent as well.
        String bare = call(page, "request", "{\"url\":\"" + url + "\",\"method\":\"GET\"}", "q2");
        assertTrue(bare, bare.contains("request:ok") && bare.contains("\"statusCode\":200"));
    }

    @Test
    public void anAppletStillAnswersItsPageWhenASecondIsOpen() throws Exception {
        FinAppHomeActivity first = open(Applets.publish("First", PAGE));
        open(Applets.publish("Second", PAGE));

        assertTrue(call(first, "vibrateLong", "{}", "v2").contains("vibrateLong:ok"));
    }

    @Test
    public void theMoreMenuOffersForwardAndCollectsTheApplet() throws Exception {
        String appId = Applets.publish("Menu", PAGE);
        FinAppHomeActivity page = open(appId);
        android.support.v7.widget.RecyclerView items = openMoreMenu(page, "true");
        java.util.List<String> titles = menuTitles(items);
        assertEquals(java.util.Arrays.asList(page.getString(com.syvonix.lib.applet.R.string.fin_applet_more_menu_forward),
                page.getString(com.syvonix.lib.applet.R.string.fin_applet_more_menu_collect),
                page.getString(com.syvonix.lib.applet.R.string.fin_applet_more_menu_about_info, "Menu")), titles);

        menuRow(items, 1).findViewById(com.syvonix.lib.applet.R.id.flRoot).performClick();

        assertTrue(Sdk.await(() -> {
            try {
                return Applets.favourites(userId).contains(appId);
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /** Opens the page's more-menu, the page answering its share check; gives the menu's list. */
    private static android.support.v7.widget.RecyclerView openMoreMenu(FinAppHomeActivity page, String share) throws Exception {
        MoreMenu menu = page.getMoreMenu();
        page.getToolbar().findViewById(com.syvonix.lib.applet.R.id.btn_more).performClick();
        ShadowWebView web = shadowOf(page.getCurrentPage().getWebView());
        assertTrue(Sdk.await(() -> web.getLastEvaluatedJavascriptCallback() != null
                && web.getLastEvaluatedJavascript().contains("onShareAppMessage")));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(share);
        assertTrue(Sdk.await(() -> menu.getVisibility() == View.VISIBLE));
        return menu.findViewById(com.syvonix.lib.applet.R.id.rvMenus);
    }

    private static final String COLOURS = "\"textColor\":\"#000000\",\"selectedTextColor\":\"#FF0000\",";

    /**
     * An applet whose app-config.json gives two tabs with the given colour members, at the given
     * position (null: the default).
     */
    private static String tabbedApplet(String name, String position, String colours) {
        com.google.gson.JsonObject files = new com.google.gson.JsonObject();
        files.addProperty("service.html", PAGE);
        files.addProperty("pages/home.html", PAGE);
        files.addProperty("pages/mine.html", PAGE);
        files.addProperty("app-config.json", "{\"entryPagePath\":\"pages/home\",\"tabBar\":{"
                + (position == null ? "" : "\"position\":\"" + position + "\",") + "\"backgroundColor\":\"#112233\",\"list\":["
                + "{\"pagePath\":\"pages/home\"," + colours + "\"text\":\"Home\"},"
                + "{\"pagePath\":\"pages/mine\"," + colours + "\"text\":\"Mine\"}]}}");
        return Applets.publish(name, files);
    }

    /** The row of tabs of the page's bottom tab bar. */
    private static android.view.ViewGroup tabs(FinAppHomeActivity page) {
        android.view.ViewGroup root = (android.view.ViewGroup) page.getToolbar().getParent();
        return (android.view.ViewGroup) ((TabBar) root.getChildAt(root.getChildCount() - 1)).getChildAt(1);
    }

    private static android.widget.TextView tabName(android.view.ViewGroup tabs, int index) {
        return tabs.getChildAt(index).findViewById(com.syvonix.lib.applet.R.id.item_name);
    }

    @Test
    public void theTabBarOfTheAppConfigShowsAboveOrBelowAndSwitchesPages() throws Exception {
        FinAppHomeActivity topPage = open(tabbedApplet("Top tabs", "top", COLOURS));
        android.view.ViewGroup topRoot = (android.view.ViewGroup) topPage.getToolbar().getParent();
        assertTrue(topRoot.getChildAt(1) instanceof TabBar);

        FinAppHomeActivity page = open(tabbedApplet("Bottom tabs", null, COLOURS));
        android.view.ViewGroup tabs = tabs(page);
        assertEquals(0xFF112233, ((android.graphics.drawable.ColorDrawable) ((View) tabs.getParent()).getBackground()).getColor());
        android.widget.TextView mine = tabName(tabs, 1);
        assertEquals("Mine", mine.getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertTrue(loadedUrl(page).endsWith("/pages/home.html"));

        tabs.getChildAt(1).performClick();

        assertTrue(loadedUrl(page).endsWith("/pages/mine.html"));
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
        assertEquals(0xFFFF0000, mine.getCurrentTextColor());
    }

    @Test
    public void tabsThatGiveNoColoursShowInTheDefaultOne() throws Exception {
        FinAppHomeActivity page = open(tabbedApplet("Plain tabs", null, ""));

        assertEquals(0xFF676767, tabName(tabs(page), 0).getCurrentTextColor());
    }

    @Test
    public void anRgbaTabColourKeepsItsAlpha() throws Exception {
        FinAppHomeActivity page = open(tabbedApplet("Rgba tabs", null, "\"textColor\":\"#000000\",\"selectedTextColor\":\"rgba(255, 0, 0, 128)\","));

        assertEquals(0x80FF0000, tabName(tabs(page), 0).getCurrentTextColor());
    }

    @Test
    public void backToHomeSelectsTheEntryTab() throws Exception {
        FinAppHomeActivity page = open(tabbedApplet("Home tabs", null, COLOURS));
        android.view.ViewGroup tabs = tabs(page);
        tabs.getChildAt(1).performClick();

        menuRow(openMoreMenu(page, "false"), 0).findViewById(com.syvonix.lib.applet.R.id.flRoot).performClick();

        assertTrue(loadedUrl(page).endsWith("/pages/home.html"));
        assertTrue(tabs.getChildAt(0).isSelected() && !tabs.getChildAt(1).isSelected());
    }

    @Test
    public void anAppletOpenedAgainStaysAmongTheAppletsUsed() throws Exception {
        String ledger = Applets.publish("Ledger", PAGE);
        open(ledger);
        open(Applets.publish("Atlas", PAGE));

        FinAppHomeActivity again = open(ledger);

        assertTrue(loadedUrl(again).endsWith("/service.html"));
        assertTrue(ARouter.getInstance().navigation(AppletService.class).isAppletInstalled(ledger));
    }

    @Test
    public void theAppletIsServedTheSdkVersion() throws Exception {
        FinAppHomeActivity page = open(Applets.publish("Version", PAGE));
        String[] version = new String[1];

        page.invokeAidlServer("", server -> version[0] = server.getAppletServiceData());

        assertEquals(ARouter.getInstance().navigation(ISdkVersion.class).getSdkVersion(), version[0]);
    }

    @Test
    public void getLocationAnswersThePageWithTheDevicesFix() throws Exception {
        FinAppHomeActivity page = open(Applets.publish("Where", PAGE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);

        String answer = call(page, "getLocation", "{}", "l1");

        assertTrue(answer, answer.contains("getLocation:ok") && answer.contains("\"latitude\":31.25") && answer.contains("\"longitude\":121.5"));
    }

    @Test
    public void aFileTheAppletOpensIsShownInThePreview() throws Exception {
        FinAppHomeActivity page = open(Applets.publish("Reader", PAGE));
        File file = new File(page.getCacheDir(), "minutes.txt");
        java.nio.file.Files.write(file.toPath(), "Minutes of the meeting".getBytes("UTF-8"));

        page.invokeAidlServer("", server -> {
            server.openFile(file.getAbsolutePath(), "txt");
            return null;
        });

        FragmentContainerActivity preview = Applets.started(page, FragmentContainerActivity.class);
        assertNotNull(preview);
        Applets.settle();
        android.view.ViewGroup reader = (android.view.ViewGroup) preview.getSupportFragmentManager().findFragmentByTag("/common/tbsReaderFragment").getView();
        assertEquals("Minutes of the meeting", ((android.widget.TextView) reader.getChildAt(0)).getText().toString());
    }

    /** The row the menu's list shows at a position (made by its adapter, as the list does). */
    @SuppressWarnings("unchecked")
    private static View menuRow(android.support.v7.widget.RecyclerView list, int position) {
        android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> adapter =
                (android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>) list.getAdapter();
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static java.util.List<String> menuTitles(android.support.v7.widget.RecyclerView list) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.widget.TextView text = menuRow(list, i).findViewById(com.syvonix.lib.applet.R.id.tvTitle);
            titles.add(text.getText().toString());
        }
        return titles;
    }

    @Test
    public void previewVideoOpensTheMediaViewer() throws Exception {
        FinAppHomeActivity page = open(Applets.publish("Video", PAGE));

        ShadowWebView web = shadowOf(page.getCurrentPage().getWebView());
        WebViewJsBridge bridge = (WebViewJsBridge) web.getJavascriptInterface(FinAppHomeActivity.JS_INTERFACE);
        bridge.invokeHandler("previewVideo", "{\"url\":\"https://media.example/clip.mp4\"}", "m1");

        MediaViewerActivity viewer = Applets.started(page, MediaViewerActivity.class);
        assertNotNull(viewer);
        android.support.v4.view.ViewPager pager = viewer.findViewById(com.syvonix.lib.applet.R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void aVideoPickedFromTheAlbumAnswersChooseVideoWithItsTempFile() throws Exception {
        FinAppHomeActivity page = open(Applets.publish("Clips", PAGE));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File video = new File(app.getFilesDir(), "clip.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), -1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ShadowWebView web = shadowOf(page.getCurrentPage().getWebView());
        ((WebViewJsBridge) web.getJavascriptInterface(FinAppHomeActivity.JS_INTERFACE))
                .invokeHandler("chooseVideo", "{\"sourceType\":[\"album\"]}", "c1");
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<View> rows = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, "Album", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "extra_result_selection_path", new ArrayList<>(Collections.singletonList(video.getAbsolutePath()))));

        assertTrue("chooseVideo was not answered", Sdk.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("\"c1\"")));
        String answer = web.getLastEvaluatedJavascript();
        org.json.JSONObject result = new org.json.JSONObject(answer.substring(answer.indexOf('{'), answer.lastIndexOf(')')));
        assertEquals(answer, "chooseVideo:ok", result.optString("errMsg"));
        String tempFilePath = result.getString("tempFilePath");
        assertTrue(tempFilePath, tempFilePath.startsWith("finfile://tmp_"));
        assertTrue(new File(page.getFileManager().getCacheDir(page), tempFilePath.substring("finfile://".length())).exists());
        assertEquals(4200, result.getInt("duration"));
    }
}
