package com.syvonix.finochatmessage.chat.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Me and another user on the in-process homeserver, rooms between us, and the screens a test opened. */
public final class Rooms {

    public final InProcessHomeserver server = Sdk.homeserver();
    public final String me;
    public final String other;
    public final List<ActivityController<?>> screens = new ArrayList<>();

    public Rooms(String prefix) throws Exception {
        String name = prefix + System.nanoTime();
        other = server.registerUser(name + "b", "secret", "Bob " + name);
        me = Sdk.loginNewUser(name);
        assertTrue(Sdk.await(() -> session() != null && session().getDataHandler().isInitialSyncComplete()));
    }

    public static MXSession session() {
        return FinoChatClient.getInstance().getSessionManager().getCurrentSession();
    }

    /** Destroys every screen the test opened, then ends the services. */
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        Sdk.endServices();
    }

    public String token(String userId) {
        String local = userId.substring(1, userId.indexOf(':'));
        return server.login(local, "secret", local + "-other-device").accessToken;
    }

    String roomWithOther(String name, boolean direct) throws InterruptedException {
        return roomWithOther(name, direct, null);
    }

    /**
     * A room the other user made with me in it (direct when asked, with this topic unless null);
     * returns its id once my session has it.
     */
    public String roomWithOther(String name, boolean direct, String topic) throws InterruptedException {
        JsonObject params = new JsonObject();
        params.addProperty("name", name);
        if (direct) params.addProperty("is_direct", true);
        if (topic != null) params.addProperty("topic", topic);
        JsonArray invite = new JsonArray();
        invite.add(me);
        params.add("invite", invite);
        String roomId = server.createRoom(token(other), params);
        server.joinRoom(token(me), roomId);
        assertTrue(Sdk.await(() -> session().getDataHandler().getRoom(roomId, false) != null
                && session().getDataHandler().getRoom(roomId, false).getMember(me) != null
                && "join".equals(session().getDataHandler().getRoom(roomId, false).getMember(me).membership)));
        return roomId;
    }

    public String say(String userId, String roomId, JsonObject content) {
        return server.sendEvent(token(userId), roomId, "m.room.message", content, "txn" + System.nanoTime());
    }

    /** The first message of the room (newest first) that matches, as the other user reads it; null if none. */
    public Event find(String roomId, Predicate<JsonObject> content) {
        for (Event e : server.messages(token(other), roomId, null, "b", 50).chunk) {
            if ("m.room.message".equals(e.getType()) && e.getContentAsJsonObject() != null && content.test(e.getContentAsJsonObject())) {
                return e;
            }
        }
        return null;
    }

    public static JsonObject content(String msgtype, String body) {
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", msgtype);
        content.addProperty("body", body);
        return content;
    }

    static boolean is(JsonObject content, String key, String value) {
        return content.has(key) && content.get(key).isJsonPrimitive() && value.equals(content.get(key).getAsString());
    }

    /** Opens the room as the app does: through its route, then the activity the route started. */
    public RoomActivity openRoom(String roomId) {
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId)
                .navigation(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the route starts an activity", started);
        assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
        return open(RoomActivity.class, started);
    }

    /** Builds and shows the activity an intent names, with the app's theme; destroyed in close(). */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        screen.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        return screen.setup().get();
    }

    /** The next activity started from anywhere in the app, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void drainStarted() {
        while (nextStarted() != null) {
            // starts before this point are not what the test looks at
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    public static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** Lays the view out 1080 wide, as high as it wants up to 1920. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** Opens the room's + panel and taps the item with this label, paging until it shows; gives the panel. */
    public static View tapPanelItem(RoomActivity activity, String label) {
        activity.findViewById(R.id.btn_more).performClick();
        View panel = activity.findViewById(R.id.functions_view);
        assertEquals("the + button opens the panel", View.VISIBLE, panel.getVisibility());
        ViewPager pager = all(panel, ViewPager.class, new ArrayList<>()).get(0);
        View item = null;
        for (int page = 0; item == null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            layout(panel);
            item = findText(panel, label);
        }
        assertNotNull("the panel offers " + label, item);
        while (!item.hasOnClickListeners() && item.getParent() instanceof View) item = (View) item.getParent();
        item.performClick();
        return panel;
    }

    /** The row of the room's message list whose holder is of this class (the last one on screen), or null. */
    static View rowOf(RoomActivity activity, Class<?> holder) {
        idle();
        RecyclerView list = activity.findViewById(R.id.listView_messages);
        layout(list, 40000);
        View found = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holder.isInstance(list.getChildViewHolder(list.getChildAt(i)))) found = list.getChildAt(i);
        }
        return found;
    }

    /** The view showing exactly this text under [view], or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Every view of this class under [view]. */
    static <V extends View> List<V> all(View view, Class<V> type, List<V> into) {
        if (type.isInstance(view)) into.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }
}
