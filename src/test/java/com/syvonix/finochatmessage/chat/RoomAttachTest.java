package com.syvonix.finochatmessage.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syvonix.finochatmessage.chat.viewers.Rooms.layout;
import static com.syvonix.finochatmessage.chat.viewers.Rooms.tapPanelItem;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.chat.viewers.Rooms;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.stub.InProcessHomeserver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The room's "+" panel, voice button and call views, over a room of the in-process homeserver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class RoomAttachTest {

    private Rooms rooms;

    @Before
    public void logIn() throws Exception {
        rooms = new Rooms("attachuser");
    }

    @After
    public void close() {
        rooms.close();
    }

    private static boolean startsWith(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (startsWith(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static android.widget.GridView findGrid(View view) {
        if (view instanceof android.widget.GridView) return (android.widget.GridView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.GridView found = findGrid(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static android.widget.Button findButton(View view) {
        if (view instanceof android.widget.Button) return (android.widget.Button) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.Button found = findButton(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void fileFromThePlusPanelIsUploadedAndSent() throws Exception {
        String roomId = rooms.roomWithOther("Attach room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tapPanelItem(activity, activity.getString(R.string.file));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the file item opens a file picker", picker);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report" + System.nanoTime() + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("quarterly numbers".getBytes("UTF-8"));
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        assertTrue("an m.file with the upload's mxc url reaches the room", Sdk.await(() ->
                rooms.server.messages(rooms.token(rooms.other), roomId, null, "b", 50).chunk.stream().anyMatch(e -> isFile(e, file.getName()))));
        Event sent = rooms.server.messages(rooms.token(rooms.other), roomId, null, "b", 50).chunk.stream().filter(e -> isFile(e, file.getName())).findFirst().get();
        String url = sent.getContent().getAsJsonObject().get("url").getAsString();
        InProcessHomeserver.Media media = rooms.server.getMedia(url);
        assertNotNull("the file is in the homeserver's media store", media);
        assertEquals("quarterly numbers", new String(media.bytes, "UTF-8"));
    }

    /** The device's media store: the files a test puts in, under content://media/external/{images,video}/media/<id>. */
    public static class DeviceMediaStore extends android.content.ContentProvider {
        private final List<Object[]> rows = new java.util.concurrent.CopyOnWriteArrayList<>();

        Uri add(File file, String mimeType) {
            Uri collection = mimeType.startsWith("video/") ? android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri uri = android.content.ContentUris.withAppendedId(collection, rows.size() + 1);
            rows.add(new Object[]{uri, mimeType, file});
            return uri;
        }

        private Object[] row(Uri uri) {
            for (Object[] row : rows) if (row[0].equals(uri)) return row;
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (Object[] row : rows) {
                if (!row[0].equals(uri) && !uri.equals(android.content.ContentUris.removeId((Uri) row[0]))) continue;
                File file = (File) row[2];
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case "_id": values[i] = android.content.ContentUris.parseId((Uri) row[0]); break;
                        case "mime_type": values[i] = row[1]; break;
                        case "_size": values[i] = file.length(); break;
                        case "_data": values[i] = file.getPath(); break;
                        case "_display_name": values[i] = file.getName(); break;
                        default: values[i] = 0L;
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            Object[] row = row(uri);
            return row == null ? null : (String) row[1];
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open((File) row(uri)[2], android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File png(String name, int width, int height) throws java.io.IOException {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.rgb(0x1E, 0x8A, 0xE8));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Event sentOf(String roomId, String msgtype) throws Exception {
        assertTrue("an " + msgtype + " with the upload's mxc url reaches the room", Sdk.await(() ->
                rooms.server.messages(rooms.token(rooms.other), roomId, null, "b", 50).chunk.stream().anyMatch(e -> isType(e, msgtype))));
        return rooms.server.messages(rooms.token(rooms.other), roomId, null, "b", 50).chunk.stream().filter(e -> isType(e, msgtype)).findFirst().get();
    }

    @Test
    public void imagePickedInTheAlbumIsUploadedAndSent() throws Exception {
        DeviceMediaStore store = Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        File photo = png("photo" + System.nanoTime() + ".png", 40, 30);
        store.add(photo, "image/png");
        String roomId = rooms.roomWithOther("Album room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tapPanelItem(activity, activity.getString(R.string.album));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the album item opens the picker", picker);
        ActivityController<com.zhihu.matisse.ui.MatisseActivity> album =
                Robolectric.buildActivity(com.zhihu.matisse.ui.MatisseActivity.class, picker.intent).create().start().resume();
        rooms.screens.add(album);
        android.widget.GridView grid = findGrid(album.get().getWindow().getDecorView());
        assertEquals("the picker lists the photo", 1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        android.widget.Button apply = findButton(album.get().getWindow().getDecorView());
        apply.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album.get()).getResultCode());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(album.get()).getResultIntent());

        Event sent = sentOf(roomId, "m.image");
        JsonObject content = sent.getContent().getAsJsonObject();
        assertEquals(photo.getName(), content.get("body").getAsString());
        JsonObject info = content.getAsJsonObject("info");
        assertEquals("image/png", info.get("mimetype").getAsString());
        assertEquals(40, info.get("w").getAsInt());
        assertEquals(30, info.get("h").getAsInt());
        InProcessHomeserver.Media media = rooms.server.getMedia(content.get("url").getAsString());
        assertNotNull("the photo is in the homeserver's media store", media);
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), media.bytes);

        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.listView_messages);
        assertTrue("the image row shows", Sdk.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildViewHolder(list.getChildAt(i)) instanceof com.syvonix.finochatmessage.chat.adapter.holders.ImageMessageViewHolder) return true;
            }
            return false;
        }));
    }

    @Test
    public void videoPickedAsAFileIsSentWithItsThumbnail() throws Exception {
        String roomId = rooms.roomWithOther("Video room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip" + System.nanoTime() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("....ftypmp42 frames".getBytes("UTF-8"));
        }
        // the device's decoder: a 320x240 clip of 2 s whose middle frame is a solid picture
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(android.graphics.Color.rgb(0xE8, 0x5A, 0x1E));
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 1000000L, frame);

        tapPanelItem(activity, activity.getString(R.string.file));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(picker);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        Event sent = sentOf(roomId, "m.video");
        JsonObject content = sent.getContent().getAsJsonObject();
        assertEquals(clip.getName(), content.get("body").getAsString());
        InProcessHomeserver.Media video = rooms.server.getMedia(content.get("url").getAsString());
        assertNotNull("the clip is in the homeserver's media store", video);
        assertEquals("....ftypmp42 frames", new String(video.bytes, "UTF-8"));
        JsonObject info = content.getAsJsonObject("info");
        assertEquals("video/mp4", info.get("mimetype").getAsString());
        assertEquals(clip.length(), info.get("size").getAsLong());
        assertTrue("the thumbnail was uploaded", info.get("thumbnail_url").getAsString().startsWith("mxc://"));
        JsonObject thumbInfo = info.getAsJsonObject("thumbnail_info");
        assertEquals("image/jpeg", thumbInfo.get("mimetype").getAsString());
        InProcessHomeserver.Media thumb = rooms.server.getMedia(info.get("thumbnail_url").getAsString());
        assertNotNull("the thumbnail is in the homeserver's media store", thumb);
        android.graphics.Bitmap shown = android.graphics.BitmapFactory.decodeByteArray(thumb.bytes, 0, thumb.bytes.length);
        assertEquals(320, thumbInfo.get("w").getAsInt());
        assertEquals(240, thumbInfo.get("h").getAsInt());
        assertEquals(320, shown.getWidth());
        assertEquals(240, shown.getHeight());
        int pixel = shown.getPixel(10, 10);
        assertTrue("the thumbnail is the clip's middle frame (as JPEG)", Math.abs(android.graphics.Color.red(pixel) - 0xE8) <= 3
                && Math.abs(android.graphics.Color.green(pixel) - 0x5A) <= 3 && Math.abs(android.graphics.Color.blue(pixel) - 0x1E) <= 3);
    }

    @Test
    public void voiceCallFromThePlusPanelCallsTheRoomAndTheBannerHangsUp() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        com.syvonix.finochat.services.ICallsManager callsManager = com.syvonix.finochat.services.ServiceLocator.getInstance().getCallsManager();
        callsManager.addSession(session);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        JsonObject params = new JsonObject();
        params.addProperty("is_direct", true);
        JsonArray invite = new JsonArray();
        invite.add(rooms.other);
        params.add("invite", invite);
        String roomId = rooms.server.createRoom(session.getCredentials().accessToken, params);
        rooms.server.joinRoom(rooms.token(rooms.other), roomId);
        assertTrue(Sdk.await(() -> session.getDataHandler().getRoom(roomId, false) != null
                && session.getDataHandler().getRoom(roomId, false).getJoinedMembers().size() == 2));
        RoomActivity activity = rooms.openRoom(roomId);

        tapPanelItem(activity, activity.getString(R.string.fc_voice_call_chat2));
        assertTrue("the voice call item starts a call", Sdk.await(callsManager::isInCall));
        org.gallarel.androidsdk.call.IMXCall call = callsManager.getActiveCall();
        assertEquals(roomId, call.getRoom().getRoomId());
        assertTrue(!call.isVideo());
        Intent callScreen = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (session.getMyUserId().equals(i.getStringExtra("matrixId"))) callScreen = i;
        }
        assertNotNull("the call screen opens for me", callScreen);

        // back in the room, the call button shows the call with the other member's name
        rooms.screens.get(0).pause().resume();
        View callView = activity.findViewById(R.id.pending_call_main_view);
        assertEquals(View.VISIBLE, callView.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String name = session.getDataHandler().getRoom(roomId, false).getState().getMemberName(rooms.other);
        assertTrue("the call button names " + name, startsWith(callView, name));

        activity.findViewById(R.id.rlHangUp).performClick();
        assertTrue("hang-up ends the call", Sdk.await(() -> !callsManager.isInCall()));
        assertEquals(org.gallarel.androidsdk.call.IMXCall.CALL_STATE_ENDED, call.getCallState());
    }

    /** The device's recorder: on stop it leaves a clip in the file the app named. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class DeviceRecorder extends org.robolectric.shadows.ShadowMediaRecorder {
        private String path;

        @org.robolectric.annotation.Implementation
        protected void setOutputFile(String path) {
            this.path = path;
            super.setOutputFile(path);
        }

        @org.robolectric.annotation.Implementation
        protected void stop() {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write("#!AMR\n voice".getBytes("UTF-8"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            super.stop();
        }
    }

    @Test
    @Config(shadows = {ShadowFinoChatSDKCoreClient.class, DeviceRecorder.class})
    public void holdToRecordSendsAVoiceMessage() throws Exception {
        String roomId = rooms.roomWithOther("Voice room", false, null);
        RoomActivity activity = rooms.openRoom(roomId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        activity.findViewById(R.id.btn_voice).performClick();
        android.widget.Button record = activity.findViewById(R.id.record);
        assertEquals("the voice button shows the record button", View.VISIBLE, record.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.funcLayout).getVisibility());

        long t = android.os.SystemClock.uptimeMillis();
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("recording shows the indicator", View.VISIBLE, activity.findViewById(R.id.audio_record_indicator).getVisibility());
        assertEquals(activity.getString(R.string.release_to_send), record.getText().toString());
        Thread.sleep(1200);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1200, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.audio_record_indicator).getVisibility());

        assertTrue("an m.audio with the clip reaches the room", Sdk.await(() ->
                rooms.server.messages(rooms.token(rooms.other), roomId, null, "b", 50).chunk.stream().anyMatch(e -> isType(e, "m.audio"))));
        Event sent = rooms.server.messages(rooms.token(rooms.other), roomId, null, "b", 50).chunk.stream().filter(e -> isType(e, "m.audio")).findFirst().get();
        InProcessHomeserver.Media media = rooms.server.getMedia(sent.getContent().getAsJsonObject().get("url").getAsString());
        assertNotNull(media);
        assertEquals("#!AMR\n voice", new String(media.bytes, "UTF-8"));
    }

    @Test
    public void tappingAVoiceMessagePlaysIt() throws Exception {
        List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String roomId = rooms.roomWithOther("Listen room", false, null);
        String url = rooms.server.upload(rooms.token(rooms.other), "#!AMR\n hello".getBytes("UTF-8"), "audio/amr", "hello.amr");
        JsonObject audio = new JsonObject();
        audio.addProperty("msgtype", "m.audio");
        audio.addProperty("body", "hello.amr");
        audio.addProperty("url", url);
        JsonObject info = new JsonObject();
        info.addProperty("mimetype", "audio/amr");
        info.addProperty("duration", 2000);
        info.addProperty("size", 12);
        audio.add("info", info);
        rooms.server.sendEvent(rooms.token(rooms.other), roomId, "m.room.message", audio, "txn" + System.nanoTime());
        RoomActivity activity = rooms.openRoom(roomId);

        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.listView_messages);
        final View[] bubble = new View[1];
        assertTrue("the voice row shows", Sdk.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                Object holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof com.syvonix.finochatmessage.chat.adapter.holders.AudioMessageViewHolder) {
                    bubble[0] = list.getChildAt(i).findViewById(R.id.msg_body);
                }
            }
            return bubble[0] != null;
        }));
        bubble[0].performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(350));
        assertTrue("the clip is downloaded and played", Sdk.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return FinoChatClient.getInstance().getSessionManager().getCurrentSession().getMediasCache().mediaCacheFile(url, "audio/amr") != null
                    && players.stream().anyMatch(p -> p.getState() == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED);
        }));
    }

    private static boolean isType(Event e, String msgtype) {
        if (!"m.room.message".equals(e.type) || e.getContent() == null) return false;
        JsonObject c = e.getContent().getAsJsonObject();
        return c.has("msgtype") && msgtype.equals(c.get("msgtype").getAsString())
                && c.has("url") && c.get("url").getAsString().startsWith("mxc://");
    }

    private static boolean isFile(Event e, String name) {
        if (!"m.room.message".equals(e.type) || e.getContent() == null) return false;
        JsonObject c = e.getContent().getAsJsonObject();
        return c.has("msgtype") && "m.file".equals(c.get("msgtype").getAsString())
                && c.has("body") && name.equals(c.get("body").getAsString())
                && c.has("url") && c.get("url").getAsString().startsWith("mxc://");
    }
}
