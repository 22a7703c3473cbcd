package com.syvonix.finochat.netdisk;

import static com.syvonix.finochat.netdisk.NetDiskTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonix.finochat.api.NetdiskApiFactory;
import com.syvonix.finochat.model.space.FileReq;
import com.syvonix.finochat.model.space.PublicFile;
import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.model.space.SpaceType;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.netdisk.detail.FileTagsActivity;
import com.syvonix.finochat.netdisk.detail.SpaceDetailActivity;
import com.syvonix.finochat.netdisk.securityWall.SpaceForwardActivity;
import com.syvonix.finochat.netdisk.service.NetDiskServiceFactory;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The lists of a public space and of a room, and what a file in a list offers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class NetDiskFilesTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    /** A person's public files and a room's files, each opened by the route its callers use. */
    @Test
    public void thePublicSpaceAndTheRoomFilesListTheirOwnFiles() throws Exception {
        String user = "owner" + System.nanoTime();
        String userId = Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        String shared = Sdk.homeserver().upload(token, "shared".getBytes(StandardCharsets.UTF_8), "text/plain", "shared-notes.txt");
        Sdk.homeserver().upload(token, "private".getBytes(StandardCharsets.UTF_8), "text/plain", "hidden-notes.txt");
        NetDiskServiceFactory.create4().updatePublic(shared, new PublicFile(true)).blockingAwait();
        JsonObject params = new JsonObject();
        params.addProperty("name", "Board");
        String roomId = Sdk.homeserver().createRoom(token, params);
        Sdk.homeserver().upload(token, "agenda".getBytes(StandardCharsets.UTF_8), "text/plain", "room-agenda.txt", roomId, "m.file", null);

        java.util.function.Supplier<RecyclerView> publicList = open(FileSpaceFragment.args(SpaceType.Public, userId));
        assertTrue(Sdk.await(() -> row(publicList.get(), "shared-notes") != null));
        assertNull(row(publicList.get(), "hidden-notes"));

        java.util.function.Supplier<RecyclerView> roomList = open(FileSpaceFragment.args(SpaceType.Room, roomId));
        assertTrue(Sdk.await(() -> row(roomList.get(), "room-agenda") != null));
        assertNull(row(roomList.get(), "shared-notes"));
    }

    /** Long press: forward, tags and delete; a tap opens the detail with sender and file. */
    @Test
    public void theFileSheetForwardsEditsTagsDeletesAndATapOpensTheDetail() throws Exception {
        String user = "sheet" + System.nanoTime();
        Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        String id = Sdk.homeserver().upload(token, "budget".getBytes(StandardCharsets.UTF_8), "application/pdf", "budget-2027.pdf");
        FragmentContainerActivity screen = openPrivate();
        java.util.function.Supplier<RecyclerView> list = () -> NetDiskTest.files(screen);
        assertTrue(Sdk.await(() -> row(list.get(), "budget-2027") != null));

        row(list.get(), "budget-2027").performLongClick();
        choose(screen.getString(R.string.forward));
        Intent forward = shadowOf(screen).getNextStartedActivity();
        assertEquals(SpaceForwardActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(id, forward.<SpaceFile>getParcelableExtra("file").getNetdiskID());

        row(list.get(), "budget-2027").performLongClick();
        choose(screen.getString(R.string.edit_tag));
        Intent tags = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileTagsActivity.class.getName(), tags.getComponent().getClassName());

        row(list.get(), "budget-2027").performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(SpaceDetailActivity.class.getName(), detail.getComponent().getClassName());
        SpaceDetailActivity detailScreen = NetDiskTest.open(SpaceDetailActivity.class, detail);
        assertTrue(((TextView) detailScreen.findViewById(R.id.tvDisplayName)).getText().toString().contains(user));
        assertTrue(hasText(detailScreen.findViewById(R.id.container), "budget-2027"));

        row(list.get(), "budget-2027").performLongClick();
        choose(screen.getString(R.string.delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Sdk.await(() -> row(list.get(), "budget-2027") == null));
        assertTrue(NetDiskServiceFactory.create4().getEvents(0L, null).blockingGet().stream()
                .anyMatch(f -> id.equals(f.getNetdiskID()) && "delete".equals(f.getEvent())));
    }

    /** "More" turns on select mode; the bar deletes the checked files and leaves the others. */
    @Test
    public void theMultiSelectBarDeletesTheCheckedFiles() throws Exception {
        String user = "multi" + System.nanoTime();
        Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        Sdk.homeserver().upload(token, "a".getBytes(StandardCharsets.UTF_8), "text/plain", "first-draft.txt");
        Sdk.homeserver().upload(token, "b".getBytes(StandardCharsets.UTF_8), "text/plain", "second-draft.txt");
        Sdk.homeserver().upload(token, "c".getBytes(StandardCharsets.UTF_8), "text/plain", "final-copy.txt");
        FragmentContainerActivity screen = openPrivate();
        java.util.function.Supplier<RecyclerView> list = () -> NetDiskTest.files(screen);
        assertTrue(Sdk.await(() -> row(list.get(), "final-copy") != null && row(list.get(), "first-draft") != null));

        row(list.get(), "final-copy").performLongClick();
        choose(screen.getString(R.string.more));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.groupsOptions).getVisibility());
        row(list.get(), "first-draft").findViewById(R.id.ctvSelected).performClick();
        row(list.get(), "second-draft").findViewById(R.id.ctvSelected).performClick();
        assertEquals(screen.getString(R.string.select_file_count, 2), screen.getTitle().toString());
        assertFalse(screen.findViewById(R.id.tvPush).isEnabled());

        screen.findViewById(R.id.tvDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Sdk.await(() -> row(list.get(), "first-draft") == null && row(list.get(), "second-draft") == null));
        assertNotNull(row(list.get(), "final-copy"));
        assertEquals(View.GONE, screen.findViewById(R.id.groupsOptions).getVisibility());
    }

    /** "Save to phone" of a favourited file (an nd id) fetches it through the net disk's download route. */
    @Test
    public void aFavouritedFileIsSavedToThePhone() throws Exception {
        String lender = "lender" + System.nanoTime();
        String lenderId = Sdk.homeserver().registerUser(lender, "secret", lender);
        String lenderToken = Sdk.homeserver().login(lender, "secret", "lender-device").accessToken;
        String name = "lent-" + System.nanoTime() + ".pdf";
        byte[] pages = "lent pages".getBytes(StandardCharsets.UTF_8);
        String source = Sdk.homeserver().upload(lenderToken, pages, "application/pdf", name);
        Sdk.loginNewUser("keeper" + System.nanoTime());
        String copy = NetdiskApiFactory.getNetdiskApi()
                .favoriteFile(new FileReq("m.file", "{}", source, lenderId, null, null, false)).blockingGet().getNetDiskID();
        assertTrue(copy, copy.startsWith("nd"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        FragmentContainerActivity screen = openPrivate();
        java.util.function.Supplier<RecyclerView> list = () -> NetDiskTest.files(screen);
        assertTrue(Sdk.await(() -> row(list.get(), "lent-") != null));

        row(list.get(), "lent-").performLongClick();
        choose(screen.getString(R.string.fc_save_to_phone));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        assertTrue(Sdk.await(saved::exists));
        assertArrayEquals(pages, Files.readAllBytes(saved.toPath()));
    }

    static FragmentContainerActivity openPrivate() {
        NetDiskTest.bindUploadService();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinoChatClient.getInstance().chatUIManager().startPrivateNetDisk(host, "网盘");
        return Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static java.util.function.Supplier<RecyclerView> open(Bundle args) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentContainerActivity.Companion.startFragmentByRouter(host, "/finonetdisk/fileSpaceFragment", "files", args);
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        return () -> NetDiskTest.files(screen);
    }

    /** Taps the row of the shown sheet that reads the text. */
    static void choose(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        View item = find(sheet.getWindow().getDecorView(), text);
        assertNotNull(text, item);
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
