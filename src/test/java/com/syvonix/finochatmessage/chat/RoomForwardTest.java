package com.syvonix.finochatmessage.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardToExternalActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwarding out of the room screen as the user does it: the long-press menu and the multi-select
 * bar lead to the forward hub, a room is picked there and the messages arrive in it; a recalled
 * message of mine can be edited again; the menu's share goes out to WeChat; and the toolbar follows a
 * change of the room's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class RoomForwardTest {

    private InProcessHomeserver server;
    private String me;
    private String other;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        server = Sdk.homeserver();
        String name = "fwdroomuser" + System.nanoTime();
        other = server.registerUser(name + "b", "secret", "Bea " + name);
        me = Sdk.loginNewUser(name);
        assertTrue(Sdk.await(() -> session() != null && session().getDataHandler().isInitialSyncComplete()));
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    private static MXSession session() {
        return FinoChatClient.getInstance().getSessionManager().getCurrentSession();
    }

    private String token(String userId) {
        String local = userId.substring(1, userId.indexOf(':'));
        return server.login(local, "secret", local + "-other-device").accessToken;
    }

    /** A room made by [creator] with the other one of us joined; returns its id once my session has it. */
    private String room(String creator, String name) throws InterruptedException {
        String invitee = creator.equals(me) ? other : me;
        JsonObject params = new JsonObject();
        params.addProperty("name", name);
        JsonArray invite = new JsonArray();
        invite.add(invitee);
        params.add("invite", invite);
        String roomId = server.createRoom(token(creator), params);
        server.joinRoom(token(invitee), roomId);
        assertTrue(Sdk.await(() -> session().getDataHandler().getRoom(roomId, false) != null
                && session().getDataHandler().getStore().getSummary(roomId) != null
                && session().getDataHandler().getRoom(roomId, false).getJoinedMembers().size() == 2));
        return roomId;
    }

    private void say(String roomId, String body) throws InterruptedException {
        Thread.sleep(5);
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "m.text");
        content.addProperty("body", body);
        server.sendEvent(token(other), roomId, "m.room.message", content, "txn" + System.nanoTime());
    }

    /** The contents of the room's messages on the homeserver, oldest first. */
    private List<JsonObject> messages(String roomId) {
        List<JsonObject> found = new ArrayList<>();
        for (Event e : server.messages(token(other), roomId, null, "b", 50).chunk) {
            if ("m.room.message".equals(e.type) && e.content != null && e.content.isJsonObject()) {
                found.add(0, e.content.getAsJsonObject());
            }
        }
        return found;
    }

    private <A extends android.app.Activity> A build(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        screen.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        return screen.setup().get();
    }

    private RoomActivity open(String roomId) {
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId)
                .navigation(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
        return build(RoomActivity.class, started);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The row of [list] whose texts include [text], laid out. */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.stream().anyMatch(t -> t.contains(text))) return list.getChildAt(i);
        }
        return null;
    }

    private static View row(RoomActivity activity, String text) {
        return row((RecyclerView) activity.findViewById(R.id.listView_messages), text);
    }

    /** Long-presses the row showing [text] past the end of its text and returns the menu. */
    private static android.widget.PopupMenu longPress(RoomActivity activity, String text) {
        View body = row(activity, text).findViewById(R.id.msg_body);
        long now = android.os.SystemClock.uptimeMillis();
        body.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN,
                body.getWidth() - 1, body.getHeight() - 1, 0));
        body.performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(android.widget.PopupMenu menu, int id) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The forward hub the room screen started: the room named [target] is picked and the send confirmed. */
    private void forwardInHubTo(RoomActivity activity, String target) throws Exception {
        Intent hubIntent = null;
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Other starts (the permission requests of the call buttons) are not looked at here.
            if (started.getComponent() != null && ForwardActivity.class.getName().equals(started.getComponent().getClassName())) {
                hubIntent = started;
            }
        }
        assertNotNull("the forward hub opens", hubIntent);
        ForwardActivity hub = build(ForwardActivity.class, hubIntent);
        RecyclerView recent = hub.findViewById(R.id.roomList);
        assertTrue(Sdk.await(() -> row(recent, target) != null));
        row(recent, target).performClick();
        Fragment[] dialog = new Fragment[1];
        assertTrue(Sdk.await(() -> (dialog[0] = hub.getSupportFragmentManager()
                .findFragmentByTag("ForwardConfirmFragment")) != null && dialog[0].getView() != null));
        dialog[0].getView().findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void aMessageForwardedFromTheLongPressMenuArrivesInThePickedRoom() throws Exception {
        String roomId = room(other, "Menu source");
        String target = room(me, "Menu target");
        say(roomId, "pass this on");
        RoomActivity activity = open(roomId);
        assertTrue(Sdk.await(() -> row(activity, "pass this on") != null));

        choose(longPress(activity, "pass this on"), R.id.forward);
        forwardInHubTo(activity, "Menu target");

        assertTrue("the message arrives in the picked room", Sdk.await(() -> messages(target).stream()
                .anyMatch(m -> "pass this on".equals(m.get("body").getAsString()))));
    }

    @Test
    public void aMessageSharedFromTheLongPressMenuGoesOutToWeChat() throws Exception {
        com.syvonix.finochat.sdk.FinoChatOption.ShareParams params = Sdk.client().getOptions().getShareParams();
        boolean wasEnabled = params.isShareToWeChatEnable;
        String appId = params.wechatAppId;
        params.isShareToWeChatEnable = true;
        params.wechatAppId = "wx-test";
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        try {
            String roomId = room(other, "Share source");
            say(roomId, "tide at four");
            RoomActivity activity = open(roomId);
            assertTrue(Sdk.await(() -> row(activity, "tide at four") != null));

            choose(longPress(activity, "tide at four"), R.id.share);
            Intent shareOut = null;
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && ForwardToExternalActivity.class.getName().equals(started.getComponent().getClassName())) {
                    shareOut = started;
                }
            }
            assertNotNull("the share-out screen opens", shareOut);
            ForwardToExternalActivity screen = build(ForwardToExternalActivity.class, shareOut);
            String label = screen.getString(R.string.fc_forward_to_where, screen.getString(R.string.fc_wechat));
            row((RecyclerView) screen.findViewById(R.id.rvList), label).performClick();
            List<SendMessageToWX.Req> sent = WXAPIFactory.sentRequests;
            assertEquals("tide at four", ((WXTextObject) sent.get(sent.size() - 1).message.mediaObject).text);
        } finally {
            params.isShareToWeChatEnable = wasEnabled;
            params.wechatAppId = appId;
        }
    }

    /** Selects the rows showing [texts] in multi-select mode and taps the bar's forward button. */
    private static void selectAndForward(RoomActivity activity, String... texts) {
        choose(longPress(activity, texts[0]), R.id.multi_select);
        for (int i = 1; i < texts.length; i++) row(activity, texts[i]).performClick();
        assertTrue(activity.findViewById(R.id.tv_forward).isEnabled());
        activity.findViewById(R.id.tv_forward).performClick();
    }

    @Test
    public void selectedMessagesForwardedOneByOneArriveInTheirOrder() throws Exception {
        String roomId = room(other, "Batch source");
        String target = room(me, "Batch target");
        say(roomId, "first of two");
        say(roomId, "second of two");
        RoomActivity activity = open(roomId);
        assertTrue(Sdk.await(() -> row(activity, "second of two") != null));

        selectAndForward(activity, "second of two", "first of two");
        android.app.AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the bar offers one by one or merged", choice);
        shadowOf(choice).clickOnItem(0);
        forwardInHubTo(activity, "Batch target");

        assertTrue("both arrive as they were: " + messages(target), Sdk.await(() -> messages(target).size() == 2));
        assertEquals("first of two", messages(target).get(0).get("body").getAsString());
        assertEquals("second of two", messages(target).get(1).get("body").getAsString());
        assertEquals("the composer is back", View.VISIBLE, activity.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void selectedMessagesForwardedMergedArriveAsOneChatRecord() throws Exception {
        String roomId = room(other, "Merge source");
        String target = room(me, "Merge target");
        String otherName = server.getProfile(other).displayname;
        say(roomId, "minutes part one");
        say(roomId, "minutes part two");
        RoomActivity activity = open(roomId);
        assertTrue(Sdk.await(() -> row(activity, "minutes part two") != null));

        selectAndForward(activity, "minutes part one", "minutes part two");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        forwardInHubTo(activity, "Merge target");

        assertTrue("one chat record arrives: " + messages(target), Sdk.await(() -> messages(target).size() == 1));
        JsonObject record = messages(target).get(0);
        assertEquals("m.combine_forward", record.get("msgtype").getAsString());
        assertEquals("Merge source的聊天记录", record.get("body").getAsString());
        JsonArray events = record.getAsJsonArray("events");
        assertEquals(2, events.size());
        assertEquals("minutes part one", events.get(0).getAsJsonObject().getAsJsonObject("content").get("body").getAsString());
        assertEquals(otherName + ": minutes part two", record.getAsJsonArray("descriptions").get(1).getAsString());
    }

    @Test
    public void aChatRecordCannotBeMergedAgain() throws Exception {
        String roomId = room(other, "Record source");
        say(roomId, "plain words");
        JsonObject merged = new JsonObject();
        merged.addProperty("msgtype", "m.combine_forward");
        merged.addProperty("body", "Old records");
        merged.add("events", new JsonArray());
        JsonArray descriptions = new JsonArray();
        descriptions.add("Bea: earlier words");
        merged.add("descriptions", descriptions);
        server.sendEvent(token(other), roomId, "m.room.message", merged, "txn" + System.nanoTime());
        RoomActivity activity = open(roomId);
        assertTrue(Sdk.await(() -> row(activity, "Old records") != null && row(activity, "plain words") != null));

        selectAndForward(activity, "plain words", "Old records");
        android.app.AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1);
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("an alert says why", alert != choice && alert.isShowing());
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertTrue("and nothing is forwarded", started.getComponent() == null
                    || !ForwardActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void aRecalledMessageOfMineGoesBackIntoTheComposerToBeEditedAgain() throws Exception {
        String roomId = room(other, "Recall room");
        RoomActivity activity = open(roomId);
        assertTrue(Sdk.await(() -> activity.getMessageSender() != null));
        activity.sendText("words to fix");
        assertTrue("the message is sent", Sdk.await(() -> {
            RecyclerView list = activity.findViewById(R.id.listView_messages);
            com.syvonix.finochatmessage.chat.adapter.MessagesListAdapter adapter =
                    (com.syvonix.finochatmessage.chat.adapter.MessagesListAdapter) list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                Event event = adapter.getRowAt(i).getEvent();
                if ("m.room.message".equals(event.type) && event.isSent() && event.getContent().toString().contains("words to fix")) {
                    return row(activity, "words to fix") != null;
                }
            }
            return false;
        }));

        choose(longPress(activity, "words to fix"), R.id.redact_message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the recall notice offers to edit again", Sdk.await(() -> row(activity, "重新编辑") != null));
        TextView notice = null;
        List<View> views = new ArrayList<>();
        views.add(row(activity, "重新编辑"));
        while (notice == null) {
            View view = views.remove(0);
            if (view instanceof TextView && ((TextView) view).getText().toString().contains("重新编辑")) notice = (TextView) view;
            else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.add(((ViewGroup) view).getChildAt(i));
        }
        android.text.Spanned text = (android.text.Spanned) notice.getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(notice);

        assertEquals("words to fix", ((TextView) activity.findViewById(R.id.et_input)).getText().toString());
    }

    @Test
    public void theToolbarFollowsANewRoomName() throws Exception {
        String roomId = room(other, "Before rename");
        RoomActivity activity = open(roomId);
        assertEquals("Before rename", activity.getSupportActionBar().getTitle().toString());

        JsonObject name = new JsonObject();
        name.addProperty("name", "After rename");
        server.sendStateEvent(token(other), roomId, "m.room.name", "", name);
        assertTrue("the toolbar shows the new name: " + activity.getSupportActionBar().getTitle(),
                Sdk.await(() -> "After rename".equals(String.valueOf(activity.getSupportActionBar().getTitle()))));
    }
}
