package com.syvonix.finochatmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonix.finochat.finocontacts.contact.contacts.views.SelectorActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.api.ChannelApiProvider;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.create.content.RoomCreationContent;
import com.syvonix.finochatmessage.detail.view.RoomAvatarActivity;
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity;
import com.syvonix.finochatmessage.detail.view.RoomWeChatQRCodeActivity;
import com.syvonix.finochatmessage.model.CreateChannelReq;

import org.gallarel.androidsdk.data.Room;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The room detail screen's channel and avatar jobs: archiving and unarchiving a channel, changing
 * the room avatar, the WeChat QR code of a channel, and adding members to a shared channel, after
 * which the room opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class RoomChannelAndAvatarTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    private <A extends Activity> A build(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    private RoomDetailActivity openDetail(String roomId) {
        Activity host = build(Activity.class, null);
        RoomDetailActivity.Companion.start(host, roomId);
        return build(RoomDetailActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private static Room room(String roomId) {
        return RoomDetailTest.session().getDataHandler().getRoom(roomId, false);
    }

    /** Taps the entry showing [text] of the sheet that is up. */
    private static void pickInSheet(String text) throws InterruptedException {
        assertTrue(Sdk.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && RoomDetailTest.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null));
        RoomDetailTest.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /** Confirms the prompt dialog of [detail] shown under [tag]. */
    private static void confirm(RoomDetailActivity detail, String tag) throws InterruptedException {
        assertTrue(Sdk.await(() -> detail.getSupportFragmentManager().findFragmentByTag(tag) != null
                && detail.getSupportFragmentManager().findFragmentByTag(tag).getView() != null));
        detail.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void theOwnerArchivesAndUnarchivesAChannel() throws Exception {
        Sdk.loginNewUser("archiver" + System.nanoTime());
        String roomId = ChannelApiProvider.createChannelApi().createRoom(new CreateChannelReq("public", CreateChannelReq.PUBLIC,
                "Old news", null, new RoomCreationContent(), null)).blockingGet().getRoom_id();
        assertTrue("the channel is a channel for the app", Sdk.await(() -> room(roomId) != null && room(roomId).getState().isChannel));

        RoomDetailActivity detail = openDetail(roomId);
        TextView exit = detail.findViewById(R.id.delete_exit);
        assertEquals("归档此频道", exit.getText().toString());
        exit.performClick();
        confirm(detail, "ArchiveChannelDialogFragment");
        assertTrue("the channel is archived", Sdk.await(() -> room(roomId).getState().archive));
        assertTrue(Sdk.await(() -> "取消归档".contentEquals(exit.getText())));
        assertEquals(View.GONE, detail.findViewById(R.id.room_detail_member_add).getVisibility());

        Thread.sleep(1100); // the button takes one tap a second
        exit.performClick();
        confirm(detail, "UnarchiveChannelDialogFragment");
        assertTrue("and back", Sdk.await(() -> !room(roomId).getState().archive));
        assertTrue(Sdk.await(() -> "归档此频道".contentEquals(exit.getText())));
    }

    @Test
    public void joinVerificationOfAPrivateChannelBringsInTheVerifyBot() throws Exception {
        Sdk.loginNewUser("verifier" + System.nanoTime());
        String bot = Sdk.homeserver().registerUser("verifybot" + System.nanoTime(), "secret", "bot");
        com.syvonix.backend.Store store = Sdk.backend().store();
        synchronized (store) {
            store.list("verifyBots").add(bot);
        }
        String roomId = ChannelApiProvider.createChannelApi().createRoom(new CreateChannelReq("private", CreateChannelReq.PRIVATE,
                "Members only", null, new RoomCreationContent(), null)).blockingGet().getRoom_id();
        assertTrue(Sdk.await(() -> room(roomId) != null && room(roomId).getState().isChannel));

        RoomDetailActivity detail = openDetail(roomId);
        detail.findViewById(R.id.group_management).performClick();
        com.syvonix.finochatmessage.detail.view.RoomManagementActivity management = build(
                com.syvonix.finochatmessage.detail.view.RoomManagementActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals(View.VISIBLE, management.findViewById(R.id.rl_join_group_verify).getVisibility());
        ((com.kyleduo.switchbutton.SwitchButton) management.findViewById(R.id.sb_join_group_verify)).setChecked(true);

        assertTrue("the power levels ask for verification", Sdk.await(() ->
                "true".equals(Sdk.homeserver().stateString(roomId, "m.room.power_levels", "join_group_verify"))));
        assertTrue("and the verify bot is invited", Sdk.await(() -> room(roomId).getMember(bot) != null
                && "invite".equals(room(roomId).getMember(bot).membership)));
    }

    @Test
    public void theOwnerChangesTheRoomAvatar() throws Exception {
        String roomId = RoomDetailTest.groupRoom("Portrait");
        RoomDetailActivity detail = openDetail(roomId);
        detail.findViewById(R.id.room_avatar).performClick();
        pickInSheet("修改群头像");
        ShadowActivity.IntentForResult change = shadowOf(detail).getNextStartedActivityForResult();
        assertNotNull(change);
        assertEquals(RoomAvatarActivity.class.getName(), change.intent.getComponent().getClassName());

        RoomAvatarActivity avatar = build(RoomAvatarActivity.class, change.intent);
        ShadowActivity.IntentForResult chooser = shadowOf(avatar).getNextStartedActivityForResult();
        assertNotNull("an image is asked for", chooser);
        Uri picked = Uri.parse("content://com.syvonix.test.pictures/portrait.png");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}));
        shadowOf(avatar).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertTrue("the room has the uploaded picture", Sdk.await(() -> {
            String url = Sdk.homeserver().stateString(roomId, "m.room.avatar", "url");
            return url != null && url.startsWith("mxc://") && url.equals(room(roomId).getAvatarUrl());
        }));
        assertTrue(Sdk.await(avatar::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
        shadowOf(detail).receiveResult(change.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aChannelSharedToWeChatShowsItsMiniProgramCode() throws Exception {
        FinoChatOption.Channel options = FinoChatClient.getInstance().getOptions().channel;
        boolean wechat = options.channelWechatQrCode;
        boolean noneShare = options.noneShareChannelWechatQrCode;
        options.channelWechatQrCode = true;
        options.noneShareChannelWechatQrCode = true;
        try {
            String me = "wechatter" + System.nanoTime();
            Sdk.loginNewUser(me);
            JsonObject params = new JsonObject();
            params.addProperty("name", "Open house");
            params.addProperty("isChannel", true);
            JsonObject levels = new JsonObject();
            levels.addProperty("share_to_WX", true);
            params.add("power_level_content_override", levels);
            String roomId = Sdk.homeserver().createRoom(Sdk.homeserver().login(me, "secret", "other").accessToken, params);
            assertTrue(Sdk.await(() -> room(roomId) != null && room(roomId).getState().getPowerLevels() != null));

            RoomDetailActivity detail = openDetail(roomId);
            detail.findViewById(R.id.group_qrcode).performClick();
            pickInSheet("微信二维码");
            Intent started = shadowOf(detail).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(RoomWeChatQRCodeActivity.class.getName(), started.getComponent().getClassName());

            RoomWeChatQRCodeActivity qr = build(RoomWeChatQRCodeActivity.class, started);
            assertEquals("Open house", ((TextView) qr.findViewById(R.id.tvName)).getText().toString());
            ImageView code = qr.findViewById(R.id.ivQRCode);
            assertTrue("the code of the room is loaded", Sdk.await(() -> code.getDrawable() != null));
        } finally {
            options.channelWechatQrCode = wechat;
            options.noneShareChannelWechatQrCode = noneShare;
        }
    }

    private static int post(String path, String json) throws Exception {
        FinoChatOption options = FinoChatClient.getInstance().getOptions();
        HttpURLConnection c = (HttpURLConnection) new URL(options.getApiURL() + options.getApiPrefix() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }

    /** The first visible view under root showing exactly text, laid out as a screen. */
    private static View shown(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return RoomDetailTest.withText(root, text);
    }

    @Test
    public void membersAddedToASharedChannelLeadBackIntoTheRoom() throws Exception {
        long n = System.nanoTime();
        String me = Sdk.homeserver().registerUser("sharer" + n, "secret", "sharer");
        String friend = Sdk.homeserver().registerUser("guest" + n, "secret", "guest");
        assertEquals(200, post("fed/friendship/invite", "{\"fcid\":\"" + friend + "\",\"toFcid\":\"" + me + "\"}"));
        assertEquals(200, post("fed/friendship/accept", "{\"fcid\":\"" + me + "\",\"toFcid\":\"" + friend + "\",\"remark\":\"Guest G\"}"));
        String token = Sdk.homeserver().login("sharer" + n, "secret", "other").accessToken;
        boolean[] loggedIn = new boolean[1];
        FinoChatClient.getInstance().accountManager().login("sharer" + n, "secret", new com.syvonix.finochat.sdk.FinoCallBack<Object>() {
            public void onSuccess(Object o) {
                loggedIn[0] = true;
            }

            public void onError(int code, String message) {
                throw new AssertionError("login failed: " + message);
            }

            public void onProgress(int progress, String message) {
            }
        });
        assertTrue(Sdk.await(() -> loggedIn[0] && RoomDetailTest.session() != null && me.equals(RoomDetailTest.session().getMyUserId())
                && RoomDetailTest.session().getDataHandler().isInitialSyncComplete()));
        JsonObject params = new JsonObject();
        params.addProperty("name", "Shared desk");
        params.addProperty("isChannel", true);
        params.addProperty("topic", "{\"custService\":{\"type\":\"custom\"}}");
        String roomId = Sdk.homeserver().createRoom(token, params);
        assertTrue(Sdk.await(() -> room(roomId) != null && room(roomId).getTopic() != null));

        RoomDetailActivity detail = openDetail(roomId);
        View add = detail.findViewById(R.id.room_detail_member_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertNotNull("the picker is started for a result", pick);
        assertEquals(SelectorActivity.class.getName(), pick.intent.getComponent().getClassName());

        SelectorActivity picker = build(SelectorActivity.class, pick.intent);
        assertTrue(Sdk.await(() -> shown(picker, "Guest G") != null));
        View row = shown(picker, "Guest G");
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        row.performClick();
        picker.findViewById(R.id.confirm).performClick();
        assertTrue("the pick is invited", Sdk.await(() -> room(roomId).getMember(friend) != null
                && "invite".equals(room(roomId).getMember(friend).membership)));
        assertTrue(Sdk.await(picker::isFinishing));

        shadowOf(detail).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertNotNull("the room opens", open);
        assertEquals(RoomActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(roomId, open.getStringExtra("roomId"));
        assertTrue(detail.isFinishing());
    }
}
