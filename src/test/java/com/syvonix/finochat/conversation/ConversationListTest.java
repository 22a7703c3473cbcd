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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.conversation.adapter.ConversationAdapter;
import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.conversation.model.SummaryModel;
import com.syvonix.finochat.conversation.view.ConversationFragment;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatapp.MainActivity;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;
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
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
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

    @After
    public void stopTheEventStream() {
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
            if (title != null && name.contentEquals(title.getText())) {
                return child;
            }
        }
        return null;
    }

    private int position(String name) {
        View row = row(name);
        return row == null ? -1 : list.indexOfChild(row);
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

    @Test
    public void roomsOfTheSessionShowLive() throws Exception {
        String roomId = createRoom(token("alice"), "Project", bob);
        say(token("alice"), roomId, "kick-off");
        assertTrue("a room created by another session of the user appears", await(() -> row("Project") != null));

        server.joinRoom(token("bob"), roomId);
        Thread.sleep(2100);
        say(token("bob"), roomId, "hello from bob");
        assertTrue("a new message updates the row", await(() -> "hello from bob".equals(message("Project"))));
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
