package com.syvonix.finochat.finocontacts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;

import org.gallarel.androidsdk.stub.InProcessHomeserver;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the contacts tests share: friends made through the backend, a login, finding a shown text. */
final class Screens {

    private Screens() {
    }

    static int post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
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

    /** The app's REST backend address of a path. */
    static String backend(String path) {
        return FinoChatClient.getInstance().getOptions().getApiURL() + FinoChatClient.getInstance().getOptions().getApiPrefix() + path;
    }

    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** A custom tag of the owner with these members, made through the backend. */
    static void tag(String owner, String tag, String... members) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (String m : members) {
            ids.append(ids.length() == 0 ? "" : ",").append('"').append(m).append('"');
        }
        if (post(backend("tag/cust/add"), "{\"fcid\":\"" + owner + "\",\"tag\":\"" + tag + "\",\"toFcid\":[" + ids + "]}") != 200) {
            throw new AssertionError("tag not made");
        }
    }

    /** The names of the owner's custom tags that hold the member, as the backend keeps them. */
    static String tagsOfFriend(String owner, String member) {
        try {
            return get(backend("tag/cust/" + owner + "/tag/" + member)).trim();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The chat of the owner's friendship with the friend, as the backend lists the owner's contacts; null when not friends. */
    static String chatOf(String owner, String friend) throws Exception {
        for (com.google.gson.JsonElement f : com.google.gson.JsonParser.parseString(get(backend("platform/users/" + owner + "/contacts")))
                .getAsJsonObject().getAsJsonArray("RCSContacts")) {
            if (friend.equals(f.getAsJsonObject().get("toFcid").getAsString())) return f.getAsJsonObject().get("roomId").getAsString();
        }
        return null;
    }

    /** Registers both users; the friend invites the user, who accepts and names them with the remark. */
    static String[] friends(String user, String friend, String remark) throws Exception {
        String apiUrl = FinoChatClient.getInstance().getOptions().getApiURL();
        InProcessHomeserver server = InProcessHomeserver.forUrl(apiUrl);
        String me = server.registerUser(user, "secret", user);
        String other = server.registerUser(friend, "secret", friend);
        String backend = apiUrl + FinoChatClient.getInstance().getOptions().getApiPrefix() + "fed/friendship/";
        if (post(backend + "invite", "{\"fcid\":\"" + other + "\",\"toFcid\":\"" + me + "\"}") != 200
                || post(backend + "accept", "{\"fcid\":\"" + me + "\",\"toFcid\":\"" + other + "\",\"remark\":\"" + remark + "\"}") != 200) {
            throw new AssertionError("friendship not made");
        }
        return new String[]{me, other};
    }

    static void login(String user) throws Exception {
        boolean[] loggedIn = new boolean[1];
        FinoChatClient.getInstance().accountManager().login(user, "secret", new FinoCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                loggedIn[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError("login failed: " + code + " " + message);
            }

            @Override
            public void onProgress(int progress, String message) {
            }
        });
        // The flag of the session before stays set while this login replaces it: wait for this user's session.
        if (!Sdk.await(() -> loggedIn[0] && FinoChatClient.getInstance().isSessionInitSuccess()
                && FinoChatClient.getInstance().getSessionManager().getCurrentSession() != null
                && FinoChatClient.getInstance().getSessionManager().getCurrentSession().getMyUserId().startsWith("@" + user + ":")
                && FinoChatClient.getInstance().getSessionManager().getCurrentSession().getDataHandler().isInitialSyncComplete())) {
            throw new AssertionError("no session");
        }
    }

    /** Lays the screen out and returns the first view whose text is the given one. */
    static View text(Activity activity, String text) {
        return text(activity.getWindow(), text);
    }

    /** The same in a dialog (a bottom sheet, say). */
    static View text(android.app.Dialog dialog, String text) {
        return text(dialog.getWindow(), text);
    }

    private static View text(android.view.Window window, String text) {
        View root = window.getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row (child of a list) holding the view. */
    static View rowOf(View view) {
        View row = view;
        while (row.getParent() instanceof View
                && !(row.getParent() instanceof android.widget.AdapterView)
                && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)
                && !(row.getParent() instanceof com.zhy.view.flowlayout.FlowLayout)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
