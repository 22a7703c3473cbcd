package com.syvonix.finochat.netdisk;

import static com.syvonix.finochat.netdisk.NetDiskTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.model.contact.Tag;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.space.ReadRangeSync;
import com.syvonix.finochat.model.tags.TagResult;
import com.syvonix.finochat.model.tags.TagUser;
import com.syvonix.finochat.netdisk.select.chat.ChatMemberSelectorActivity;
import com.syvonix.finochat.netdisk.select.chat.ChatsActivity;
import com.syvonix.finochat.netdisk.select.chat.model.SelectedIdsAndNames;
import com.syvonix.finochat.netdisk.select.chat.model.SelectedMembers;
import com.syvonix.finochat.netdisk.tagselector.TagsSelectorActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.gallarel.androidsdk.MXSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The user pickers of the readable range: members of a group, and the friends of a tag group. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class NetDiskPickersTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    /** A group lists its members; the one picked comes back for that group, and the group row counts it. */
    @Test
    public void theGroupMemberPickerReturnsThePickedMembersOfTheGroup() throws Exception {
        String me = "picker" + System.nanoTime();
        String myId = Sdk.loginNewUser(me);
        String token = Sdk.homeserver().login(me, "secret", "other-device").accessToken;
        String alice = Sdk.homeserver().registerUser("alice" + System.nanoTime(), "secret", "Alice");
        String bob = Sdk.homeserver().registerUser("bob" + System.nanoTime(), "secret", "Bob");
        JsonObject params = new JsonObject();
        params.addProperty("name", "Advisers");
        JsonArray invite = new JsonArray();
        invite.add(alice);
        invite.add(bob);
        params.add("invite", invite);
        String roomId = Sdk.homeserver().createRoom(token, params);
        Sdk.homeserver().joinRoom(Sdk.homeserver().login(alice.substring(1, alice.indexOf(':')), "secret", "a").accessToken, roomId);
        Sdk.homeserver().joinRoom(Sdk.homeserver().login(bob.substring(1, bob.indexOf(':')), "secret", "b").accessToken, roomId);
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertTrue(Sdk.await(() -> session.getDataHandler().getRoom(roomId) != null
                && session.getDataHandler().getRoom(roomId).getActiveMembers().size() == 3));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatsActivity.Companion.start(host, null, 7);
        ChatsActivity chats = NetDiskTest.open(ChatsActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
        RecyclerView groups = chats.findViewById(R.id.rvChats);
        assertTrue(Sdk.await(() -> row(groups, "Advisers(0/3)") != null));

        row(groups, "Advisers").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chats).getNextStartedActivityForResult();
        assertEquals(ChatMemberSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        ChatMemberSelectorActivity members = NetDiskTest.open(ChatMemberSelectorActivity.class, pick.intent);
        RecyclerView memberList = members.findViewById(R.id.rvChats);
        assertTrue(Sdk.await(() -> row(memberList, "Alice") != null && row(memberList, "Bob") != null));
        row(memberList, "Alice").performClick();
        members.onBackPressed();
        Intent picked = shadowOf(members).getResultIntent();
        shadowOf(chats).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertTrue(Sdk.await(() -> row(groups, "Advisers(1/3)") != null));

        chats.onBackPressed();
        SelectedMembers result = shadowOf(chats).getResultIntent().getParcelableExtra(ChatsActivity.EXTRA_RESULT_CHAT_MEMBERS_MODEL);
        SelectedIdsAndNames forRoom = result.getMap().get(roomId);
        assertNotNull(forRoom);
        assertEquals(Arrays.asList(alice), forRoom.getIds());
        assertEquals(Arrays.asList("Alice"), forRoom.getNames());
    }

    /** Select-all in a tag group checks every friend of the tag and returns them with the tag's name. */
    @Test
    public void theTagGroupPickerReturnsTheTagsFriends() throws Exception {
        Sdk.loginNewUser("tags" + System.nanoTime());
        ArrayList<Friend> friends = new ArrayList<>();
        friends.add(new Friend("@ann:127.0.0.1", "!a:127.0.0.1", "Ann", "A", false));
        friends.add(new Friend("@ben:127.0.0.1", "!b:127.0.0.1", "Ben", "B", false));
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TagsSelectorActivity.class)
                .putExtra("EXTRA_DATA", new Tag("fino@clients", friends))
                .putStringArrayListExtra("EXTRA_DATA_SELECTED", new ArrayList<>());
        TagsSelectorActivity selector = NetDiskTest.open(TagsSelectorActivity.class, intent);
        RecyclerView list = selector.findViewById(R.id.rvSelect);
        assertTrue(Sdk.await(() -> row(list, "Ann") != null && row(list, "Ben") != null));
        Button confirm = selector.findViewById(R.id.btnConfirm);
        assertTrue(!confirm.isEnabled());

        selector.findViewById(R.id.rlSelectAll).performClick();
        assertTrue(Sdk.await(confirm::isEnabled));
        confirm.performClick();
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals("fino@clients", result.getStringExtra("EXTRA_TAG_NAME"));
        assertEquals(Arrays.asList("@ann:127.0.0.1", "@ben:127.0.0.1"), result.getStringArrayListExtra("EXTRA_RESULT_LIST"));
    }

    /** Limited readers from a group: the range screen takes the group picker's members and posts them as the range. */
    @Test
    public void theReadableRangeCollectsThePickedGroupMembers() throws Exception {
        Sdk.loginNewUser("ranger" + System.nanoTime());
        ReadRangeActivity range = NetDiskTest.open(ReadRangeActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReadRangeActivity.class));
        range.findViewById(R.id.readableContainer).performClick();
        assertEquals(View.VISIBLE, range.findViewById(R.id.typeContainer).getVisibility());
        range.findViewById(R.id.fromGroup).performClick();
        ShadowActivity.IntentForResult groups = shadowOf(range).getNextStartedActivityForResult();
        assertEquals(ChatsActivity.class.getName(), groups.intent.getComponent().getClassName());

        HashMap<String, SelectedIdsAndNames> picked = new HashMap<>();
        picked.put("!desk:127.0.0.1", new SelectedIdsAndNames(new ArrayList<>(Arrays.asList("@carol:127.0.0.1")),
                new ArrayList<>(Arrays.asList("Carol"))));
        shadowOf(range).receiveResult(groups.intent, Activity.RESULT_OK,
                new Intent().putExtra(ChatsActivity.EXTRA_RESULT_CHAT_MEMBERS_MODEL, new SelectedMembers(picked)));
        TextView names = range.findViewById(R.id.fromGroupName);
        assertTrue(Sdk.await(() -> names.getText().toString().equals("Carol")));

        assertEquals(Arrays.asList("@carol:127.0.0.1"), postedRange(range).getUserList());
        assertTrue(range.isFinishing());
    }

    /** Limited readers from tags: a picked tag without users is passed over, the other tags still make the range. */
    @Test
    public void theReadableRangeKeepsThePickedTagsWhenOneHasNoUsers() throws Exception {
        Sdk.loginNewUser("tagranger" + System.nanoTime());
        ReadRangeActivity range = NetDiskTest.open(ReadRangeActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReadRangeActivity.class));
        range.findViewById(R.id.readableContainer).performClick();
        range.findViewById(R.id.fromTags).performClick();
        ShadowActivity.IntentForResult tags = shadowOf(range).getNextStartedActivityForResult();
        assertNotNull(tags);

        HashSet<TagResult> picked = new HashSet<>();
        picked.add(new TagResult("fino@clients", new ArrayList<>(Arrays.asList(new TagUser("@dan:127.0.0.1", "Dan"))), 0));
        picked.add(new TagResult("fino@nobody", new ArrayList<>(), 0));
        shadowOf(range).receiveResult(tags.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_TAGS_FOR_RESULT_TAG_RESULTS_RAW", picked));

        assertEquals(Arrays.asList("@dan:127.0.0.1"), postedRange(range).getUserList());
    }

    /** Taps "complete" on the range screen and returns the range it posts. */
    private static ReadRangeSync postedRange(ReadRangeActivity range) {
        RangeCollector collector = new RangeCollector();
        EventBus.getDefault().register(collector);
        try {
            shadowOf(range).clickMenuItem(R.id.complete);
        } finally {
            EventBus.getDefault().unregister(collector);
        }
        assertNotNull(collector.range);
        return collector.range;
    }

    public static class RangeCollector {
        ReadRangeSync range;

        @Subscribe
        public void onRange(ReadRangeSync sync) {
            range = sync;
        }
    }
}
