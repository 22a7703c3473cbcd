package com.syvonix.finochatmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.link.DeepLinkRouter;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.chat.ui.ChannelIntroductionActivity;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import org.gallarel.androidsdk.data.Room;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A channel link of a channel the user is not in shows the channel's introduction; "join" puts the user in and opens the room. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ChannelIntroductionTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    private <A extends Activity> A build(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /** The next screen the app opens (a permission request, which has no component, is passed over). */
    private static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        Sdk.await(() -> {
            if (started[0] == null || started[0].getComponent() == null) {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return started[0] != null && started[0].getComponent() != null;
        });
        return started[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A public channel that ownerId makes through the backend; its room id. */
    private static String channelOf(String ownerId, String alias) throws Exception {
        String body = "{\"visibility\":\"public\",\"preset\":\"public_chat\",\"name\":\"Harbour news\","
                + "\"room_alias_name\":\"" + alias + "\",\"topic\":\"Boats in and out\",\"creation_content\":{}}";
        try (Response made = new OkHttpClient().newCall(new Request.Builder()
                .url(Sdk.backend().url() + "api/v1/channel/createRoom")
                .header("X-Consumer-Custom-ID", ownerId)
                .post(RequestBody.create(MediaType.parse("application/json"), body))
                .build()).execute()) {
            assertEquals(200, made.code());
            JsonObject answer = JsonParser.parseString(made.body().string()).getAsJsonObject();
            return answer.get("room_id").getAsString();
        }
    }

    @Test
    public void aChannelLinkShowsTheIntroductionAndJoiningOpensTheRoom() throws Exception {
        long n = System.nanoTime();
        String ownerId = Sdk.homeserver().registerUser("harbourmaster" + n, "secret", "Harbour master");
        String alias = "harbour" + n;
        String roomId = channelOf(ownerId, alias);
        String me = Sdk.loginNewUser("sailor" + n);
        BaseActivity host = build(BaseActivity.class, null);

        DeepLinkRouter.INSTANCE.handleUrl(host, Sdk.client().getOptions().getApiURLTrimmed() + "/g/" + alias, null);
        Intent started = nextStarted();
        assertEquals(ChannelIntroductionActivity.class.getName(), started.getComponent().getClassName());
        ChannelIntroductionActivity intro = build(ChannelIntroductionActivity.class, started);
        assertTrue("the channel's record is shown", Sdk.await(() -> "Harbour news".equals(text(intro, R.id.channelName))
                && intro.findViewById(R.id.btnJoin).isEnabled()));
        assertEquals("Boats in and out", text(intro, R.id.channel_description));
        assertTrue("with its member count from the directory", Sdk.await(() ->
                intro.getString(R.string.fc_channel_intro_members, 1).equals(text(intro, R.id.room_member_num))));
        assertEquals(intro.getString(R.string.fc_channel_intro_join), text(intro, R.id.btnJoin));

        intro.findViewById(R.id.btnJoin).performClick();
        Intent room = nextStarted();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(roomId, room.getStringExtra("roomId"));
        assertTrue(intro.isFinishing());
        assertEquals(2, Sdk.homeserver().joinedCount(roomId));
        Room joined = FinoChatClient.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore().getRoom(roomId);
        assertEquals("join", joined.getMember(me).membership);
        build(RoomActivity.class, room);
    }
}
