package com.syvonix.finochatmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syvonix.finochat.model.share.SharedContent;
import com.syvonix.finochat.modules.room.router.ChatSelectorNavigator;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.IRoomManager;
import com.syvonix.finochatmessage.select.ui.ChatSelectorForwardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The room picker as the SDK opens it, and sending shared text into the picked room. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ChatSelectorTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    @Test
    public void sharedTextGoesIntoThePickedRoom() throws Exception {
        String roomId = RoomDetailTest.groupRoom("Target");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSelectorNavigator.Companion.fromActivity(host)
                .setUserId(RoomDetailTest.session().getMyUserId())
                .setMaxSelectableCount(1)
                .setParams1(new SharedContent("{\"content\":{\"msgtype\":\"m.text\",\"body\":\"shared hello\"}}"))
                .build()
                .navigate();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ChatSelectorForwardActivity.class.getName(), intent.getComponent().getClassName());
        ChatSelectorForwardActivity picker = Robolectric.buildActivity(ChatSelectorForwardActivity.class, intent).setup().get();
        RecyclerView rooms = picker.findViewById(R.id.rvRoomSelect);
        assertTrue(Sdk.await(() -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() >= 1));
        rooms.measure(0, 0);
        rooms.layout(0, 0, 1000, 2000);
        View target = null;
        for (int i = 0; i < rooms.getChildCount(); i++) {
            TextView name = rooms.getChildAt(i).findViewById(R.id.contacts_name);
            if (name != null && "Target".equals(name.getText().toString())) {
                target = rooms.getChildAt(i);
            }
        }
        assertNotNull(target);
        target.performClick();
        assertTrue(Sdk.await(() -> picker.getSupportFragmentManager().findFragmentByTag("ShareContentDialogFragment") != null));
        Fragment dialog = picker.getSupportFragmentManager().findFragmentByTag("ShareContentDialogFragment");
        assertTrue(Sdk.await(() -> dialog.getView() != null));
        dialog.getView().findViewById(R.id.tv_confirm).performClick();

        String me = RoomDetailTest.session().getMyUserId();
        String token = Sdk.homeserver().login(me.substring(1, me.indexOf(':')), "secret", "reader").accessToken;
        assertTrue(Sdk.await(() -> Sdk.homeserver().messages(token, roomId, null, "b", 20).chunk.stream()
                .anyMatch(e -> e.getContent() != null && e.getContent().toString().contains("shared hello"))));
    }

    @Test
    public void theRoomManagerIsServedAndParsesConvoMessages() {
        IRoomManager manager = ARouter.getInstance().navigation(IRoomManager.class);
        assertNotNull(manager);
        JsonObject plain = new JsonObject();
        plain.addProperty("msgtype", "m.text");
        assertEquals(null, manager.parseMessage(plain));
        Intent open = manager.createRoomIntent(Robolectric.buildActivity(Activity.class).get(), "!r:example.org", "$e");
        assertEquals("!r:example.org", open.getStringExtra("roomId"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        java.util.ArrayList<com.syvonix.finochat.model.room.MediaViewerData> media = new java.util.ArrayList<>();
        media.add(new com.syvonix.finochat.model.room.MediaViewerData("", "m.image", "mxc://example.org/p", "image/png",
                null, null, null, null, "p.png", "$e", "@u:example.org", null, null));
        manager.startImageViewer(host, media, 0, null, null, false);
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(com.syvonix.finochatmessage.chat.ui.ImageVideoViewerActivity.class.getName(), viewer.getComponent().getClassName());
    }

    @Test
    public void shareFilesOpensThePickerWithTheFiles() throws Exception {
        Sdk.loginNewUser("sharer" + System.nanoTime());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        java.util.ArrayList<com.syvonix.finochat.repository.upload.UploadItem> items = new java.util.ArrayList<>();
        ARouter.getInstance().navigation(IRoomManager.class).shareFiles(host, items);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ChatSelectorForwardActivity.class.getName(), intent.getComponent().getClassName());
        com.syvonix.finochat.modules.room.router.ChatSelectorConfig<?> config = intent.getParcelableExtra("EXTRA_CONFIG");
        assertEquals("发送设置", config.getTitle());
        assertEquals(1, config.getMaxSelectableCount());
        assertTrue(config.getParams1() instanceof com.syvonix.finochat.model.share.SharedFile);
    }
}
