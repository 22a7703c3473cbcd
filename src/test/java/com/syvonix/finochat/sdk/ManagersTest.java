package com.syvonix.finochat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.core.RouteTable;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.EventStreamService;
import com.syvonix.finochat.services.IBadgeManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity;

import org.gallarel.androidsdk.MXSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The badge, network, notification, plugin and web view managers, reached through FinoChatClient. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ManagersTest {

    /** The services the session started end with the test, as the process does. */
    @After
    public void tearDown() {
        Sdk.endServices();
    }

    @Test
    public void badgeCountsAddUpAndListenersHearEachChange() {
        IBadgeManager badges = Sdk.client().getBadgeManager();
        List<Integer> heard = new ArrayList<>();
        IBadgeManager.BadgeCountListener listener = manager -> heard.add(manager.getTotalCount());
        badges.addBadgeCountListener(listener);
        badges.setUnReadNoticeCount(3);
        badges.setUnReadNoticeCount(3);
        assertEquals(3, badges.getNoticeAndTaskCount());
        badges.clearBadges();
        badges.removeBadgeCountListener(listener);
        badges.setUnReadNoticeCount(5);
        // once on adding, once for the change (the repeat changes nothing), twice on clearing
        assertEquals(Arrays.asList(0, 3, 0, 0), heard);
        assertEquals(5, badges.getTotalCount());
    }

    @Test
    public void badgesCountTheUnreadMessagesAndInvitationsOfTheSession() throws Exception {
        String me = Sdk.loginNewUser("bea");
        String bob = Sdk.homeserver().registerUser("bob_b", "secret", "Bob");
        String bobToken = Sdk.homeserver().login("bob_b", "secret", null).accessToken;
        JsonObject params = new JsonObject();
        params.addProperty("name", "Invite");
        String roomId = Sdk.homeserver().createRoom(bobToken, params);
        Sdk.homeserver().invite(bobToken, roomId, me);
        // counted from the sync, with no refresh by the app
        IBadgeManager badges = Sdk.client().getBadgeManager();
        assertTrue(Sdk.await(() -> badges.getInviteRoomCount() == 1));
        assertEquals(1, badges.getTotalCount());
    }

    @Test
    public void networkListenersHearTheConnectionGoAndComeBack() throws Exception {
        Sdk.loginNewUser("nina");
        List<Boolean> heard = new ArrayList<>();
        INetworkManager network = Sdk.client().networkManager();
        network.addNetworkEventListener(heard::add);
        assertTrue(network.isNetworkConnected());

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // the system's connectivity broadcast, off then on
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(network.isNetworkConnected());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, true), heard);
    }

    @Test
    public void aMessageRaisesANotificationWhoseTapOpensItsRoom() throws Exception {
        String me = Sdk.loginNewUser("nora");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Sdk.await(() -> !EventStreamService.isStopped()));
        Sdk.homeserver().registerUser("sam_n", "secret", "Sam");
        String samToken = Sdk.homeserver().login("sam_n", "secret", null).accessToken;
        JsonObject params = new JsonObject();
        params.addProperty("name", "Lunch");
        String roomId = Sdk.homeserver().createRoom(samToken, params);
        Sdk.homeserver().invite(samToken, roomId, me);
        String myToken = Sdk.client().getSessionManager().getCurrentSession().getCredentials().accessToken;
        Sdk.homeserver().joinRoom(myToken, roomId);
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "m.text");
        content.addProperty("body", "noon?");
        Sdk.homeserver().sendEvent(samToken, roomId, "m.room.message", content, "t1");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Sdk.await(() -> shadowOf(notifications).getNotification(roomId, 60) != null));
        Notification notification = shadowOf(notifications).getNotification(roomId, 60);
        assertEquals("noon?", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(tap.toString(), tap.getDataString() != null && tap.getDataString().endsWith("chat/room/" + roomId));
    }

    @Test
    public void aRoomMutedInItsDetailPageStaysSilentAfterTheNextStart() throws Exception {
        String me = Sdk.loginNewUser("muna");
        Sdk.homeserver().registerUser("sol_m", "secret", "Sol");
        String solToken = Sdk.homeserver().login("sol_m", "secret", null).accessToken;
        MXSession session = Sdk.client().getSessionManager().getCurrentSession();
        String[] rooms = new String[2];
        for (int i = 0; i < 2; i++) {
            JsonObject params = new JsonObject();
            params.addProperty("name", i == 0 ? "Quiet" : "Loud");
            rooms[i] = Sdk.homeserver().createRoom(solToken, params);
            Sdk.homeserver().invite(solToken, rooms[i], me);
            Sdk.homeserver().joinRoom(session.getCredentials().accessToken, rooms[i]);
        }
        assertTrue(Sdk.await(() -> session.getDataHandler().getRoom(rooms[0], false) != null));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RoomDetailActivity.class).putExtra("EXTRA_ROOM_ID", rooms[0]);
        ActivityController<RoomDetailActivity> detail = Robolectric.buildActivity(RoomDetailActivity.class, open).setup();
        ((SwitchButton) detail.get().findViewById(com.syvonix.finochatmessage.R.id.room_disturbable)).setChecked(true);
        assertTrue(Sdk.await(() -> session.getDataHandler().getBingRulesManager().isRoomNotificationsDisabled(rooms[0])));
        detail.pause().stop().destroy();

        // The next start of the process: the session comes back from the stored login.
        Sdk.endServices();
        RouteTable.clearProviders();
        Sdk.Result<Object> started = new Sdk.Result<>();
        Sdk.client().initFinoChatSession(RuntimeEnvironment.getApplication(), Sdk.client().getOptions(), started);
        assertTrue(started.await().toString(), started.ok());
        assertTrue(Sdk.await(() -> !EventStreamService.isStopped()));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        for (String roomId : rooms) {
            JsonObject content = new JsonObject();
            content.addProperty("msgtype", "m.text");
            content.addProperty("body", "psst");
            Sdk.homeserver().sendEvent(solToken, roomId, "m.room.message", content, "t" + roomId);
        }
        assertTrue(Sdk.await(() -> shadowOf(notifications).getNotification(rooms[1], 60) != null));
        assertNull(shadowOf(notifications).getNotification(rooms[0], 60));
        // a message naming the user still notifies in the muted room
        JsonObject naming = new JsonObject();
        naming.addProperty("msgtype", "m.text");
        naming.addProperty("body", "@muna psst");
        Sdk.homeserver().sendEvent(solToken, rooms[0], "m.room.message", naming, "t-naming");
        assertTrue(Sdk.await(() -> shadowOf(notifications).getNotification(rooms[0], 60) != null));
    }

    @Test
    public void pluginMenusAreKeptAndTheContactsGroupOrderHoldsFourDistinctGroups() {
        IPluginManager plugins = Sdk.client().pluginManager();
        List<IPluginManager.MenuItem> items = Arrays.asList(new IPluginManager.MenuItem(100, "Files", 0));
        plugins.registerRoomExtMenu(items, (context, menu, data) -> {
        });
        assertEquals("Files", plugins.getMenuItems().get(0).getName());
        for (String group : new String[]{IPluginManager.GROUP_INJECT, IPluginManager.GROUP_FIX, IPluginManager.GROUP_FIX,
                IPluginManager.GROUP_CONTACT, IPluginManager.GROUP_DYNAMIC, "GroupOther"}) {
            plugins.setContactsGroupOrder(group);
        }
        assertEquals(Arrays.asList(IPluginManager.GROUP_INJECT, IPluginManager.GROUP_FIX, IPluginManager.GROUP_CONTACT,
                IPluginManager.GROUP_DYNAMIC), plugins.getContactsGroupOrder());
    }

    @Test
    public void aRegisteredJsHandlerAnswersThePage() throws Exception {
        Sdk.client().getWebViewManager().registerHandler(new IWebViewManager.WebViewHandler("host_echo",
                (activity, data, callback) -> callback.success(data + "!")));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BridgeWebView webView = new BridgeWebView(activity);
        ServiceLocator.getInstance().getJsBridge().attachTo(activity, webView);

        // The page calls the handler through the bridge's native channel, then the page finishes loading.
        Object channel = shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method post = channel.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(channel, "{\"handlerName\":\"host_echo\",\"data\":\"hi\",\"callbackId\":\"cb1\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");

        String reply = shadowOf(webView).getLastEvaluatedJavascript();
        assertNotNull(reply);
        assertTrue(reply, reply.contains("cb1") && reply.contains("hi!"));
    }
}
