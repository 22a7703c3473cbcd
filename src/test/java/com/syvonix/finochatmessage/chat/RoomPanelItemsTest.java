package com.syvonix.finochatmessage.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.repository.stock.StockService;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.IPluginManager;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finocustomerservice.ConsultServiceImpl;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The room's "+" panel items beyond media and calls: each reaches what it stands for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFinoChatSDKCoreClient.class, RoomPanelItemsTest.CustomerService.class})
public class RoomPanelItemsTest {

    /** The customer-service module as the room reaches it: each call is kept, then the stand-in answers. */
    @Implements(ConsultServiceImpl.class)
    public static class CustomerService {
        static final List<String> calls = new CopyOnWriteArrayList<>();

        @Implementation
        protected void sendOrderRequest(Context context, String fcid, String accessToken, String count, String roomId,
                                        String question, Function1<? super Boolean, Unit> complete) {
            calls.add("sendOrderRequest " + fcid + " " + roomId);
            complete.invoke(false);
        }

        @Implementation
        protected void dispatchConsultOrder(Context context, String fcid, String questionType, String roomId, String accessToken,
                                            List<String> orderIds, boolean isUrgent, boolean autoAccept, String retailName,
                                            String retailId, Function1<? super String, Unit> complete) {
            calls.add("dispatchConsultOrder " + fcid + " " + roomId + " " + orderIds);
            complete.invoke(null);
        }
    }

    private static final String DISPATCH_TOPIC =
            "{\"topic\":\"help\",\"custService\":{\"type\":\"dispatch\",\"orderId\":\"order-7\",\"staffId\":\"s1\"}}";

    private InProcessHomeserver server;
    private String me;
    private String other;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private FinoChatOption options;
    private String appType;
    private boolean applet;
    private final FinoFeature feature = ShadowFinoChatSDKCoreClient.feature;

    @Before
    public void logIn() throws Exception {
        server = Sdk.homeserver();
        String name = "paneluser" + System.nanoTime();
        other = server.registerUser(name + "b", "secret", "Bob " + name);
        me = Sdk.loginNewUser(name);
        assertTrue(Sdk.await(() -> {
            MXSession s = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
            return s != null && s.getDataHandler().isInitialSyncComplete();
        }));
        options = FinoChatClient.getInstance().getOptions();
        appType = options.getAppType();
        applet = options.roomMenu.applet;
        CustomerService.calls.clear();
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        options.setAppType(appType);
        options.roomMenu.applet = applet;
        ShadowFinoChatSDKCoreClient.feature = feature;
        Sdk.endServices();
    }

    private String token(String userId) {
        String local = userId.substring(1, userId.indexOf(':'));
        return server.login(local, "secret", local + "-other-device").accessToken;
    }

    /** A room made by the other user, with this topic (may be null), that I have joined. */
    private String roomWithOther(String name, String topic) throws InterruptedException {
        JsonObject params = new JsonObject();
        params.addProperty("name", name);
        if (topic != null) params.addProperty("topic", topic);
        JsonArray invite = new JsonArray();
        invite.add(me);
        params.add("invite", invite);
        String roomId = server.createRoom(token(other), params);
        server.joinRoom(token(me), roomId);
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertTrue(Sdk.await(() -> session.getDataHandler().getRoom(roomId, false) != null
                && session.getDataHandler().getRoom(roomId, false).getMember(me) != null
                && "join".equals(session.getDataHandler().getRoom(roomId, false).getMember(me).membership)));
        return roomId;
    }

    private RoomActivity open(String roomId) {
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId)
                .navigation(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the route starts an activity", started);
        ActivityController<RoomActivity> screen = Robolectric.buildActivity(RoomActivity.class, started);
        screens.add(screen);
        screen.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        return screen.setup().get();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** Taps the "+" panel item with this label, paging through the panel until it shows. */
    private static void tapPanelItem(RoomActivity activity, String label) {
        activity.findViewById(R.id.btn_more).performClick();
        View panel = activity.findViewById(R.id.functions_view);
        ViewPager pager = findPager(panel);
        assertNotNull(pager);
        View item = null;
        for (int page = 0; item == null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            layout(panel);
            item = findText(panel, label);
        }
        assertNotNull("the panel offers " + label, item);
        while (!item.hasOnClickListeners() && item.getParent() instanceof View) item = (View) item.getParent();
        item.performClick();
        assertEquals("the panel closes", View.GONE, panel.getVisibility());
    }

    /** The screen the item started. */
    private static String startedScreen() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen is started", started);
        return started.getComponent().getClassName();
    }

    @Test
    public void netDiskAppletToDoAndTaskOpenTheirScreens() throws Exception {
        options.roomMenu.applet = true;
        String roomId = roomWithOther("Work room", null);
        RoomActivity activity = open(roomId);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started while the room opened
        }

        tapPanelItem(activity, activity.getString(R.string.security_disk));
        assertEquals(com.syvonix.finochat.netdisk.NetDiskActivity.class.getName(), startedScreen());
        tapPanelItem(activity, activity.getString(R.string.applet));
        assertEquals(com.syvonix.finoapplet.view.AppletActivity.class.getName(), startedScreen());
        tapPanelItem(activity, activity.getString(R.string.todo));
        assertEquals(com.syvonix.finowork.todo.TodoActivity.class.getName(), startedScreen());
        tapPanelItem(activity, "新建任务");
        assertEquals(com.syvonix.finowork.task.TaskCreateActivity.class.getName(), startedScreen());
    }

    @Test
    public void inviteOffersTheInvitationsAndSendsTheLoginOne() throws Exception {
        options.setAppType("STAFF");
        String roomId = roomWithOther("Dispatch room", DISPATCH_TOPIC);
        RoomActivity activity = open(roomId);
        assertTrue(Sdk.await(() -> activity.getMessageSender() != null));

        tapPanelItem(activity, activity.getString(R.string.invite));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the invite popup shows", popup);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_invite_login).performClick();
        assertTrue(!popup.isShowing());

        String title = activity.getString(R.string.fc_room_invite_login_chat);
        assertTrue("the login invitation reaches the room", Sdk.await(() ->
                server.messages(token(other), roomId, null, "b", 50).chunk.stream().anyMatch(e -> isInvite(e, title))));
    }

    private static boolean isInvite(Event e, String title) {
        if (!"m.room.message".equals(e.type) || e.getContent() == null) return false;
        JsonObject c = e.getContent().getAsJsonObject();
        return c.has("msgtype") && "m.url".equals(c.get("msgtype").getAsString()) && c.has("info")
                && title.equals(c.getAsJsonObject("info").get("title").getAsString())
                && "swan.native.login".equals(c.getAsJsonObject("info").get("action").getAsString());
    }

    @Test
    public void evaluationAndTransferGoToTheCustomerServiceModule() throws Exception {
        options.setAppType("STAFF");
        String roomId = roomWithOther("Order room", DISPATCH_TOPIC);
        RoomActivity activity = open(roomId);

        tapPanelItem(activity, activity.getString(R.string.reques_evaluate));
        tapPanelItem(activity, activity.getString(R.string.trans_order));
        assertEquals(java.util.Arrays.asList("sendOrderRequest " + me + " " + roomId,
                "dispatchConsultOrder " + me + " " + roomId + " [order-7]"), CustomerService.calls);
    }

    @Test
    public void stockPutsTheSignInTheComposerAndListsTheStocks() throws Exception {
        // the stock item is offered where the licence has the stock plugin but not Swan
        FinoFeature noSwan = ShadowFinoChatSDKCoreClient.features(true);
        noSwan.setSwan(false);
        ShadowFinoChatSDKCoreClient.feature = noSwan;
        String code = String.valueOf(600000 + (System.nanoTime() % 90000));
        JsonObject stock = new JsonObject();
        stock.addProperty("code", code);
        stock.addProperty("name", "招商银行");
        Sdk.backend().store().list("stocks").add(stock);
        new StockService().loadStocks().blockingFirst();
        String roomId = roomWithOther("Stock room", null);
        RoomActivity activity = open(roomId);
        EditText input = activity.findViewById(R.id.et_input);
        input.setText("buy ");
        input.setSelection(4);

        tapPanelItem(activity, activity.getString(R.string.stock));
        assertEquals("buy $", input.getText().toString());
        ViewGroup prompts = activity.findViewById(R.id.candidateContainer);
        assertTrue("the stock list shows", Sdk.await(() -> {
            layout(prompts);
            return prompts.getVisibility() == View.VISIBLE && findText(prompts, code + " 招商银行") != null;
        }));
    }

    @Test
    public void aPluginItemGoesToThePluginsListener() throws Exception {
        IPluginManager plugins = FinoChatClient.getInstance().pluginManager();
        List<String> picked = new CopyOnWriteArrayList<>();
        plugins.registerRoomExtMenu(Collections.singletonList(new IPluginManager.MenuItem(4711, "Quotes", R.drawable.input_add_stock)),
                (Context context, IPluginManager.MenuItem menu, Map<String, ?> data) -> picked.add(menu.getId() + " " + menu.getName()));
        try {
            String roomId = roomWithOther("Plugin room", null);
            RoomActivity activity = open(roomId);
            tapPanelItem(activity, "Quotes");
            assertEquals(Collections.singletonList("4711 Quotes"), picked);
        } finally {
            plugins.registerRoomExtMenu(Collections.emptyList(), (context, menu, data) -> {
            });
        }
    }
}
