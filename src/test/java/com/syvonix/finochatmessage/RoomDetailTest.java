package com.syvonix.finochatmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The room detail screen as the room screen's toolbar opens it, with its switches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class RoomDetailTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    /** A group room of the logged-in user with two other joined members; returns its id. */
    static String groupRoom(String name) throws Exception {
        String me = "owner" + System.nanoTime();
        Sdk.loginNewUser(me);
        String token = Sdk.homeserver().login(me, "secret", "other-device").accessToken;
        JsonObject params = new JsonObject();
        params.addProperty("name", name);
        String roomId = Sdk.homeserver().createRoom(token, params);
        for (String other : new String[]{"ann", "bob"}) {
            String user = other + System.nanoTime();
            String userId = Sdk.homeserver().registerUser(user, "secret", other);
            Sdk.homeserver().invite(token, roomId, userId);
            Sdk.homeserver().joinRoom(Sdk.homeserver().login(user, "secret", "d").accessToken, roomId);
        }
        MXSession session = session();
        assertTrue(Sdk.await(() -> session.getDataHandler().getRoom(roomId, false) != null
                && session.getDataHandler().getRoom(roomId, false).getJoinedMembers().size() == 3));
        return roomId;
    }

    static MXSession session() {
        return FinoChatClient.getInstance().getSessionManager().getCurrentSession();
    }

    static RoomDetailActivity openDetail(String roomId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomDetailActivity.Companion.start(host, roomId);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(RoomDetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailShowsNameMemberStripAndSwitches() throws Exception {
        String roomId = groupRoom("Planning");
        RoomDetailActivity detail = openDetail(roomId);

        assertEquals("Planning", ((TextView) detail.findViewById(R.id.room_title)).getText().toString());
        assertEquals("Planning", ((TextView) detail.findViewById(R.id.room_detail_name)).getText().toString());
        RecyclerView strip = detail.findViewById(R.id.room_detail_avatars_list);
        assertTrue(Sdk.await(() -> strip.getAdapter().getItemCount() == 3));
        String count = ((TextView) detail.findViewById(R.id.room_member_num)).getText().toString();
        assertTrue(count, count.endsWith("(3)"));
        // the owner manages the room
        assertEquals(View.VISIBLE, detail.findViewById(R.id.group_management).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.room_detail_member_remove).getVisibility());
        assertFalse(((SwitchButton) detail.findViewById(R.id.room_favourite_button)).isChecked());
    }

    @Test
    public void favouriteAndMuteSwitchesReachTheServer() throws Exception {
        String roomId = groupRoom("Switches");
        RoomDetailActivity detail = openDetail(roomId);
        Room room = session().getDataHandler().getRoom(roomId);

        ((SwitchButton) detail.findViewById(R.id.room_favourite_button)).setChecked(true);
        assertTrue(Sdk.await(() -> room.getAccountData().getKeys() != null
                && room.getAccountData().getKeys().contains("m.favourite")));

        ((SwitchButton) detail.findViewById(R.id.room_disturbable)).setChecked(true);
        assertTrue(Sdk.await(() -> session().getDataHandler().getBingRulesManager().isRoomNotificationsDisabled(roomId)));

        ((SwitchButton) detail.findViewById(R.id.room_favourite_button)).setChecked(false);
        assertTrue(Sdk.await(() -> !room.getAccountData().getKeys().contains("m.favourite")));
    }

    @Test
    public void aMemberExitsTheRoomAfterConfirming() throws Exception {
        String me = "leaver" + System.nanoTime();
        String myId = Sdk.loginNewUser(me);
        String owner = "host" + System.nanoTime();
        Sdk.homeserver().registerUser(owner, "secret", "Host");
        String ownerToken = Sdk.homeserver().login(owner, "secret", "d").accessToken;
        JsonObject params = new JsonObject();
        params.addProperty("name", "Leaving");
        String roomId = Sdk.homeserver().createRoom(ownerToken, params);
        Sdk.homeserver().invite(ownerToken, roomId, myId);
        Sdk.homeserver().joinRoom(Sdk.homeserver().login(me, "secret", "d2").accessToken, roomId);
        assertTrue(Sdk.await(() -> session().getDataHandler().getRoom(roomId, false) != null
                && session().getDataHandler().getRoom(roomId, false).getJoinedMembers().size() == 2));

        RoomDetailActivity detail = openDetail(roomId);
        View exit = detail.findViewById(R.id.delete_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        assertTrue(Sdk.await(() -> detail.getSupportFragmentManager().findFragmentByTag("PromptDialogFragment") != null));
        android.support.v4.app.Fragment prompt = detail.getSupportFragmentManager().findFragmentByTag("PromptDialogFragment");
        assertTrue(Sdk.await(() -> prompt.getView() != null));
        prompt.getView().findViewById(R.id.tv_confirm).performClick();

        assertTrue(Sdk.await(() -> Sdk.homeserver().joinedCount(roomId) == 1));
        assertTrue(Sdk.await(detail::isFinishing));
    }

    @Test
    public void theOwnerRenamesTheRoom() throws Exception {
        String roomId = groupRoom("Old name");
        RoomDetailActivity detail = openDetail(roomId);
        detail.findViewById(R.id.room_detail_name_container).performClick();
        Intent rename = shadowOf(detail).getNextStartedActivity();
        assertNotNull(rename);
        com.syvonix.finochatmessage.detail.view.RoomNameModifyActivity modify =
                Robolectric.buildActivity(com.syvonix.finochatmessage.detail.view.RoomNameModifyActivity.class, rename).setup().get();
        ((TextView) modify.findViewById(R.id.edt_modify_room_name)).setText("New name");
        shadowOf(modify).clickMenuItem(R.id.complete);

        assertTrue(Sdk.await(() -> "New name".equals(Sdk.homeserver().stateString(roomId, "m.room.name", "name"))));
        assertTrue(Sdk.await(() -> "New name".equals(((TextView) detail.findViewById(R.id.room_title)).getText().toString())));
    }

    @Test
    public void managementSwitchesChangeThePowerLevels() throws Exception {
        String roomId = groupRoom("Managed");
        RoomDetailActivity detail = openDetail(roomId);
        detail.findViewById(R.id.group_management).performClick();
        Intent manage = shadowOf(detail).getNextStartedActivity();
        assertNotNull(manage);
        com.syvonix.finochatmessage.detail.view.RoomManagementActivity management =
                Robolectric.buildActivity(com.syvonix.finochatmessage.detail.view.RoomManagementActivity.class, manage).setup().get();
        Room room = session().getDataHandler().getRoom(roomId);
        assertFalse(((SwitchButton) management.findViewById(R.id.room_can_invite)).isChecked());

        ((SwitchButton) management.findViewById(R.id.room_can_invite)).setChecked(true);
        ((SwitchButton) management.findViewById(R.id.ban_to_post)).setChecked(true);

        assertTrue(Sdk.await(() -> "100".equals(Sdk.homeserver().stateString(roomId, "m.room.power_levels", "invite"))
                && "100".equals(Sdk.homeserver().stateString(roomId, "m.room.power_levels", "events_default"))));
    }

    @Test
    public void addMembersOpensTheContactSelectorForTheRoom() throws Exception {
        String roomId = groupRoom("Growing");
        RoomDetailActivity detail = openDetail(roomId);
        View add = detail.findViewById(R.id.room_detail_member_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Intent selector = shadowOf(detail).getNextStartedActivity();
        assertNotNull(selector);
        assertEquals(roomId, selector.getStringExtra("EXTRA_ROOM_ID"));
    }

    /** Logs in a new user (prefix me) and makes a direct chat that a new peer (prefix peer) has joined. */
    private String directChat(String me, String peer) throws Exception {
        me += System.nanoTime();
        Sdk.loginNewUser(me);
        String token = Sdk.homeserver().login(me, "secret", "other").accessToken;
        String peerName = peer + System.nanoTime();
        String peerId = Sdk.homeserver().registerUser(peerName, "secret", peer);
        JsonObject params = new JsonObject();
        params.addProperty("is_direct", true);
        String roomId = Sdk.homeserver().createRoom(token, params);
        Sdk.homeserver().invite(token, roomId, peerId);
        Sdk.homeserver().joinRoom(Sdk.homeserver().login(peerName, "secret", "d").accessToken, roomId);
        assertTrue(Sdk.await(() -> session().getDataHandler().getRoom(roomId, false) != null
                && session().getDataHandler().getRoom(roomId, false).getJoinedMembers().size() == 2));
        return roomId;
    }

    @Test
    public void theWatermarkSwitchOfADirectChatWritesTheTopic() throws Exception {
        com.syvonix.finochat.sdk.FinoChatOption options = FinoChatClient.getInstance().getOptions();
        boolean enable = options.watermark.isWatermarkEnable;
        boolean changeable = options.watermark.isWatermarkChangeable;
        options.watermark.isWatermarkEnable = false;
        options.watermark.isWatermarkChangeable = true;
        try {
            String roomId = directChat("direct", "peer");

            RoomDetailActivity detail = openDetail(roomId);
            assertEquals(View.VISIBLE, detail.findViewById(R.id.room_watermark_container).getVisibility());
            ((SwitchButton) detail.findViewById(R.id.room_watermark)).setChecked(true);
            assertTrue(Sdk.await(() -> {
                String topic = Sdk.homeserver().stateString(roomId, "m.room.topic", "topic");
                return topic != null && topic.contains("isWaterMark") && topic.contains("true");
            }));
        } finally {
            options.watermark.isWatermarkEnable = enable;
            options.watermark.isWatermarkChangeable = changeable;
        }
    }

    @Test
    public void aDirectChatPeerOnThisServerIsNotExternalAndMembersCanBeAdded() throws Exception {
        com.syvonix.finochat.sdk.FinoChatOption options = FinoChatClient.getInstance().getOptions();
        boolean groupChat = options.chat.isGroupChatEnable;
        options.chat.isGroupChatEnable = true;
        try {
            String roomId = directChat("inner", "colleague");

            RoomDetailActivity detail = openDetail(roomId);
            assertEquals("no external badge", View.GONE, detail.findViewById(R.id.external).getVisibility());
            View add = detail.findViewById(R.id.add_members_container);
            assertEquals(View.VISIBLE, add.getVisibility());
            add.performClick();
            Intent selector = shadowOf(detail).getNextStartedActivity();
            assertNotNull("the contact selector opens", selector);
            assertEquals(roomId, selector.getStringExtra("EXTRA_ROOM_ID"));
        } finally {
            options.chat.isGroupChatEnable = groupChat;
        }
    }

    /** The first view under root showing exactly text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theOwnerDeletesTheRoomAvatar() throws Exception {
        String roomId = groupRoom("Pictured");
        String me = session().getMyUserId();
        String token = Sdk.homeserver().login(me.substring(1, me.indexOf(':')), "secret", "other").accessToken;
        JsonObject avatar = new JsonObject();
        avatar.addProperty("url", "mxc://example.org/picture");
        Sdk.homeserver().sendStateEvent(token, roomId, "m.room.avatar", "", avatar);
        Room room = session().getDataHandler().getRoom(roomId);
        assertTrue(Sdk.await(() -> room.getAvatarUrl() != null && !room.getAvatarUrl().isEmpty()));

        RoomDetailActivity detail = openDetail(roomId);
        detail.findViewById(R.id.room_avatar).performClick();
        assertTrue(Sdk.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View delete = withText(sheet.getWindow().getDecorView(), "删除群头像");
        assertNotNull(delete);
        delete.performClick();
        assertTrue(Sdk.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Sdk.await(() -> "".equals(Sdk.homeserver().stateString(roomId, "m.room.avatar", "url"))));
    }

    @Test
    public void encryptionIsTurnedOnFromTheManagementScreen() throws Exception {
        String roomId = groupRoom("Secretive");
        Sdk.backend().store().user(session().getMyUserId()).addProperty("encryptFlag", true);
        RoomDetailActivity detail = openDetail(roomId);
        detail.findViewById(R.id.group_management).performClick();
        com.syvonix.finochatmessage.detail.view.RoomManagementActivity management = Robolectric.buildActivity(
                com.syvonix.finochatmessage.detail.view.RoomManagementActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        SwitchButton encryption = management.findViewById(R.id.mSwitchEncryption);
        assertTrue(Sdk.await(encryption::isEnabled));
        encryption.setChecked(true);
        assertTrue(Sdk.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Sdk.await(() -> "m.megolm.v1.aes-sha2".equals(
                Sdk.homeserver().stateString(roomId, "m.room.encryption", "algorithm"))));
    }
}
