package com.syvonix.finochatmessage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.mergeforward.CombineForwardActivity;

import java.util.ArrayList;

import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.CombineForwardMessage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A merged forward opened from a message: a date header over the forwarded messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class MergedForwardTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    @Test
    public void theForwardedMessagesAreListedUnderTheirDates() throws Exception {
        String roomId = RoomDetailTest.groupRoom("Merged");
        String me = RoomDetailTest.session().getMyUserId();
        CombineForwardMessage merged = new CombineForwardMessage();
        merged.msgtype = "m.combine_forward";
        merged.body = "chat history";
        merged.events = new ArrayList<>();
        long ts = 1_765_000_000_000L;
        for (String body : new String[]{"first forwarded", "second forwarded"}) {
            JsonObject content = new JsonObject();
            content.addProperty("msgtype", "m.text");
            content.addProperty("body", body);
            Event event = new Event(Event.EVENT_TYPE_MESSAGE, content, me, roomId);
            event.originServerTs = ts;
            ts += 60_000L;
            merged.events.add(event);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CombineForwardActivity.Companion.start(host, merged, roomId);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        CombineForwardActivity view = Robolectric.buildActivity(CombineForwardActivity.class, intent).setup().get();
        RecyclerView list = view.findViewById(R.id.list);
        assertTrue(Sdk.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
    }
}
