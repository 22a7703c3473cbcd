package com.syvonix.finochatmessage.chat.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.model.forward.MessageForward;
import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochat.modules.room.router.ChatSelectorConfig;
import com.syvonix.finochat.modules.room.router.ChatSelectorNavigator;
import com.syvonix.finochat.repository.upload.UploadItem;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.IRoomManager;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.select.ui.ChatSelectorForwardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The confirm dialogs of the room picker send the forwarded message, shared file or shared link into the picked room. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ForwardDialogsTest {

    private Rooms rooms;

    @Before
    public void logIn() throws Exception {
        rooms = new Rooms("forwarder");
    }

    @After
    public void close() {
        rooms.close();
    }

    /** Opens the picker the host started, picks the room with this name and returns the picker once the dialog's view is up. */
    private ChatSelectorForwardActivity pick(Intent intent, String roomName, String dialogTag, Fragment[] dialog) throws Exception {
        assertNotNull("the picker is started", intent);
        assertEquals(ChatSelectorForwardActivity.class.getName(), intent.getComponent().getClassName());
        ChatSelectorForwardActivity picker = rooms.open(ChatSelectorForwardActivity.class, intent);
        RecyclerView list = picker.findViewById(R.id.rvRoomSelect);
        View[] target = new View[1];
        assertTrue("the picker lists " + roomName, Sdk.await(() -> {
            Rooms.idle();
            if (list.getAdapter() == null) return false;
            Rooms.layout(list, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.contacts_name);
                if (name != null && roomName.equals(name.getText().toString())) target[0] = list.getChildAt(i);
            }
            return target[0] != null;
        }));
        target[0].performClick();
        assertTrue("the confirm dialog opens", Sdk.await(() -> {
            Rooms.idle();
            dialog[0] = picker.getSupportFragmentManager().findFragmentByTag(dialogTag);
            return dialog[0] != null && dialog[0].getView() != null;
        }));
        TextView shownName = dialog[0].getView().findViewById(R.id.tv_room_name);
        assertEquals("the dialog names the picked room", roomName, shownName.getText().toString());
        return picker;
    }

    @Test
    public void aForwardedMessageGoesToThePickedRoomWithTheNote() throws Exception {
        String from = rooms.roomWithOther("Source room", false);
        String to = rooms.roomWithOther("Target room", false);
        String eventId = rooms.say(rooms.other, from, Rooms.content("m.text", "quarterly numbers are in"));
        assertTrue(Sdk.await(() -> Rooms.session().getDataHandler().getStore().getEvent(eventId, from) != null));

        // A host opens the picker with a message to forward: the config names the room it comes from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSelectorConfig<Parcelable> config = new ChatSelectorConfig<>(null, rooms.me, from, null, 1, false, false, null, 0,
                new MessageForward(eventId), 1 | 8 | 256, null);
        ARouter.getInstance().build(config.getActivityRouterPath()).withParcelable("EXTRA_CONFIG", config).navigation(host);
        Fragment[] dialog = new Fragment[1];
        ChatSelectorForwardActivity picker = pick(shadowOf(host).getNextStartedActivity(), "Target room", "ForwardDialogFragment", dialog);
        assertEquals("the dialog previews the message", "quarterly numbers are in",
                ((TextView) dialog[0].getView().findViewById(R.id.tv_message_content)).getText().toString());

        ((EditText) dialog[0].getView().findViewById(R.id.edt_leave_message)).setText("fyi");
        dialog[0].getView().findViewById(R.id.tv_confirm).performClick();
        assertTrue("the message and then the note reach the picked room", Sdk.await(() ->
                rooms.find(to, c -> Rooms.is(c, "body", "quarterly numbers are in")) != null
                        && rooms.find(to, c -> Rooms.is(c, "body", "fyi")) != null));
        assertTrue("and the picker closes", Sdk.await(() -> {
            Rooms.idle();
            return picker.isFinishing();
        }));
    }

    @Test
    public void aSharedFileIsUploadedIntoThePickedRoom() throws Exception {
        String to = rooms.roomWithOther("Files room", false);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes" + System.nanoTime() + ".txt");
        Files.write(file.toPath(), "meeting minutes".getBytes(StandardCharsets.UTF_8));
        ArrayList<UploadItem> items = new ArrayList<>();
        items.add(new UploadItem(Uri.fromFile(file)));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().navigation(IRoomManager.class).shareFiles(host, items);
        Fragment[] dialog = new Fragment[1];
        ChatSelectorForwardActivity picker = pick(shadowOf(host).getNextStartedActivity(), "Files room", "ShareFileDialogFragment", dialog);
        String preview = ((TextView) dialog[0].getView().findViewById(R.id.tv_message_content)).getText().toString();
        assertTrue(preview, preview.endsWith(file.getName()));

        TextView progressText = dialog[0].getView().findViewById(R.id.tvProgress);
        dialog[0].getView().findViewById(R.id.tv_confirm).performClick();
        assertTrue("the file is uploaded and sent to the picked room", Sdk.await(() ->
                rooms.find(to, c -> Rooms.is(c, "msgtype", "m.file") && Rooms.is(c, "body", file.getName())) != null));
        String progress = progressText.getText().toString();
        assertTrue("the dialog counted the upload: " + progress, progress.startsWith("正在发送" + picker.getString(R.string.file)));
        String url = rooms.find(to, c -> Rooms.is(c, "msgtype", "m.file")).getContentAsJsonObject().get("url").getAsString();
        assertEquals("meeting minutes", new String(rooms.server.getMedia(url).bytes, StandardCharsets.UTF_8));
        assertTrue("and the picker closes", Sdk.await(() -> {
            Rooms.idle();
            return picker.isFinishing();
        }));
    }

    @Test
    public void aSharedLinkIsSentAsACardToThePickedRoom() throws Exception {
        String to = rooms.roomWithOther("Links room", false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSelectorNavigator.Companion.fromActivity(host)
                .setUserId(rooms.me)
                .setMaxSelectableCount(1)
                .setParams1(new SharedUrl("Rate outlook", "What the bank said", "https://example.org/rates", null, "news"))
                .build()
                .navigate();
        Fragment[] dialog = new Fragment[1];
        pick(shadowOf(host).getNextStartedActivity(), "Links room", "ShareUrlDialogFragment", dialog);
        assertEquals("Rate outlook", ((TextView) dialog[0].getView().findViewById(R.id.tv_message_content)).getText().toString());

        dialog[0].getView().findViewById(R.id.tv_confirm).performClick();
        assertTrue("a link card reaches the picked room", Sdk.await(() -> rooms.find(to, c -> Rooms.is(c, "msgtype", "m.url")
                && c.getAsJsonObject("info") != null && Rooms.is(c.getAsJsonObject("info"), "url", "https://example.org/rates")
                && Rooms.is(c.getAsJsonObject("info"), "title", "Rate outlook")) != null));
    }
}
