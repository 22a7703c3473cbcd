package com.syvonix.finochat.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.conversation.adapter.ConversationAdapter;
import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.conversation.model.SummaryModel;
import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.conversation.view.ChannelListActivity;
import com.syvonix.finochat.conversation.view.ConversationFragment;
import com.syvonix.finochat.model.contact.SendInvitation;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatapp.MainActivity;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The home conversation list as IChatUIManager hands it out, over a logged-in session of the
 * in-process homeserver, while other sessions create rooms, invite and talk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ConversationListTest {

    private InProcessHomeserver server;
    private String alice;
    private String bob;
    private FragmentActivity host;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private RecyclerView list;

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        return Sdk.await(condition);
    }

    @Before
    public void logInAndShowTheList() throws Exception {
        server = InProcessHomeserver.forUrl(FinoChatClient.getInstance().getOptions().getApiURL());
        if (!server.hasUser("alice")) {
            server.registerUser("alice", "secret", "Alice");
            server.registerUser("bob", "secret", "Bob");
        }
        alice = server.userIdOf("alice");
        bob = server.userIdOf("bob");
        // The SDK client lives as long as the process: a session from an earlier test goes on.
        if (FinoChatClient.getInstance().getSessionManager().getCurrentSession() == null) {
            logIn();
        }
        assertTrue(await(() -> {
            MXSession s = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
            return s != null && s.getDataHandler().isInitialSyncComplete();
        }));

        Fragment fragment = FinoChatClient.getInstance().chatUIManager().conversationFragment();
        host = show(Robolectric.buildActivity(FragmentActivity.class)).get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNowAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        list = fragment.getView().findViewById(R.id.rvConversations);
        // Quiet for more than the list's 2 s reload throttle, so the next change is shown.
        Thread.sleep(2100);
    }

    private void logIn() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_USER, "alice")
                .putExtra(MainActivity.EXTRA_PASSWORD, "secret");
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(await(() -> FinoChatClient.getInstance().isSessionInitSuccess()));
        // The launcher shows a conversation list of its own, whose reloads would take the 2 s throttle.
        launcher.pause().stop().destroy();
    }

    private <A extends android.app.Activity> ActivityController<A> show(ActivityController<A> screen) {
        screens.add(screen);
        return screen.setup();
    }

    @After
    public void stopTheEventStream() {
        // A list left open would keep reloading and take the next test's 2 s reload throttle.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    private String token(String user) {
        return server.login(user, "secret", user + "-other-device").accessToken;
    }

    private View row(String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(R.id.tv_name);
            // A row on its way out (item animation) has no adapter position.
            if (title != null && name.contentEquals(title.getText()) && list.getChildAdapterPosition(child) >= 0) {
                return child;
            }
        }
        return null;
    }

    private int position(String name) {
        View row = row(name);
        return row == null ? -1 : list.getChildAdapterPosition(row);
    }

    private String message(String name) {
        View row = row(name);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_message)).getText().toString();
    }

    private String createRoom(String token, String name, String... invite) {
        JsonObject params = new JsonObject();
        params.addProperty("name", name);
        JsonArray invitees = new JsonArray();
        for (String user : invite) invitees.add(user);
        params.add("invite", invitees);
        return server.createRoom(token, params);
    }

    private void say(String token, String roomId, String body) {
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "m.text");
        content.addProperty("body", body);
        server.sendEvent(token, roomId, "m.room.message", content, "txn" + System.nanoTime());
    }

    private String unread(String name) {
        View badge = row(name).findViewById(R.id.tv_unread_count);
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
    }

    @Test
    public void roomsOfTheSessionShowLive() throws Exception {
        String older = createRoom(token("alice"), "Older", bob);
        say(token("alice"), older, "earlier");
        Thread.sleep(20); // rooms are ordered by server time in ms: keep the two messages apart
        String roomId = createRoom(token("alice"), "Project", bob);
        say(token("alice"), roomId, "kick-off");
        assertTrue("a room created by another session of the user appears",
                await(() -> row("Project") != null && row("Older") != null));
        assertEquals("kick-off", message("Project"));
        assertTrue("the newest message first", position("Project") < position("Older"));

        server.joinRoom(token("bob"), older);
        Thread.sleep(2100);
        say(token("bob"), older, "hello from bob");
        assertTrue("a new message updates the row", await(() -> "hello from bob".equals(message("Older"))));
        assertTrue("and moves its room to the top", position("Older") < position("Project"));
        assertEquals("1", unread("Older"));
        Thread.sleep(2100);
        say(token("bob"), older, "again");
        assertTrue("each new message raises the unread count", await(() -> "2".equals(unread("Older"))));
    }

    @Test
    public void tappingARoomOpensTheRoomScreen() throws Exception {
        String roomId = createRoom(token("alice"), "Tapped", bob);
        assertTrue(await(() -> row("Tapped") != null));
        row("Tapped").performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(RoomActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(roomId, opened.getStringExtra("roomId"));
    }

    @Test
    public void anInvitationRowOffersAcceptAndRejectAndReportsARefusedAnswer() throws Exception {
        createRoom(token("bob"), "Bob's team", alice);
        assertTrue(await(() -> row("Bob's team") != null));
        View row = row("Bob's team");
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_accept).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_reject).getVisibility());

        // The backend holds no friendship invitation for this room, so it refuses the answer.
        row.findViewById(R.id.btn_reject).performClick();
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        String expected = host.getString(R.string.reject_invitation_failed, "");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(expected.trim()));
    }

    @Test
    public void acceptingAGroupInvitationOnItsRowJoinsTheRoom() throws Exception {
        String roomId = createRoom(token("bob"), "Bob's group", alice);
        assertTrue(await(() -> row("Bob's group") != null));
        Thread.sleep(2100);
        row("Bob's group").findViewById(R.id.btn_accept).performClick();
        assertTrue("the accepted invitation joins its room", await(() -> "join".equals(membership(roomId))));
        assertTrue("and its row becomes a plain room",
                await(() -> row("Bob's group") != null && row("Bob's group").findViewById(R.id.btn_accept).getVisibility() != View.VISIBLE));
    }

    private static View rowIn(RecyclerView rv, int titleId, String name) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(titleId);
            if (title != null && name.contentEquals(title.getText())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** A friendship invitation to alice, sent through the backend as a profile page sends it. */
    private String friendshipInvite(String from) {
        SendInvitation invitation = new SendInvitation(server.userIdOf(from), alice, token(from), "hi");
        return ApiClient.createService().sendFriendInvitation(invitation).blockingFirst().getRoomId();
    }

    private String membership(String roomId) {
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        Room room = session.getDataHandler().getRoom(roomId);
        RoomMember me = room == null ? null : room.getMember(alice);
        return me == null ? null : me.membership;
    }

    @Test
    public void theInvitationsListAcceptsOneFriendshipInviteAndDeclinesAnother() throws Exception {
        if (!server.hasUser("carol")) {
            server.registerUser("carol", "secret", "Carol");
            server.registerUser("dave", "secret", "Dave");
        }
        String fromDave = friendshipInvite("dave");
        String fromCarol = friendshipInvite("carol");
        Fragment fragment = (Fragment) ARouter.getInstance().build("/finoconversation/invitedConversationsFragment").navigation();
        FragmentActivity screen = show(Robolectric.buildActivity(FragmentActivity.class)).get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNowAllowingStateLoss();
        RecyclerView rv = fragment.getView().findViewById(R.id.rv);
        assertTrue(await(() -> rowIn(rv, R.id.tvName, "Dave") != null && rowIn(rv, R.id.tvName, "Carol") != null));

        rowIn(rv, R.id.tvName, "Dave").findViewById(R.id.btnAccept).performClick();
        assertTrue("the accepted invite joins its room", await(() -> "join".equals(membership(fromDave))));
        assertTrue("and leaves the invitations", await(() -> rowIn(rv, R.id.tvName, "Dave") == null));

        rowIn(rv, R.id.tvName, "Carol").findViewById(R.id.btnReject).performClick();
        assertTrue("the declined invite leaves the invitations", await(() -> rowIn(rv, R.id.tvName, "Carol") == null));
        assertTrue("it is left on the chat server", await(() -> !"invite".equals(membership(fromCarol))));
    }

    @Test
    public void theChannelListShowsJoinedChannels() throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("name", "News channel");
        params.addProperty("isChannel", true);
        String channel = server.createRoom(token("alice"), params);
        say(token("alice"), channel, "welcome");
        say(token("alice"), createRoom(token("alice"), "Plain room"), "not a channel");
        assertTrue(await(() -> row("Plain room") != null));

        ARouter.getInstance().build("/finoconversation/channelListActivity").navigation(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ChannelListActivity.class.getName(), intent.getComponent().getClassName());
        ChannelListActivity screen = show(Robolectric.buildActivity(ChannelListActivity.class, intent)).get();
        RecyclerView rv = screen.findViewById(R.id.rvChannelList);
        assertTrue("a joined channel is listed", await(() -> rowIn(rv, R.id.tv_name, "News channel") != null));
        assertEquals(null, rowIn(rv, R.id.tv_name, "Plain room"));
    }

    private PopupWindow longPress(String name) {
        row(name).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup;
    }

    @Test
    public void theLongPressMenuFavouritesUnfavouritesAndDeletes() throws Exception {
        String first = createRoom(token("alice"), "First", bob);
        say(token("alice"), first, "one");
        Thread.sleep(20);
        String second = createRoom(token("alice"), "Second", bob);
        say(token("alice"), second, "two");
        assertTrue(await(() -> row("First") != null && row("Second") != null));
        assertTrue("the newest message first", position("Second") < position("First"));
        Thread.sleep(2100);

        PopupWindow popup = longPress("First");
        TextView label = popup.getContentView().findViewById(R.id.tv_favourite_chat);
        assertEquals(host.getString(R.string.favourite_chat), label.getText().toString());
        popup.getContentView().findViewById(R.id.rl_favourite_chat).performClick();
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertTrue(await(() -> session.getDataHandler().getRoom(first).getAccountData().getKeys().contains("m.favourite")));
        assertTrue("a favourite goes before newer rooms", await(() -> position("First") < position("Second")));

        Thread.sleep(2100);
        popup = longPress("First");
        label = popup.getContentView().findViewById(R.id.tv_favourite_chat);
        assertEquals(host.getString(R.string.favourite_chat_cancel), label.getText().toString());
        popup.getContentView().findViewById(R.id.rl_favourite_chat).performClick();
        assertTrue(await(() -> !session.getDataHandler().getRoom(first).getAccountData().getKeys().contains("m.favourite")));

        Thread.sleep(2100);
        longPress("Second").getContentView().findViewById(R.id.rl_delete_chat).performClick();
        assertTrue("a deleted conversation leaves the list", await(() -> row("Second") == null));
        assertNotNull(row("First"));
    }

    @Test
    public void replacingTheRowsKeepsTheNetworkRowAndNotifiesExactRanges() {
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        ConversationAdapter adapter = new ConversationAdapter(host, session);
        List<String> calls = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (itemCount > 0) calls.add("+" + positionStart + "," + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (itemCount > 0) calls.add("-" + positionStart + "," + itemCount);
            }
        });
        adapter.addNetworkModel();
        adapter.replaceModels(Arrays.asList(model("!a"), model("!b")));
        adapter.replaceModels(Arrays.asList(model("!c"), model("!d"), model("!e")));
        // The network row stays first; the rows after it are removed and the new ones go in there.
        assertEquals(Arrays.asList("+0,1", "+1,2", "-1,2", "+1,3"), calls);
        assertEquals(4, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
        List<RoomSummary> rows = adapter.getRoomSummaries();
        assertEquals("!c", rows.get(0).getRoomId());
        assertEquals(3, rows.size());
    }

    private static ConversationItemModel model(String roomId) {
        RoomSummary summary = new RoomSummary(roomId, "@alice:127.0.0.1");
        return new SummaryModel(summary, false, roomId);
    }
}
