package com.syvonix.finochatmessage.chat.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.JsonObject;
import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.ImageVideoViewerAdapter;
import com.syvonix.finochatmessage.chat.adapter.holders.FileMessageViewHolder;
import com.syvonix.finochatmessage.chat.adapter.holders.ImageMessageViewHolder;
import com.syvonix.finochatmessage.chat.ui.ImageAndVideoActivity;
import com.syvonix.finochatmessage.chat.ui.ImageVideoViewerActivity;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.chat.ui.SecurityViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A room's pictures: the full-screen gallery, the media grid, and a file behind a security wall. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class GalleryTest {

    private Rooms rooms;

    @Before
    public void logIn() throws Exception {
        rooms = new Rooms("gallery");
    }

    @After
    public void close() {
        rooms.close();
    }

    /** The other user posts a picture; returns its content URI. */
    private String postImage(String roomId, String name, byte[] bytes) {
        String url = rooms.server.upload(rooms.token(rooms.other), bytes, "image/png", name);
        JsonObject image = Rooms.content("m.image", name);
        image.addProperty("url", url);
        JsonObject info = new JsonObject();
        info.addProperty("mimetype", "image/png");
        info.addProperty("w", 40);
        info.addProperty("h", 30);
        info.addProperty("size", bytes.length);
        image.add("info", info);
        rooms.say(rooms.other, roomId, image);
        return url;
    }

    private static List<View> imageRows(RoomActivity activity) {
        Rooms.idle();
        RecyclerView list = activity.findViewById(R.id.listView_messages);
        Rooms.layout(list, 40000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof ImageMessageViewHolder) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Taps a row's content and returns what the app starts (after the double-tap wait). */
    private static Intent tap(View row) {
        Rooms.drainStarted();
        row.findViewById(R.id.msg_body).performClick();
        Rooms.waitMs(350);
        return Rooms.nextStarted();
    }

    /**
     * What a long press on the picture runs: the image view keeps the listener the app gives it and calls
     * it from its own gesture handling (which needs a decoded, drawn picture), so the test calls it.
     */
    private static View.OnLongClickListener longPressListener(View image) {
        try {
            java.lang.reflect.Field field = SubsamplingScaleImageView.class.getDeclaredField("onLongClickListener");
            field.setAccessible(true);
            return (View.OnLongClickListener) field.get(image);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page the pager shows (it lays the others out of sight). */
    private static View currentPage(ViewPager pager) {
        Rooms.layout(pager, 1920);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) return pager.getChildAt(i);
        }
        return null;
    }

    private static boolean clickRow(Dialog sheet, String text) {
        View row = Rooms.findText(sheet.getWindow().getDecorView(), text);
        return row != null && row.performClick();
    }

    @Test
    public void theGalleryPagesBackThroughTheRoomsPicturesAndFavouritesOne() throws Exception {
        String roomId = rooms.roomWithOther("Photo room", false);
        String oldest = postImage(roomId, "beach.png", new byte[]{1, 2, 3});
        for (int i = 0; i < 40; i++) rooms.say(rooms.other, roomId, Rooms.content("m.text", "chat " + i));
        String middle = postImage(roomId, "hills.png", new byte[]{4, 5, 6});
        String middleEvent = rooms.find(roomId, c -> Rooms.is(c, "url", middle)).eventId;
        String newest = postImage(roomId, "lake.png", new byte[]{7, 8, 9});

        // Opened at the middle picture, the room holds the pages around it, not the oldest picture.
        RoomActivity.start(org.robolectric.RuntimeEnvironment.getApplication(), roomId, middleEvent, true);
        RoomActivity activity = rooms.open(RoomActivity.class, Rooms.nextStarted());
        assertTrue("the two newer pictures are rows", Sdk.await(() -> imageRows(activity).size() == 2));

        Intent started = tap(imageRows(activity).get(0));
        assertNotNull("a tap on a picture opens the gallery", started);
        assertEquals(ImageVideoViewerActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<MediaViewerData> data = started.getParcelableArrayListExtra("mediaData");
        assertEquals(2, data.size());
        assertEquals(middle, data.get(started.getIntExtra("index", -1)).getUrl());

        ImageVideoViewerActivity viewer = rooms.open(ImageVideoViewerActivity.class, started);
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        ImageVideoViewerAdapter pages = (ImageVideoViewerAdapter) pager.getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals(0, pager.getCurrentItem());

        // The page shows the picture once it is downloaded; a long press offers its menu, and favourite saves it.
        View[] image = new View[1];
        assertTrue("the page shows the picture", Sdk.await(() -> {
            Rooms.idle();
            View page = currentPage(pager);
            image[0] = page == null ? null : page.findViewById(R.id.image);
            return image[0] != null && longPressListener(image[0]) != null;
        }));
        longPressListener(image[0]).onLongClick(image[0]);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull("a long press opens the picture's menu", sheet);
        assertNotNull(Rooms.findText(sheet.getWindow().getDecorView(), viewer.getString(R.string.forward)));
        assertTrue(clickRow(sheet, viewer.getString(R.string.favorite)));
        assertTrue("the picture is saved to the favourites", Sdk.await(() -> {
            Rooms.idle();
            return viewer.getString(com.syvonix.finochat.sdkcommon.R.string.favorite_success).equals(ShadowToast.getTextOfLatestToast());
        }));

        // Paging to the newest and back to the first page asks the room for older pictures.
        pager.setCurrentItem(1);
        Rooms.idle();
        assertEquals(newest, pages.getUrlAt(1));
        pager.setCurrentItem(0);
        assertTrue("the older picture is paged in", Sdk.await(() -> {
            Rooms.idle();
            return pages.getCount() == 3;
        }));
        assertEquals(oldest, pages.getUrlAt(0));
        assertEquals("the picture shown stays the same", 1, pager.getCurrentItem());
        assertEquals(middle, pages.getUrlAt(pager.getCurrentItem()));
    }

    @Test
    public void theGalleryOpensTheRoomsMediaGridWhichOpensAPicture() throws Exception {
        String roomId = rooms.roomWithOther("Grid room", false);
        postImage(roomId, "one.png", new byte[]{1});
        postImage(roomId, "two.png", new byte[]{2});
        String three = postImage(roomId, "three.png", new byte[]{3});
        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue(Sdk.await(() -> imageRows(activity).size() == 3));
        ImageVideoViewerActivity viewer = rooms.open(ImageVideoViewerActivity.class, tap(imageRows(activity).get(0)));

        View more = viewer.findViewById(R.id.ic_more_img_video);
        assertEquals("the gallery of a room offers its media grid", View.VISIBLE, more.getVisibility());
        Rooms.drainStarted();
        more.performClick();
        Intent gridIntent = Rooms.nextStarted();
        assertNotNull(gridIntent);
        assertEquals(ImageAndVideoActivity.class.getName(), gridIntent.getComponent().getClassName());
        ImageAndVideoActivity grid = rooms.open(ImageAndVideoActivity.class, gridIntent);

        RecyclerView cells = grid.findViewById(R.id.rvList);
        List<View> pictures = new ArrayList<>();
        assertTrue("the grid lists the three pictures under this week", Sdk.await(() -> {
            Rooms.idle();
            Rooms.layout(cells, 1920);
            pictures.clear();
            for (int i = 0; i < cells.getChildCount(); i++) {
                View cell = cells.getChildAt(i);
                if (cell.findViewById(R.id.ivImage) != null && cell.findViewById(R.id.ivImage).getVisibility() == View.VISIBLE) pictures.add(cell);
            }
            return pictures.size() == 3 && Rooms.findText(cells, "本周") != null;
        }));

        Rooms.drainStarted();
        pictures.get(0).performClick();
        Intent[] opened = new Intent[1];
        assertTrue("a picture of the grid opens the gallery", Sdk.await(() -> {
            Rooms.idle();
            return opened[0] != null || (opened[0] = Rooms.nextStarted()) != null;
        }));
        assertEquals(ImageVideoViewerActivity.class.getName(), opened[0].getComponent().getClassName());
        ArrayList<MediaViewerData> data = opened[0].getParcelableArrayListExtra("mediaData");
        assertEquals(3, data.size());
        assertTrue("from the grid the gallery offers no grid again", opened[0].getBooleanExtra("hideMore", false));
        assertTrue(data.stream().anyMatch(d -> three.equals(d.getUrl())));
    }

    @Test
    public void aFileBehindAPasswordWallOpensOnlyWithItsPassword() throws Exception {
        String roomId = rooms.roomWithOther("Wall room", false);
        String otherToken = rooms.token(rooms.other);
        String url = rooms.server.upload(otherToken, "the secret terms".getBytes(StandardCharsets.UTF_8), "text/plain", "terms.txt");
        // The owner puts a password wall on the file in the net disk.
        Response put = new OkHttpClient().newCall(new Request.Builder()
                .url(Sdk.backend().url() + "api/v1/netdisk/attributes/securityWall/" + URLEncoder.encode(url, "UTF-8"))
                .header("X-Consumer-Custom-ID", rooms.other)
                .put(RequestBody.create(MediaType.parse("application/json"),
                        "{\"securityWall\":{\"forwardable\":false,\"downlowdable\":false,\"favoriteable\":false,\"password\":\"246810\",\"deadline\":0}}"))
                .build()).execute();
        assertEquals(200, put.code());
        put.close();
        JsonObject file = Rooms.content("m.file", "terms.txt");
        file.addProperty("url", url);
        file.addProperty("flag", 2);
        JsonObject info = new JsonObject();
        info.addProperty("mimetype", "text/plain");
        info.addProperty("size", 16);
        file.add("info", info);
        rooms.say(rooms.other, roomId, file);

        RoomActivity activity = rooms.openRoom(roomId);
        View[] row = new View[1];
        assertTrue("the file is a row", Sdk.await(() -> (row[0] = Rooms.rowOf(activity, FileMessageViewHolder.class)) != null));
        Intent started = tap(row[0]);
        assertNotNull("a tap on a walled file opens the secure viewer", started);
        assertEquals(SecurityViewerActivity.class.getName(), started.getComponent().getClassName());
        SecurityViewerActivity viewer = rooms.open(SecurityViewerActivity.class, started);

        View passwordBox = viewer.findViewById(R.id.llPassword);
        assertTrue("the wall asks for the password", Sdk.await(() -> {
            Rooms.idle();
            return passwordBox.getVisibility() == View.VISIBLE;
        }));
        EditText password = viewer.findViewById(R.id.etPassword);
        password.setText("111111");
        viewer.findViewById(R.id.btnConfirm).performClick();
        assertEquals("a wrong password is refused", View.VISIBLE, viewer.findViewById(R.id.tvPasswordError).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.viewer).getVisibility());

        password.setText("246810");
        viewer.findViewById(R.id.btnConfirm).performClick();
        assertTrue("the right one shows the file", Sdk.await(() -> {
            Rooms.idle();
            return Rooms.findText(viewer.findViewById(R.id.viewer), "the secret terms") != null;
        }));
    }

    /** The text the viewer's watermark overlay tiles (the overlay only draws it). */
    private static String watermarkOf(ImageVideoViewerActivity viewer) {
        try {
            java.lang.reflect.Field field = com.syvonix.utility.views.WatermarkView.class.getDeclaredField("watermark");
            field.setAccessible(true);
            return (String) field.get(viewer.findViewById(R.id.watermark));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theGalleryWatermarkNamesMyDepartmentAndPhoneDigits() throws Exception {
        // What the previous user's logout does: the watermark is built for this user afresh.
        com.syvonix.finochat.util.SessionCleaner.INSTANCE.reset();
        JsonObject profile = Sdk.backend().store().user(rooms.me);
        profile.addProperty("phone", "13800005678");
        profile.add("organization", com.google.gson.JsonParser.parseString("{\"type\":\"dept\",\"items\":[{\"id\":\"d1\",\"name\":\"Sales\"}]}"));
        String roomId = rooms.roomWithOther("Mark room", false);
        postImage(roomId, "mark.png", new byte[]{5});
        RoomActivity activity = rooms.openRoom(roomId);
        assertTrue(Sdk.await(() -> imageRows(activity).size() == 1));

        // The first look asks the backend for my profile; from then on the watermark carries it.
        String expected = "Sales " + Rooms.session().getMyUser().displayname + "5678";
        assertTrue(Sdk.await(() -> expected.equals(watermarkOf(
                rooms.open(ImageVideoViewerActivity.class, tap(imageRows(activity).get(0)))))));
    }
}
