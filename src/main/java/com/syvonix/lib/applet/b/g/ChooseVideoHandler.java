/*
 * Serves two calls: chooseVideo lets the user pick a video from the gallery or record one with the
 * camera, and previewVideo opens a given video in the media viewer. chooseVideo shows a bottom
 * sheet of the requested sources, requests permissions and starts an activity for result; the host
 * later passes that result to onActivityResult, which hands the work to a single background
 * thread. There the video is copied into the applet cache directory, a quarter-size cover frame is
 * saved as PNG, and path, cover, duration, size and frame dimensions are posted back through the
 * callback. videoFile carries the camera's output file from openCamera to the result handling.
 */
package com.syvonix.lib.applet.b.g;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.ApiHandler;
import com.syvonix.lib.applet.api.ServiceBridge;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.PluginCallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaData;
import com.syvonix.lib.applet.modules.mediaviewer.GlideImageEngine;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity;
import com.syvonix.lib.applet.page.Page;
import com.syvonix.lib.applet.utils.DimensionUtils;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.finochat.util.PermissionUtils;
import com.google.gson.JsonObject;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseVideoHandler extends ApiHandler {

    /**
     * Host activity; processVideo casts it to FinAppHomeActivity to reach the current page, so it
     * must be one.
     */
    private Activity activity;
    private ServiceBridge apiContext;

    /**
     * Output file of a camera recording, set on the UI thread by openCamera and read on the
     * executor after request code 2 returns.
     */
    private File videoFile;
    /**
     * A single worker thread, so selections are processed one at a time in arrival order and the
     * shared retriever serves one video at a time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created once and reused for each video; processVideo points it at a new source on every
     * call.
     */
    private MediaMetadataRetriever retriever;

    public ChooseVideoHandler(final Activity activity,
                              ServiceBridge apiContext) {
        super(activity);
        this.activity = activity;
        this.apiContext = apiContext;
        retriever = new MediaMetadataRetriever();
    }

    @Override
    public void invoke(String apiName, JSONObject data, PluginCallback callback) {
        // Any other api name is ignored without calling back.
        if ("chooseVideo".equals(apiName)) {
            showSourceSheet(data, callback);
        } else if ("previewVideo".equals(apiName)) {
            previewVideo(data, callback);
        }
    }

    private void previewVideo(JSONObject data, PluginCallback callback) {
        String url = data.optString("url", "");

        if (TextUtils.isEmpty(url)) {
            FinAppTrace.logWarning("InnerApi", "urls is null");
            callback.onStart();
            return;
        }

        boolean autoPlay = data.optBoolean("autoplay", false);

        String playSource = url;
        if (url.startsWith("finfile://")) {
            String path = apiContext.getFileManager().getCacheDir(activity);
            playSource = path + url.substring("finfile://".length());
        }

        ArrayList<MediaData> mediaList = new ArrayList<>();
        // type 2 marks the entry as a video
        mediaList.add(new MediaData(2, playSource));

        // Opens the viewer at index 0 of a one-item list; the result is reported as soon as the
        // viewer is launched, not when it closes.
        MediaViewerActivity.launch(activity, mediaList, 0, null,
                apiContext.getFileManager().getTempDir(activity));
        callback.onResult(new JSONObject());
    }

    @Override
    public String[] getApis() {
        return new String[]{"chooseVideo", "previewVideo"};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, final PluginCallback callback) {
        // A cancelled or failed picker or camera ends with onFinish, while errors below end with
        // onStart.
        if (resultCode != Activity.RESULT_OK) {
            callback.onFinish();
            return;
        }
        // 1: album picker result, 2: camera capture result
        switch (requestCode) {
            case 1:
                if (data == null) {
                    callback.onStart();
                    return;
                }

                // Extra under which the gallery picker returns the chosen file paths.
                final List<String> pathList = data.getStringArrayListExtra("extra_result_selection_path");
                if (pathList == null || pathList.isEmpty()) {
                    callback.onStart();
                    return;
                }
                // Copying, hashing and frame extraction run on the executor; their callbacks are
                // posted back to the handler from there.
                executor.execute(() -> processSelection(pathList, callback));
                break;
            case 2:
                // The recording is processed only if the file openCamera created now exists.
                if (videoFile == null || !videoFile.exists()) {
                    callback.onStart();
                    return;
                }
                executor.execute(() -> sendFilePath(callback));
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the executor and reads videoFile, which openCamera set before launching the camera.
     */
    private void sendFilePath(final PluginCallback callback) {
        String message = videoFile.getAbsolutePath();
        processVideo(message, callback);
    }

    private static void deliverResult(PluginCallback callback, JSONObject result) {
        callback.onResult(result);
    }

    /**
     * Builds the loading options as JSON text with a title and the loading image, then shows them
     * on the given page.
     */
    private static void showLoading(Page page) {
        JsonObject loadingOptions = new JsonObject();
        loadingOptions.addProperty("title", "加载中");
        loadingOptions.addProperty("image", "loading");
        page.showLoading(true, loadingOptions.toString());
    }

    private void processVideo(String message, final PluginCallback callback) {

        if (TextUtils.isEmpty(message)) {
            callback.onStart();
            return;
        }

        // The page is captured so that the later hide targets the same page that showed the
        // loading indicator.
        final Page page = ((FinAppHomeActivity) activity).getCurrentPage();
        handler.post(() -> showLoading(page));

        try {
            // A path the retriever cannot open throws here, which lands in the catch and ends with
            // onStart.
            retriever.setDataSource(message);

            // Naming by content hash means choosing the same video twice maps to the same cache
            // file.
            String tempVideoFileName = "tmp_" + FileUtils.getFileHash(new File(message)) + FileUtils.getExtension(message);
            String cacheDir = apiContext.getFileManager().getCacheDir(activity);
            File tmpFile = new File(cacheDir, tempVideoFileName);
            String tempFilePath;
            // When the copy fails, the original path is returned behind a file: prefix, a form
            // uploadFile also accepts.
            if (FileUtils.copyFile(message, tmpFile.getAbsolutePath())) {
                tempFilePath = "finfile://" + tempVideoFileName;
            } else {
                tempFilePath = "file:" + message;
            }

            // A negative time lets the retriever return any frame it considers representative;
            // that frame's width and height are reported as the video's size.
            Bitmap drawable = retriever.getFrameAtTime(-1L);
            int width = drawable.getWidth();
            int height = drawable.getHeight();
            // Integer division quarters each side, for example 1920x1080 gives a 480x270 cover.
            Bitmap thumb = Bitmap.createScaledBitmap(drawable, width / 4, height / 4, false);

            // A random UUID plus the time keeps cover names distinct even when the same video is
            // chosen again.
            String tmpName = "tmp_" + UUID.randomUUID() + System.currentTimeMillis() + ".png";
            File targetTemp = new File(cacheDir, tmpName);

            FileUtils.saveBitmap(targetTemp, thumb, Bitmap.CompressFormat.PNG, 50);

            String coverImagePath = "finfile://" + tmpName;

            JSONObject result = new JSONObject();
            result.put("tempFilePath", tempFilePath);
            result.put("coverImagePath", coverImagePath);
            // Duration comes from metadata in milliseconds; a missing value makes parseInt throw
            // and takes the catch path.
            result.put("duration", Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            // Size is measured on the cache copy at tmpFile, not on the source path.
            result.put("size", FileUtils.getFileSize(tmpFile.getAbsolutePath()));
            result.put("width", width);
            result.put("height", height);
            // Hiding is posted before the result, so the handler runs them in that order.
            handler.post(page::hideLoading);
            handler.post(() -> deliverResult(callback, result));
        } catch (Exception e) {
            FinAppTrace.logErrorWithTag("InnerApi", "chooseVideo assemble result exception!");
            handler.post(page::hideLoading);
            handler.post(callback::onStart);
        }

    }

    private void processSelection(final List<String> pathList, final PluginCallback callback) {
        // Only the first path is used; the picker is limited to one selection.
        processVideo(pathList.get(0), callback);
    }

    private void showSourceSheet(final JSONObject data, final PluginCallback callback) {
        // Entries may be album or camera; unknown entries add no item.
        JSONArray sourceType = data.optJSONArray("sourceType");

        if (sourceType == null) {
            callback.onStart();
            return;
        }

        int size = sourceType.length();

        // An empty array ends with onStart, like a missing one.
        if (size < 1) {
            callback.onStart();
            return;
        }

        List<MenuItem> menuItems = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            MenuItem item = null;
            String type = sourceType.optString(i);

            if ("album".equals(type)) {
                // Item ids are the array index, but selection is matched later by title, not id.
                item = new com.kennyc.bottomsheet.menu.BottomSheetMenuItem(getContext(), i, activity.getString(R.string.fin_applet_album), null);
            } else if ("camera".equals(type)) {
                item = new com.kennyc.bottomsheet.menu.BottomSheetMenuItem(getContext(), i, activity.getString(R.string.fin_applet_camera), null);
            }

            if (item != null) {
                menuItems.add(item);
            }
        }

        // Cancel takes id size, one past the last index, and is always added last.
        menuItems.add(new com.kennyc.bottomsheet.menu.BottomSheetMenuItem(getContext(), size, activity.getString(R.string.fin_applet_cancel), null));

        new com.kennyc.bottomsheet.BottomSheet.Builder(getContext())
                .setMenuItems(menuItems)
                .setListener(new com.kennyc.bottomsheet.BottomSheetListener() {
                    @Override
                    public void onSheetDismissed(com.kennyc.bottomsheet.BottomSheet bottomSheet, Object object, int dismissEvent) {

                    }

                    @Override
                    public void onSheetShown(com.kennyc.bottomsheet.BottomSheet bottomSheet, Object object) {

                    }

                    @Override
                    public void onSheetItemSelected(com.kennyc.bottomsheet.BottomSheet bottomSheet, MenuItem menuItem, Object object) {
                        String title = menuItem.getTitle().toString();
                        // Titles are compared with the same string resources used to build the
                        // items; anything else, including Cancel, ends with onFinish.
                        if (activity.getString(R.string.fin_applet_album).equals(title)) {
                            // The gallery opens only after READ_EXTERNAL_STORAGE is granted;
                            // PermissionUtils takes a Kotlin function, hence the Unit return type
                            // below.
                            PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, this::openGallery);
                        } else if (activity.getString(R.string.fin_applet_camera).equals(title)) {
                            PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, () -> openCamera(data));
                        } else {
                            callback.onFinish();
                        }
                    }

                    // Restricted to video types and a single selection; the picker's result comes
                    // back with request code 1.
                    private Unit openGallery() {
                        Set<MimeType> mimeTypeSet = new HashSet<>(MimeType.ofVideo());

                        Matisse.from(activity)
                                .choose(mimeTypeSet)
                                .countable(true)
                                .theme(R.style.Matisse_Dracula)
                                .capture(true)
                                .maxSelectable(1)
                                .originalEnable(false)
                                .captureStrategy(new CaptureStrategy(true, activity.getPackageName() + ".finapplet.provider"))
                                .gridExpectedSize(DimensionUtils.dp2px(activity, 120.0F))
                                .restrictOrientation(-1)
                                .thumbnailScale(0.7F)
                                .imageEngine(new GlideImageEngine())
                                .forResult(1);
                        return null;
                    }

                    private Unit openCamera(JSONObject data) {
                        // Stored in the field so onActivityResult can find the recording when
                        // request code 2 returns.
                        videoFile = FileUtils.createFile(System.currentTimeMillis() + ".mp4");

                        Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                FileUtils.getUriForFile(activity, videoFile) : Uri.fromFile(videoFile);

                        String camera = data.optString("camera", "back");
                        // maxDuration is in seconds and defaults to 60; it becomes the capture
                        // duration limit.
                        int durationSeconds = data.optInt("maxDuration", 60);

                        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                                .putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationSeconds)
                                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        // Request code 2 routes the result to the camera branch of
                        // onActivityResult.
                        activity.startActivityForResult(cameraIntent, 2);
                        return null;
                    }
                }).show();
    }
}
