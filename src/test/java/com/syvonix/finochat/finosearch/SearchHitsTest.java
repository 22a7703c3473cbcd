package com.syvonix.finochat.finosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.finosearch.ui.SearchActivity;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.netdisk.detail.SpaceDetailActivity;
import com.syvonix.finochat.repository.upload.FileUploadService;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The tags and net-disk tabs list their hits; a tag hit opens the chat, a file hit the file, an applet hit the
 * applet, a knowledge-base hit its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class SearchHitsTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    private static String backend(String path) {
        return FinoChatClient.getInstance().getOptions().getApiURL() + FinoChatClient.getInstance().getOptions().getApiPrefix() + path;
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend(path)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private SearchActivity search(String query, String tab) {
        Activity host = open(Activity.class, null);
        FinoChatClient.getInstance().chatUIManager().startSearch(host);
        SearchActivity search = open(SearchActivity.class, shadowOf(host).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.edt_search)).setText(query);
        if (tab != null) search.onMoreClicked(tab);
        return search;
    }

    @Test
    public void theTagsTabListsTheTaggedFriendAndATapOpensTheirChat() throws Exception {
        long n = System.nanoTime();
        String tag = "rowers" + n;
        String me = Sdk.homeserver().registerUser("tagsearcher" + n, "secret", "Searcher");
        String friend = Sdk.homeserver().registerUser("rower" + n, "secret", "Rower " + n);
        String chat = JsonParser.parseString(post("fed/friendship/invite", "{\"fcid\":\"" + friend + "\",\"toFcid\":\"" + me + "\"}"))
                .getAsJsonObject().get("roomId").getAsString();
        post("fed/friendship/accept", "{\"fcid\":\"" + me + "\",\"toFcid\":\"" + friend + "\"}");
        // The organisation's directory, which the search looks people up in, has the friend.
        Sdk.backend().store().user(friend).addProperty("display_name", "Rower " + n);
        post("tag/cust/add", "{\"fcid\":\"" + me + "\",\"tag\":\"" + tag + "\",\"toFcid\":[\"" + friend + "\"]}");
        Sdk.client().accountManager().login("tagsearcher" + n, "secret", new FinoCallBack<Object>() {
            public void onSuccess(Object o) {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String message) {
            }
        });
        assertTrue(Sdk.await(() -> FinoChatClient.getInstance().getSessionManager().getCurrentSession() != null
                && me.equals(FinoChatClient.getInstance().getSessionManager().getCurrentSession().getMyUserId())
                && FinoChatClient.getInstance().getSessionManager().getCurrentSession().getDataHandler().isInitialSyncComplete()));

        SearchActivity search = search(tag, "tags");
        RecyclerView list = search.findViewById(R.id.rv_search_result);
        assertTrue(Sdk.await(() -> row(list, R.id.tv_title, "Rower " + n) != null));
        TextView tags = row(list, R.id.tv_title, "Rower " + n).findViewById(R.id.tv_description);
        assertTrue(tags.getText().toString(), tags.getText().toString().contains(tag));

        row(list, R.id.tv_title, "Rower " + n).performClick();
        Intent[] room = new Intent[1];
        // The row's context starts the room; other screens the app asked for (permissions) come before it.
        assertTrue(Sdk.await(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && RoomActivity.class.getName().equals(next.getComponent().getClassName())) room[0] = next;
            }
            return room[0] != null;
        }));
        assertEquals(chat, room[0].getStringExtra("roomId"));
    }

    @Test
    public void theConversationsTabListsEveryMatchingGroupChat() throws Exception {
        String user = "chatsearch" + System.nanoTime();
        Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        for (String name : new String[]{"Pier one", "Pier two", "Pier three", "Pier four", "Dock"}) {
            JsonObject params = new JsonObject();
            params.addProperty("name", name);
            String roomId = Sdk.homeserver().createRoom(token, params);
            assertTrue(Sdk.await(() -> FinoChatClient.getInstance().getSessionManager().getCurrentSession()
                    .getDataHandler().getStore().getSummary(roomId) != null));
        }

        SearchActivity search = search("Pier", null);
        RecyclerView list = search.findViewById(R.id.rv_search_result);
        // The overview keeps three of the four and offers more.
        assertTrue(Sdk.await(() -> titles(list, "Pier").size() == 3));
        search.onMoreClicked("chat");
        assertTrue(Sdk.await(() -> titles(list, "Pier").size() == 4));
        assertEquals(null, row(list, R.id.tv_title, "Dock"));
    }

    @Test
    public void theNetDiskTabListsAPrivateFileAndATapOpensIt() throws Exception {
        String user = "filesearch" + System.nanoTime();
        Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        Sdk.homeserver().upload(token, "minutes".getBytes(StandardCharsets.UTF_8), "application/pdf", "harbour-minutes.pdf");
        // The user has opened the private net disk before, which keeps its files on the device.
        Application app = RuntimeEnvironment.getApplication();
        FileUploadService upload = Robolectric.buildService(FileUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileUploadService.class),
                upload.onBind(new Intent(app, FileUploadService.class)));
        Activity host = open(Activity.class, null);
        FinoChatClient.getInstance().chatUIManager().startPrivateNetDisk(host, "网盘");
        FragmentContainerActivity disk = open(FragmentContainerActivity.class, shadowOf(host).getNextStartedActivity());
        assertTrue(Sdk.await(() -> {
            RecyclerView files = disk.getWindow().getDecorView().findViewById(com.syvonix.finochat.netdisk.R.id.rvFiles);
            return files != null && row(files, com.syvonix.finochat.netdisk.R.id.tvTitle, "harbour-minutes") != null;
        }));

        SearchActivity search = search("harbour", "netdisk");
        RecyclerView list = search.findViewById(R.id.rv_search_result);
        assertTrue(Sdk.await(() -> row(list, R.id.tvTitle, "harbour-minutes") != null));
        row(list, R.id.tvTitle, "harbour-minutes").performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(SpaceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getParcelableExtra("EXTRA_DATA_OBJ"));
    }

    @Test
    public void anAppletHitOpensTheApplet() throws Exception {
        String appId = "tide-" + System.nanoTime();
        JsonObject applet = new JsonObject();
        applet.addProperty("appId", appId);
        applet.addProperty("name", "Tide tables");
        applet.addProperty("coreDescription", "High and low water");
        applet.addProperty("appClass", "Tools");
        applet.addProperty("logo", "");
        applet.addProperty("version", "1.0.0");
        JsonObject files = new JsonObject();
        files.addProperty("service.html", "<html><body>Tides</body></html>");
        applet.add("files", files);
        JsonObject source = new JsonObject();
        source.addProperty("name", appId + ".zip");
        source.addProperty("url", Sdk.backend().url() + "api/v1/finstore/apps/" + appId + "/package");
        com.google.gson.JsonArray sources = new com.google.gson.JsonArray();
        sources.add(source);
        JsonObject custom = new JsonObject();
        custom.add("sourceFile", sources);
        applet.add("customData", custom);
        synchronized (Sdk.backend().store()) {
            Sdk.backend().store().list("applets").add(applet);
        }
        Sdk.loginNewUser("appletsearch" + System.nanoTime());
        // The applet runtime's download library as the manifest declares it, with room on the device.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class);
        org.robolectric.shadows.ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 19, 1 << 19);

        SearchActivity search = search("Tide", "applet");
        RecyclerView list = search.findViewById(R.id.rv_search_result);
        assertTrue(Sdk.await(() -> row(list, R.id.title, "Tide tables") != null));
        row(list, R.id.title, "Tide tables").performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(FinAppHomeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(appId, page.getStringExtra(FinAppHomeActivity.EXTRA_APP_ID));
    }

    @Test
    public void aKnowledgeHitOpensItsPage() throws Exception {
        String token = "kelp" + System.nanoTime();
        JsonObject article = new JsonObject();
        article.addProperty("title", token + " rates");
        article.addProperty("description", "How rates are set");
        article.addProperty("group", "Accounts");
        article.addProperty("date", "2026-12-01");
        article.addProperty("url", "https://kb.example.org/" + token);
        Sdk.backend().store().list("knowledgeArticles").add(article);
        Sdk.loginNewUser("kbsearch" + System.nanoTime());

        SearchActivity search = search(token, "knowledge_base");
        RecyclerView list = search.findViewById(R.id.rv_search_result);
        assertTrue(Sdk.await(() -> row(list, R.id.title, token + " rates") != null));
        row(list, R.id.title, token + " rates").performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://kb.example.org/" + token, page.getBundleExtra("args").getString("EXTRA_URL"));
    }

    private static List<String> titles(RecyclerView list, String text) {
        List<String> out = new ArrayList<>();
        row(list, R.id.tv_title, text); // lays the list out
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && title.getText().toString().contains(text)) out.add(title.getText().toString());
        }
        return out;
    }

    private static View row(RecyclerView list, int titleId, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(titleId);
            if (title != null && title.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
