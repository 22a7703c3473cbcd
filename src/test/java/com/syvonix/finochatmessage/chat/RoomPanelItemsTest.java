package com.syvonix.finochatmessage.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syvonix.finochatmessage.chat.viewers.Rooms.layout;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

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
import com.syvonix.finochatmessage.chat.viewers.Rooms;

import org.gallarel.androidsdk.rest.model.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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

    private Rooms rooms;
    private FinoChatOption options;
    private String appType;
    private boolean applet;
    private final FinoFeature feature = ShadowFinoChatSDKCoreClient.feature;

    @Before
    public void logIn() throws Exception {
        rooms = new Rooms("paneluser");
        options = FinoChatClient.getInstance().getOptions();
        appType = options.getAppType();
        applet = options.roomMenu.applet;
        CustomerService.calls.clear();
    }

    @After
    public void close() {
        rooms.close();
        options.setAppType(appType);
        options.roomMenu.applet = applet;
        ShadowFinoChatSDKCoreClient.feature = feature;
    }

    /** Taps the "+" panel item with this label; the panel closes. */
    private static void tapPanelItem(RoomActivity activity, String label) {
        assertEquals("the panel closes", View.GONE, Rooms.tapPanelItem(activity, label).getVisibility());
    }

    /** The screen the item started. */
    private static String startedScreen() {
        Intent started = Rooms.nextStarted();
        assertNotNull("a screen is started", started);
        return started.getComponent().getClassName();
    }

    @Test
    public void netDiskAppletToDoAndTaskOpenTheirScreens() throws Exception {
        options.roomMenu.applet = true;
        String roomId = rooms.roomWithOther("Work room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);
        Rooms.drainStarted();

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
        String roomId = rooms.roomWithOther("Dispatch room", false, DISPATCH_TOPIC);
        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue(Sdk.await(() -> activity.getMessageSender() != null));

        tapPanelItem(activity, activity.getString(R.string.invite));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the invite popup shows", popup);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_invite_login).performClick();
        assertTrue(!popup.isShowing());

        String title = activity.getString(R.string.fc_room_invite_login_chat);
        assertTrue("the login invitation reaches the room", Sdk.await(() ->
                rooms.server.messages(rooms.token(rooms.other), roomId, null, "b", 50).chunk.stream().anyMatch(e -> isInvite(e, title))));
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
        String roomId = rooms.roomWithOther("Order room", false, DISPATCH_TOPIC);
        RoomActivity activity = rooms.openRoom(roomId);

        tapPanelItem(activity, activity.getString(R.string.reques_evaluate));
        tapPanelItem(activity, activity.getString(R.string.trans_order));
        assertEquals(java.util.Arrays.asList("sendOrderRequest " + rooms.me + " " + roomId,
                "dispatchConsultOrder " + rooms.me + " " + roomId + " [order-7]"), CustomerService.calls);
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
        String roomId = rooms.roomWithOther("Stock room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);
        EditText input = activity.findViewById(R.id.et_input);
        input.setText("buy ");
        input.setSelection(4);

        tapPanelItem(activity, activity.getString(R.string.stock));
        assertEquals("buy $", input.getText().toString());
        ViewGroup prompts = activity.findViewById(R.id.candidateContainer);
        assertTrue("the stock list shows", Sdk.await(() -> {
            layout(prompts);
            return prompts.getVisibility() == View.VISIBLE && Rooms.findText(prompts, code + " 招商银行") != null;
        }));
    }

    @Test
    public void aPluginItemGoesToThePluginsListener() throws Exception {
        IPluginManager plugins = FinoChatClient.getInstance().pluginManager();
        List<String> picked = new CopyOnWriteArrayList<>();
        plugins.registerRoomExtMenu(Collections.singletonList(new IPluginManager.MenuItem(4711, "Quotes", R.drawable.input_add_stock)),
                (Context context, IPluginManager.MenuItem menu, Map<String, ?> data) -> picked.add(menu.getId() + " " + menu.getName()));
        try {
            String roomId = rooms.roomWithOther("Plugin room", false, null);
            RoomActivity activity = rooms.openRoom(roomId);
            tapPanelItem(activity, "Quotes");
            assertEquals(Collections.singletonList("4711 Quotes"), picked);
        } finally {
            plugins.registerRoomExtMenu(Collections.emptyList(), (context, menu, data) -> {
            });
        }
    }
}
