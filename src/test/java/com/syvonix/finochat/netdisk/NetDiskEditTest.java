package com.syvonix.finochat.netdisk;

import static com.syvonix.finochat.netdisk.NetDiskFilesTest.choose;
import static com.syvonix.finochat.netdisk.NetDiskFilesTest.openPrivate;
import static com.syvonix.finochat.netdisk.NetDiskTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.syvonix.finochat.api.NetdiskApiFactory;
import com.syvonix.finochat.model.space.EnableTraceReq;
import com.syvonix.finochat.model.space.SecurityWall;
import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.netdisk.detail.FileTagsActivity;
import com.syvonix.finochat.netdisk.detail.SpaceDetailOperationMonitorActivity;
import com.syvonix.finochat.netdisk.search.ui.FileSearchActivity;
import com.syvonix.finochat.netdisk.securityWall.SpaceForwardActivity;
import com.syvonix.finochat.netdisk.service.NetDiskServiceFactory;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.Event;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Changing a private file: its tags and monitoring; finding it by title or pinyin; forwarding it behind a wall. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class NetDiskEditTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    /** The tag screen saves the typed tag on the server and the list row keeps it. */
    @Test
    public void editingTagsSavesThemOnTheFile() throws Exception {
        String id = uploadAs("tagger" + System.nanoTime(), "contract.pdf");
        FragmentContainerActivity screen = openPrivate();
        java.util.function.Supplier<RecyclerView> list = () -> NetDiskTest.files(screen);
        assertTrue(Sdk.await(() -> row(list.get(), "contract") != null));
        row(list.get(), "contract").performLongClick();
        choose(screen.getString(R.string.edit_tag));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        FileTagsActivity tags = NetDiskTest.open(FileTagsActivity.class, intent);

        ViewGroup flow = tags.findViewById(R.id.flowLayout);
        EditText input = (EditText) flow.getChildAt(flow.getChildCount() - 1);
        input.setText("legal");
        shadowOf(tags).clickMenuItem(R.id.complete);
        assertTrue(Sdk.await(() -> tags.isFinishing()));
        assertTrue(Sdk.await(() -> lastEvent(id).getTag() != null && lastEvent(id).getTag().contains("legal")));
    }

    /** Operation monitoring shows as on; switching it off asks first and then turns it off on the server. */
    @Test
    public void theMonitorSwitchTurnsTracingOffAfterConfirming() throws Exception {
        String id = uploadAs("tracer" + System.nanoTime(), "audit.pdf");
        NetDiskServiceFactory.create4().updateTrace(id, new EnableTraceReq(true)).blockingAwait();
        FragmentContainerActivity screen = openPrivate();
        java.util.function.Supplier<RecyclerView> list = () -> NetDiskTest.files(screen);
        assertTrue(Sdk.await(() -> row(list.get(), "audit") != null));
        row(list.get(), "audit").performLongClick();
        choose(screen.getString(R.string.operation_monitor));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        SpaceDetailOperationMonitorActivity monitor = NetDiskTest.open(SpaceDetailOperationMonitorActivity.class, intent);

        CompoundButton traceable = monitor.findViewById(R.id.btnTraceable);
        assertTrue(Sdk.await(() -> traceable.isChecked() && traceable.isEnabled()));
        traceable.setChecked(false);
        ShadowLooper.idleMainLooper();
        Fragment prompt = monitor.getSupportFragmentManager().findFragmentByTag("PromptDialogFragment");
        assertNotNull(prompt);
        prompt.getView().findViewById(R.id.tv_confirm).performClick();
        assertTrue(Sdk.await(() -> !NetDiskServiceFactory.create4().getTraceStatus(id).blockingGet().getTraceable()));
    }

    /** The search box of the private space finds a file by its Chinese title and by its pinyin. */
    @Test
    public void searchFindsPrivateFilesByTitleAndPinyin() throws Exception {
        String user = "finder" + System.nanoTime();
        uploadAs(user, "季度报告.pdf");
        String token = Sdk.homeserver().login(user, "secret", "third-device").accessToken;
        Sdk.homeserver().upload(token, "x".getBytes(StandardCharsets.UTF_8), "text/plain", "shopping-list.txt");
        FragmentContainerActivity screen = openPrivate();
        java.util.function.Supplier<RecyclerView> list = () -> NetDiskTest.files(screen);
        assertTrue(Sdk.await(() -> row(list.get(), "季度报告") != null && row(list.get(), "shopping-list") != null));
        screen.findViewById(R.id.etSearch).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileSearchActivity.class.getName(), intent.getComponent().getClassName());
        FileSearchActivity search = NetDiskTest.open(FileSearchActivity.class, intent);
        EditText box = search.findViewById(R.id.etSearch);
        RecyclerView results = search.findViewById(R.id.rvSearchResult);

        box.setText("报告");
        assertTrue(Sdk.await(() -> row(results, "季度报告") != null));
        assertNull(row(results, "shopping-list"));
        box.setText("jidu");
        assertTrue(Sdk.await(() -> row(results, "季度报告") != null));
        box.setText("shopping");
        assertTrue(Sdk.await(() -> row(results, "shopping-list") != null && row(results, "季度报告") == null));
    }

    /** A private file forwarded to a group with the wall on reaches the room as a new net-disk file with its wall. */
    @Test
    public void forwardingWithTheWallSendsTheFileBehindIt() throws Exception {
        String user = "sender" + System.nanoTime();
        String id = uploadAs(user, "pricing.pdf");
        String token = Sdk.homeserver().login(user, "secret", "third-device").accessToken;
        JsonObject params = new JsonObject();
        params.addProperty("name", "Sales");
        String roomId = Sdk.homeserver().createRoom(token, params);
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertTrue(Sdk.await(() -> session.getDataHandler().getStore().getRoom(roomId) != null));

        FragmentContainerActivity screen = openPrivate();
        java.util.function.Supplier<RecyclerView> list = () -> NetDiskTest.files(screen);
        assertTrue(Sdk.await(() -> row(list.get(), "pricing") != null));
        row(list.get(), "pricing").performLongClick();
        choose(screen.getString(R.string.forward));
        SpaceForwardActivity forward = NetDiskTest.open(SpaceForwardActivity.class, shadowOf(screen).getNextStartedActivity());
        ArrayList<String> rooms = new ArrayList<>();
        rooms.add(roomId);
        // The group picker (request 0x101) hands back the chosen group.
        shadowOf(forward).callOnActivityResult(0x101, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", rooms));
        ((CompoundButton) forward.findViewById(R.id.btnSecureWall)).setChecked(true);
        ((CompoundButton) forward.findViewById(R.id.btnForward)).setChecked(false);
        ((EditText) forward.findViewById(R.id.etPassword)).setText("123456");
        shadowOf(forward).clickMenuItem(R.id.complete);

        assertTrue(Sdk.await(forward::isFinishing));
        assertTrue(Sdk.await(() -> lastFileMessage(token, roomId) != null));
        String copy = lastFileMessage(token, roomId).getContentAsJsonObject().get("url").getAsString();
        assertEquals("the file arrives once", 1, Sdk.homeserver().messages(token, roomId, null, "b", 50).chunk.stream()
                .filter(e -> "m.room.message".equals(e.getType()) && e.getContentAsJsonObject() != null
                        && "m.file".equals(e.getContentAsJsonObject().get("msgtype").getAsString())).count());
        assertFalse(copy.equals(id));
        SecurityWall wall = NetdiskApiFactory.getNetdiskApi().getSecurityWall(copy).blockingGet().getSecurityWall();
        assertEquals("123456", wall.getPassword());
    }

    private static String uploadAs(String user, String name) throws Exception {
        Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        return Sdk.homeserver().upload(token, name.getBytes(StandardCharsets.UTF_8), "application/pdf", name);
    }

    private static SpaceFile lastEvent(String id) {
        List<SpaceFile> events = NetDiskServiceFactory.create4().getEvents(0L, null).blockingGet();
        SpaceFile last = null;
        for (SpaceFile f : events) {
            if (id.equals(f.getNetdiskID())) last = f;
        }
        return last;
    }

    /** The newest message of the room that names a net-disk file, or null. */
    private static Event lastFileMessage(String token, String roomId) {
        for (Event e : Sdk.homeserver().messages(token, roomId, null, "b", 50).chunk) {
            if ("m.room.message".equals(e.getType()) && e.getContentAsJsonObject() != null
                    && e.getContentAsJsonObject().has("url")) return e;
        }
        return null;
    }
}
