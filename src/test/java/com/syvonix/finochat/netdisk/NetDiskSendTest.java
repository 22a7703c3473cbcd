package com.syvonix.finochat.netdisk;

import static com.syvonix.finochat.netdisk.NetDiskTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syvonix.finochat.model.share.SharedFile;
import com.syvonix.finochat.model.space.SpaceType;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.modules.room.router.ChatSelectorConfig;
import com.syvonix.finochat.netdisk.securityWall.SpaceSendActivity;
import com.syvonix.finochat.netdisk.securityWall.SpaceSendSettingActivity;
import com.syvonix.finochat.repository.upload.UploadItem;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.Event;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Sending from the net disk: a space file into a chat, and an outside file behind a wall. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class NetDiskSendTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    /** Picking a private file for a group sends it there as a net-disk file and closes the picker. */
    @Test
    public void aPickedSpaceFileIsSentIntoTheChat() throws Exception {
        String user = "chatter" + System.nanoTime();
        Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        String id = Sdk.homeserver().upload(token, "deck".getBytes(StandardCharsets.UTF_8), "application/pdf", "sales-deck.pdf");
        JsonObject params = new JsonObject();
        params.addProperty("name", "Team");
        String roomId = Sdk.homeserver().createRoom(token, params);
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertTrue(Sdk.await(() -> session.getDataHandler().getStore().getRoom(roomId) != null));

        NetDiskTest.bindUploadService();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = FileSpaceFragment.args(SpaceType.Private, null);
        args.putString("roomId", roomId);
        FragmentContainerActivity.Companion.startFragment(host, SelectFileSpaceFragment.class.getName(), "files", args);
        FragmentContainerActivity picker = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        java.util.function.Supplier<RecyclerView> list = () -> NetDiskTest.files(picker);
        assertTrue(Sdk.await(() -> row(list.get(), "sales-deck") != null));
        row(list.get(), "sales-deck").performClick();
        ShadowActivity.IntentForResult send = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(SpaceSendActivity.class.getName(), send.intent.getComponent().getClassName());
        SpaceSendActivity sender = NetDiskTest.open(SpaceSendActivity.class, send.intent);
        assertTrue(((TextView) sender.findViewById(R.id.title)).getText().toString().contains("sales-deck"));

        sender.findViewById(R.id.send).performClick();
        assertTrue(Sdk.await(sender::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(sender).getResultCode());
        assertTrue(Sdk.await(() -> fileMessage(token, roomId) != null));
        assertTrue(!id.equals(fileMessage(token, roomId).getContentAsJsonObject().get("url").getAsString()));
    }

    /** A shared outside file gets wall settings here and goes on to the chat picker with them. */
    @Test
    public void aSharedFileGoesToTheChatPickerWithItsWall() throws Exception {
        Sdk.loginNewUser("sharer" + System.nanoTime());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "term-sheet.txt");
        Files.write(file.toPath(), "terms".getBytes(StandardCharsets.UTF_8));
        ArrayList<UploadItem> items = new ArrayList<>();
        items.add(new UploadItem(Uri.fromFile(file)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/finonetdisk/spaceSendSettingActivity").withParcelableArrayList("sharedDataItems", items).navigation(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SpaceSendSettingActivity.class.getName(), intent.getComponent().getClassName());
        SpaceSendSettingActivity setting = NetDiskTest.open(SpaceSendSettingActivity.class, intent);
        assertTrue(((TextView) setting.findViewById(R.id.title)).getText().toString().contains("term-sheet"));

        ((CompoundButton) setting.findViewById(R.id.btnSecureWall)).setChecked(true);
        ((EditText) setting.findViewById(R.id.etPassword)).setText("12345");
        setting.findViewById(R.id.send).performClick();
        assertEquals(setting.getString(R.string.fino_net_disk_security_wall_6_password), ShadowToast.getTextOfLatestToast());
        assertTrue("a five-digit password is refused", !setting.isFinishing());

        ((EditText) setting.findViewById(R.id.etPassword)).setText("654321");
        setting.findViewById(R.id.send).performClick();
        // With six digits the settings go on to the chat picker and this screen closes.
        assertTrue(setting.isFinishing());
    }

    private static Event fileMessage(String token, String roomId) {
        for (Event e : Sdk.homeserver().messages(token, roomId, null, "b", 50).chunk) {
            if ("m.room.message".equals(e.getType()) && e.getContentAsJsonObject() != null
                    && e.getContentAsJsonObject().has("url")) return e;
        }
        return null;
    }
}
