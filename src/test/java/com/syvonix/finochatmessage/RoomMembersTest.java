package com.syvonix.finochatmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity;
import com.syvonix.finochatmessage.detail.view.RoomMemberMessagesSearchingActivity;
import com.syvonix.finochatmessage.detail.view.RoomMembersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The member pages reached from the room detail: list, removal, owner transfer, one member's messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class RoomMembersTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    private static RoomMembersActivity openFrom(RoomDetailActivity detail, int viewId) {
        detail.findViewById(viewId).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(RoomMembersActivity.class, intent).setup().get();
    }

    /** The row of the list whose name contains text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && name.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String nameOf(String userId) {
        return userId.substring(1, userId.indexOf(':'));
    }

    @Test
    public void theMemberListShowsEveryMemberAndOpensAProfile() throws Exception {
        String roomId = RoomDetailTest.groupRoom("Members");
        RoomDetailActivity detail = RoomDetailTest.openDetail(roomId);
        RoomMembersActivity members = openFrom(detail, R.id.room_detail_member_more);
        RecyclerView list = members.findViewById(R.id.rv_room_members);
        assertTrue(Sdk.await(() -> list.getAdapter().getItemCount() == 3));

        String other = RoomDetailTest.session().getDataHandler().getRoom(roomId).getJoinedMembers().stream()
                .map(m -> m.getUserId()).filter(id -> id.contains("ann")).findFirst().get();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View ann = row(list, "ann");
        assertNotNull(ann);
        ann.performClick();
        Intent profile = shadowOf(members).getNextStartedActivity();
        assertNotNull(profile);
        assertTrue(profile.toUri(0), profile.toUri(0).contains(nameOf(other)));
    }

    @Test
    public void aMemberWhoseNameStartsLowerCaseHeadsItsLetterSection() throws Exception {
        String roomId = RoomDetailTest.groupRoom("Sections");
        RoomMembersActivity members = openFrom(RoomDetailTest.openDetail(roomId), R.id.room_detail_member_more);
        RecyclerView list = members.findViewById(R.id.rv_room_members);
        assertTrue(Sdk.await(() -> list.getAdapter().getItemCount() == 3));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView catalog = row(list, "ann").findViewById(R.id.tv_catalog);
        assertEquals(View.VISIBLE, catalog.getVisibility());
        assertEquals("A", catalog.getText().toString());
    }

    @Test
    public void theOwnerRemovesAMember() throws Exception {
        String roomId = RoomDetailTest.groupRoom("Removal");
        RoomDetailActivity detail = RoomDetailTest.openDetail(roomId);
        RoomMembersActivity members = openFrom(detail, R.id.room_detail_member_remove);
        detail.finish();
        RecyclerView list = members.findViewById(R.id.rv_room_members);
        assertTrue(Sdk.await(() -> list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        row(list, "bob").performClick();
        View confirm = members.findViewById(R.id.btn_confirm);
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        assertTrue(Sdk.await(() -> Sdk.homeserver().joinedCount(roomId) == 2));
        assertTrue(Sdk.await(members::isFinishing));
    }

    @Test
    public void theOwnerTransfersOwnership() throws Exception {
        String roomId = RoomDetailTest.groupRoom("Transfer");
        RoomMembersActivity members = Robolectric.buildActivity(RoomMembersActivity.class,
                new Intent(RoomDetailTest.openDetail(roomId), RoomMembersActivity.class)
                        .putExtra("EXTRA_ROOM_ID", roomId)
                        .putExtra("EXTRA_PAGE_TYPE", RoomMembersActivity.PAGE_TYPE_TRANSFER_OWNER)).setup().get();
        RecyclerView list = members.findViewById(R.id.rv_room_members);
        // the owner is not offered to themselves
        assertTrue(Sdk.await(() -> list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        row(list, "ann").performClick();
        assertTrue(Sdk.await(() -> members.getSupportFragmentManager().findFragmentByTag("PromptDialogFragment") != null));
        android.support.v4.app.Fragment prompt = members.getSupportFragmentManager().findFragmentByTag("PromptDialogFragment");
        assertTrue(Sdk.await(() -> prompt.getView() != null));
        prompt.getView().findViewById(R.id.tv_confirm).performClick();

        String ann = RoomDetailTest.session().getDataHandler().getRoom(roomId).getJoinedMembers().stream()
                .map(m -> m.getUserId()).filter(id -> id.contains("ann")).findFirst().get();
        String me = RoomDetailTest.session().getMyUserId();
        assertTrue(Sdk.await(() -> RoomDetailTest.session().getDataHandler().getRoom(roomId).getState()
                .getPowerLevels().getUserPowerLevel(ann) == 100));
        assertEquals(0, RoomDetailTest.session().getDataHandler().getRoom(roomId).getState().getPowerLevels().getUserPowerLevel(me));
    }

    @Test
    public void oneMembersMessagesAreListed() throws Exception {
        String roomId = RoomDetailTest.groupRoom("Talk");
        String me = RoomDetailTest.session().getMyUserId();
        String token = Sdk.homeserver().login(nameOf(me), "secret", "other").accessToken;
        for (String body : new String[]{"first words", "second words"}) {
            JsonObject text = new JsonObject();
            text.addProperty("msgtype", "m.text");
            text.addProperty("body", body);
            Sdk.homeserver().sendEvent(token, roomId, "m.room.message", text, body);
        }
        RoomMembersActivity members = Robolectric.buildActivity(RoomMembersActivity.class,
                new Intent(RoomDetailTest.openDetail(roomId), RoomMembersActivity.class)
                        .putExtra("EXTRA_ROOM_ID", roomId)
                        .putExtra("EXTRA_PAGE_TYPE", RoomMembersActivity.PAGE_TYPE_MEMBER_MESSAGES)).setup().get();
        RecyclerView list = members.findViewById(R.id.rv_room_members);
        assertTrue(Sdk.await(() -> list.getAdapter().getItemCount() == 3));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        row(list, nameOf(me)).performClick();
        Intent intent = shadowOf(members).getNextStartedActivity();
        assertNotNull(intent);
        RoomMemberMessagesSearchingActivity messages =
                Robolectric.buildActivity(RoomMemberMessagesSearchingActivity.class, intent).setup().get();
        RecyclerView found = messages.findViewById(R.id.list);
        assertTrue(Sdk.await(() -> found.getAdapter().getItemCount() == 2));
    }
}
