package com.syvonix.finochatmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.create.ui.RoomCreateSettingActivity;
import com.syvonix.finochatmessage.search.view.SearchActivity;

import java.util.ArrayList;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Creating a group room, and searching the messages of a room from its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class RoomCreateAndSearchTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    @Test
    public void creatingAGroupRoomInvitesTheMembersAndReturnsItsId() throws Exception {
        String me = "creator" + System.nanoTime();
        String myId = Sdk.loginNewUser(me);
        ArrayList<String> members = new ArrayList<>();
        members.add(myId);
        for (String other : new String[]{"cat", "dan"}) {
            members.add(Sdk.homeserver().registerUser(other + System.nanoTime(), "secret", other));
        }
        ActivityController<Activity> hostController = Robolectric.buildActivity(Activity.class).setup();
        Activity host = hostController.get();
        RoomCreateSettingActivity.start(host, myId, members, null, 9);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        RoomCreateSettingActivity create = Robolectric.buildActivity(RoomCreateSettingActivity.class, intent).setup().get();
        assertTrue(Sdk.await(() -> create.findViewById(R.id.etRoomName) != null));
        ((EditText) create.findViewById(R.id.etRoomName)).setText("Launch team");
        create.findViewById(R.id.btnFinishCreate).performClick();

        assertTrue(Sdk.await(create::isFinishing));
        ShadowActivity shadow = shadowOf(create);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String roomId = shadow.getResultIntent().getStringExtra("ROOM_ID");
        assertNotNull(roomId);
        assertEquals("Launch team", Sdk.homeserver().stateString(roomId, "m.room.name", "name"));
        MXSession session = RoomDetailTest.session();
        assertTrue(Sdk.await(() -> {
            Room room = session.getDataHandler().getRoom(roomId, false);
            return room != null && room.getActiveMembers().size() == 3;
        }));
    }

    @Test
    public void membersPickedOnTheCreateScreenAreTheOnesInvited() throws Exception {
        String myId = Sdk.loginNewUser("picker" + System.nanoTime());
        String first = Sdk.homeserver().registerUser("eli" + System.nanoTime(), "secret", "eli");
        String later = Sdk.homeserver().registerUser("fay" + System.nanoTime(), "secret", "fay");
        ArrayList<String> members = new ArrayList<>();
        members.add(myId);
        members.add(first);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomCreateSettingActivity.start(host, myId, members, null, 9);
        RoomCreateSettingActivity create = Robolectric.buildActivity(RoomCreateSettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(Sdk.await(() -> create.findViewById(R.id.ivAddMember) != null));
        create.findViewById(R.id.ivAddMember).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        assertNotNull("the contact picker is started for a result", picker);
        assertEquals(256, picker.requestCode);

        ArrayList<String> picked = new ArrayList<>(members);
        picked.add(later);
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", picked));
        ((EditText) create.findViewById(R.id.etRoomName)).setText("Grown team");
        create.findViewById(R.id.btnFinishCreate).performClick();

        assertTrue(Sdk.await(create::isFinishing));
        String roomId = shadowOf(create).getResultIntent().getStringExtra("ROOM_ID");
        assertTrue(Sdk.await(() -> {
            Room room = RoomDetailTest.session().getDataHandler().getRoom(roomId, false);
            return room != null && room.getMember(later) != null && room.getActiveMembers().size() == 3;
        }));
    }

    @Test
    public void searchingTheRoomFindsTheMessagesThatHoldTheKeyword() throws Exception {
        String roomId = RoomDetailTest.groupRoom("Searchable");
        String me = RoomDetailTest.session().getMyUserId();
        String token = Sdk.homeserver().login(me.substring(1, me.indexOf(':')), "secret", "other").accessToken;
        for (String body : new String[]{"budget draft", "lunch today", "final budget"}) {
            JsonObject text = new JsonObject();
            text.addProperty("msgtype", "m.text");
            text.addProperty("body", body);
            Sdk.homeserver().sendEvent(token, roomId, "m.room.message", text, body);
        }
        com.syvonix.finochatmessage.detail.view.RoomDetailActivity detail = RoomDetailTest.openDetail(roomId);
        detail.findViewById(R.id.searchContainer).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertNotNull(intent);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.edt_search)).setText("budget");

        RecyclerView results = search.findViewById(R.id.recyclerView);
        assertTrue(Sdk.await(() -> results.getAdapter().getItemCount() == 2));
    }

    @Test
    public void aSenderUnknownToTheSessionGetsAnEmptyNameInTheResults() throws Exception {
        Sdk.loginNewUser("seeker" + System.nanoTime());
        assertEquals("", com.syvonix.finochatmessage.search.holder.BaseSearchResultHolder.companion
                .resolveDisplayName("@gone" + System.nanoTime() + ":example.org"));
    }

    @Test
    public void theFileEntryOfTheDetailListsTheRoomsFiles() throws Exception {
        String roomId = RoomDetailTest.groupRoom("Files");
        String me = RoomDetailTest.session().getMyUserId();
        String token = Sdk.homeserver().login(me.substring(1, me.indexOf(':')), "secret", "other").accessToken;
        JsonObject file = new JsonObject();
        file.addProperty("msgtype", "m.file");
        file.addProperty("body", "report.pdf");
        file.addProperty("url", "mxc://example.org/report");
        JsonObject info = new JsonObject();
        info.addProperty("size", 2048);
        info.addProperty("mimetype", "application/pdf");
        file.add("info", info);
        Sdk.homeserver().sendEvent(token, roomId, "m.room.message", file, "f1");
        JsonObject text = new JsonObject();
        text.addProperty("msgtype", "m.text");
        text.addProperty("body", "not a file");
        Sdk.homeserver().sendEvent(token, roomId, "m.room.message", text, "t1");

        com.syvonix.finochatmessage.detail.view.RoomDetailActivity detail = RoomDetailTest.openDetail(roomId);
        detail.findViewById(R.id.btn_file).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals("file", intent.getStringExtra("EXTRA_SPECIFIC_TYPE"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_search_result);
        assertTrue(Sdk.await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1));
    }
}
