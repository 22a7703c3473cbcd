package com.syvonix.finochat.netdisk;

import static com.syvonix.finochat.netdisk.NetDiskFilesTest.choose;
import static com.syvonix.finochat.netdisk.NetDiskTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.api.NetdiskApiFactory;
import com.syvonix.finochat.model.space.FileReq;
import com.syvonix.finochat.model.space.SecurityWall;
import com.syvonix.finochat.model.space.SpaceType;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.netdisk.select.chat.ChatsActivity;
import com.syvonix.finochat.netdisk.select.chat.model.SelectedIdsAndNames;
import com.syvonix.finochat.netdisk.select.chat.model.SelectedMembers;
import com.syvonix.finochat.netdisk.securityWall.SpaceForwardActivity;
import com.syvonix.finochat.netdisk.viewmodel.GroupListViewModel;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.Event;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The readable range of a wall, a text sent into a chat through the confirm dialog, and the groups one administers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class NetDiskWallTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        controller.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        return controller.setup().get();
    }

    private FragmentContainerActivity openFiles(String fragment, Bundle args) {
        NetDiskTest.bindUploadService();
        Activity host = open(Activity.class, null);
        FragmentContainerActivity.Companion.startFragment(host, fragment, "files", args);
        return open(FragmentContainerActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private static String room(String token, String name, String... invite) {
        JsonObject params = new JsonObject();
        params.addProperty("name", name);
        JsonArray invited = new JsonArray();
        for (String user : invite) invited.add(user);
        params.add("invite", invited);
        return Sdk.homeserver().createRoom(token, params);
    }

    /** The readers picked from a group in the wall settings go onto the wall of the forwarded copy. */
    @Test
    public void theReadableRangePickedInTheWallSettingsIsPutOnTheForwardedFile() throws Exception {
        String user = "ranged" + System.nanoTime();
        Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        Sdk.homeserver().upload(token, "plan".getBytes(StandardCharsets.UTF_8), "application/pdf", "merger-plan.pdf");
        String roomId = room(token, "Deal team");
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertTrue(Sdk.await(() -> session.getDataHandler().getStore().getRoom(roomId) != null));

        FragmentContainerActivity screen = openFiles(PrivateFileSpaceFragment.class.getName(), FileSpaceFragment.args(SpaceType.Private, null));
        Supplier<RecyclerView> list = () -> NetDiskTest.files(screen);
        assertTrue(Sdk.await(() -> row(list.get(), "merger-plan") != null));
        row(list.get(), "merger-plan").performLongClick();
        choose(screen.getString(R.string.forward));
        SpaceForwardActivity forward = open(SpaceForwardActivity.class, shadowOf(screen).getNextStartedActivity());
        shadowOf(forward).callOnActivityResult(0x101, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", new ArrayList<>(Collections.singletonList(roomId))));
        ((CompoundButton) forward.findViewById(R.id.btnSecureWall)).setChecked(true);
        ((EditText) forward.findViewById(R.id.etPassword)).setText("246810");
        TextView rangeText = forward.findViewById(R.id.readRangeText);
        assertEquals(forward.getString(R.string.fc_read_range_no_limit), rangeText.getText().toString());

        forward.findViewById(R.id.readRange).performClick();
        Intent rangeIntent = shadowOf(forward).getNextStartedActivity();
        assertEquals(ReadRangeActivity.class.getName(), rangeIntent.getComponent().getClassName());
        ReadRangeActivity range = open(ReadRangeActivity.class, rangeIntent);
        range.findViewById(R.id.readableContainer).performClick();
        range.findViewById(R.id.fromGroup).performClick();
        ShadowActivity.IntentForResult groups = shadowOf(range).getNextStartedActivityForResult();
        HashMap<String, SelectedIdsAndNames> picked = new HashMap<>();
        picked.put(roomId, new SelectedIdsAndNames(new ArrayList<>(Arrays.asList("@dana:127.0.0.1")),
                new ArrayList<>(Arrays.asList("Dana"))));
        shadowOf(range).receiveResult(groups.intent, Activity.RESULT_OK,
                new Intent().putExtra(ChatsActivity.EXTRA_RESULT_CHAT_MEMBERS_MODEL, new SelectedMembers(picked)));
        shadowOf(range).clickMenuItem(R.id.complete);
        assertTrue(range.isFinishing());
        assertEquals(forward.getString(R.string.fc_read_range_limited), rangeText.getText().toString());

        shadowOf(forward).clickMenuItem(R.id.complete);
        assertTrue(Sdk.await(forward::isFinishing));
        assertTrue(Sdk.await(() -> fileMessage(token, roomId) != null));
        String copy = fileMessage(token, roomId).getContentAsJsonObject().get("url").getAsString();
        SecurityWall wall = NetdiskApiFactory.getNetdiskApi().getSecurityWall(copy).blockingGet().getSecurityWall();
        assertEquals("246810", wall.getPassword());
        assertEquals(Collections.singletonList("@dana:127.0.0.1"), wall.getReadableRange().getUserList());
    }

    /** A saved text picked in a chat's net-disk picker goes through the confirm dialog and lands in the chat as text. */
    @Test
    public void aSavedTextPickedForAChatIsSentAfterTheConfirmDialog() throws Exception {
        String user = "texter" + System.nanoTime();
        String me = Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        NetdiskApiFactory.getNetdiskApi().favoriteFile(new FileReq("m.text",
                "{\"msgtype\":\"m.text\",\"body\":\"Call the bank at nine\"}", null, me, null, null, false)).blockingGet();
        String roomId = room(token, "Treasury");
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertTrue(Sdk.await(() -> session.getDataHandler().getStore().getRoom(roomId) != null));

        Bundle args = FileSpaceFragment.args(SpaceType.Private, null);
        args.putString("roomId", roomId);
        FragmentContainerActivity picker = openFiles(SelectFileSpaceFragment.class.getName(), args);
        Supplier<RecyclerView> list = () -> NetDiskTest.files(picker);
        assertTrue(Sdk.await(() -> row(list.get(), "Call the bank at nine") != null));
        row(list.get(), "Call the bank at nine").performClick();
        ShadowLooper.idleMainLooper();
        Fragment confirm = picker.getSupportFragmentManager().findFragmentByTag("ForwardConfirmFragment");
        assertNotNull(confirm);
        assertTrue(NetDiskFilesTest.hasText(confirm.getView(), "Call the bank at nine"));

        confirm.getView().findViewById(R.id.btnConfirm).performClick();
        assertTrue(Sdk.await(picker::isFinishing));
        assertTrue(Sdk.await(() -> textMessage(token, roomId, "Call the bank at nine") != null));
    }

    /** The groups offered are those I administer with more than two joined members, by name. */
    @Test
    public void theGroupListOffersTheBiggerGroupsIAdminister() throws Exception {
        String user = "admin" + System.nanoTime();
        String me = Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        String alice = Sdk.homeserver().registerUser("galice" + System.nanoTime(), "secret", "Alice");
        String bob = Sdk.homeserver().registerUser("gbob" + System.nanoTime(), "secret", "Bob");
        String aliceToken = Sdk.homeserver().login(alice.substring(1, alice.indexOf(':')), "secret", "a").accessToken;
        String bobToken = Sdk.homeserver().login(bob.substring(1, bob.indexOf(':')), "secret", "b").accessToken;
        String board = room(token, "Board", alice, bob);
        String pair = room(token, "Pair", alice);
        Sdk.homeserver().joinRoom(aliceToken, board);
        Sdk.homeserver().joinRoom(bobToken, board);
        Sdk.homeserver().joinRoom(aliceToken, pair);
        // A group of Alice's that I am only a member of.
        String club = room(aliceToken, "Club", bob, me);
        Sdk.homeserver().joinRoom(bobToken, club);
        Sdk.homeserver().joinRoom(token, club);
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertTrue(Sdk.await(() -> session.getDataHandler().getRoom(board) != null && session.getDataHandler().getRoom(board).getActiveMembers().size() == 3
                && session.getDataHandler().getRoom(pair) != null && session.getDataHandler().getRoom(pair).getActiveMembers().size() == 2
                && session.getDataHandler().getRoom(club) != null && session.getDataHandler().getRoom(club).getActiveMembers().size() == 3));

        List<GroupListViewModel.RoomItem> offered = new GroupListViewModel().loadRoomItems().blockingGet();
        assertEquals(Collections.singletonList(new GroupListViewModel.RoomItem(board, "Board")), offered);
    }

    private static Event fileMessage(String token, String roomId) {
        for (Event e : Sdk.homeserver().messages(token, roomId, null, "b", 50).chunk) {
            if ("m.room.message".equals(e.getType()) && e.getContentAsJsonObject() != null
                    && e.getContentAsJsonObject().has("url")) return e;
        }
        return null;
    }

    private static Event textMessage(String token, String roomId, String body) {
        for (Event e : Sdk.homeserver().messages(token, roomId, null, "b", 50).chunk) {
            if ("m.room.message".equals(e.getType()) && e.getContentAsJsonObject() != null
                    && "m.text".equals(e.getContentAsJsonObject().get("msgtype").getAsString())
                    && body.equals(e.getContentAsJsonObject().get("body").getAsString())) return e;
        }
        return null;
    }
}
