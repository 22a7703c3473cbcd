package com.syvonix.finochat.finosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonix.finochat.finosearch.ui.SearchActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.api.ChannelApiProvider;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.create.content.RoomCreationContent;
import com.syvonix.finochatmessage.model.CreateChannelReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.gallarel.androidsdk.MXSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search screen as the app opens it: sections with "more", the type tabs and the empty hint. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class SearchTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    @Test
    public void typingPartOfARoomNameShowsThatRoomAndATapOpensIt() throws Exception {
        String user = "searcher" + System.nanoTime();
        Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        JsonObject params = new JsonObject();
        params.addProperty("name", "Quarterly");
        String roomId = Sdk.homeserver().createRoom(token, params);
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertTrue(Sdk.await(() -> session.getDataHandler().getStore().getRoom(roomId) != null));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinoChatClient.getInstance().chatUIManager().startSearch(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.edt_search)).setText("Quart");

        RecyclerView list = search.findViewById(R.id.rv_search_result);
        assertTrue(Sdk.await(() -> row(list, "Quarterly") != null));

        row(list, "Quarterly").performClick();
        Intent room = shadowOf(search).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(roomId, room.getStringExtra("roomId"));
    }

    @Test
    public void generalSearchShowsThreeHitsASectionMoreOpensTheTabAndAHitItsProfile() throws Exception {
        String token = "vireo" + System.nanoTime();
        for (int i = 1; i <= 4; i++) {
            Sdk.backend().store().user("@" + token + i + ":example.org").addProperty("display_name", token + " " + i);
        }
        SearchActivity search = openSearch("lister" + System.nanoTime(), token);
        RecyclerView list = search.findViewById(R.id.rv_search_result);
        assertTrue(Sdk.await(() -> titles(list, token).size() == 3));
        View more = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_description) == null
                    && list.getChildAt(i).findViewById(R.id.divider_top) == null
                    && list.getChildAt(i).findViewById(R.id.tv_title) != null) {
                more = list.getChildAt(i);
            }
        }
        assertNotNull(more);
        more.performClick();
        assertTrue(Sdk.await(() -> titles(list, token).size() == 4));

        row(list, token + " 1").performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertNotNull(profile);
        assertTrue(profile.toUri(0), profile.toUri(0).contains(token));
    }

    @Test
    public void theMessageKnowledgeAppletAndChannelTabsListTheirOwnHits() throws Exception {
        String token = "quokka" + System.nanoTime();
        JsonObject article = new JsonObject();
        article.addProperty("title", token + " fees");
        article.addProperty("description", "How fees are charged");
        article.addProperty("group", "Accounts");
        article.addProperty("date", "2026-12-01");
        article.addProperty("url", "https://kb.example.org/fees");
        Sdk.backend().store().list("knowledgeArticles").add(article);
        JsonObject applet = new JsonObject();
        applet.addProperty("appId", token);
        applet.addProperty("name", token + " calculator");
        applet.addProperty("coreDescription", "Loan calculator");
        applet.addProperty("appClass", "Tools");
        applet.addProperty("logo", "");
        Sdk.backend().store().list("applets").add(applet);

        String user = "tabber" + System.nanoTime();
        Sdk.loginNewUser(user);
        String access = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        JsonObject params = new JsonObject();
        params.addProperty("name", "Desk");
        String roomId = Sdk.homeserver().createRoom(access, params);
        JsonObject text = new JsonObject();
        text.addProperty("msgtype", "m.text");
        text.addProperty("body", "call " + token + " today");
        Sdk.homeserver().sendEvent(access, roomId, "m.room.message", text, "t1");
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertTrue(Sdk.await(() -> session.getDataHandler().getStore().getRoom(roomId) != null));

        ChannelApiProvider.createChannelApi().createRoom(new CreateChannelReq("public", "public_chat", token + " news", null,
                new RoomCreationContent(), null)).blockingGet();

        SearchActivity search = openSearch(null, token);
        RecyclerView list = search.findViewById(R.id.rv_search_result);
        assertTrue(Sdk.await(() -> titles(list, token).containsAll(List.of(token + " fees", token + " calculator", token + " news"))));
        search.onMoreClicked("message");
        assertTrue(Sdk.await(() -> row(list, "Desk") != null
                && ((TextView) row(list, "Desk").findViewById(R.id.tv_description)).getText().toString().contains(token)));
        search.onMoreClicked("knowledge_base");
        assertTrue(Sdk.await(() -> titles(list, token).equals(Collections.singletonList(token + " fees"))));
        search.onMoreClicked("applet");
        assertTrue(Sdk.await(() -> titles(list, token).equals(Collections.singletonList(token + " calculator"))));
        search.onMoreClicked("channel");
        assertTrue(Sdk.await(() -> titles(list, token).equals(Collections.singletonList(token + " news"))));
    }

    @Test
    public void aQueryWithNoHitsShowsTheEmptyHintWithTheQuery() throws Exception {
        String token = "nohit" + System.nanoTime();
        SearchActivity search = openSearch("empty" + System.nanoTime(), token);
        View empty = search.findViewById(R.id.rl_empty);
        assertTrue(Sdk.await(() -> empty.getVisibility() == View.VISIBLE));
        String hint = ((TextView) search.findViewById(R.id.tv_empty)).getText().toString();
        assertTrue(hint, hint.contains(token.substring(0, 10)));
    }

    private static SearchActivity openSearch(String user, String query) throws Exception {
        if (user != null) Sdk.loginNewUser(user);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinoChatClient.getInstance().chatUIManager().startSearch(host);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        ((EditText) search.findViewById(R.id.edt_search)).setText(query);
        return search;
    }

    /** The titles of the hit rows (result and applet rows) that contain the text. */
    private static List<String> titles(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_title);
            if (title == null) title = row.findViewById(R.id.title);
            if (title != null && title.getText().toString().contains(text)) out.add(title.getText().toString());
        }
        return out;
    }

    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && name.contentEquals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
