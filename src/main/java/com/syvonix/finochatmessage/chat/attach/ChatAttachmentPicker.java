/*
 * Starts the chat room's attachment sources from a RoomActivity: photo capture, video capture, a
 * file chooser, a gallery picker and a contact-card selector. launchFunction maps a FuncType to a
 * permission request whose granted callback is a function reference to one private launcher; only
 * the business-card case skips permissions. Each launcher calls startActivityForResult on the room
 * activity, so results return there under REQUEST_ALBUM, REQUEST_CAMERA, REQUEST_FILE or 14. Both
 * camera launchers set the output Uri in captureUri and PendingUriHolder before the capture intent
 * starts, and getCaptureUri and setCaptureUri expose that shared state.
 */
package com.syvonix.finochatmessage.chat.attach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.finocontactsapi.SelectorService;
import com.syvonix.finochat.repository.matisse.ImageLoadEngine;
import com.syvonix.finochat.repository.matisse.ImageSizeFilter;
import com.syvonix.finochat.util.FileUtils;
import com.syvonix.finochat.util.PermissionUtils;
import com.syvonix.finochat.widget.FuncType;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one room activity for its lifetime and a single capture Uri slot, so a second capture
 * overwrites the Uri of the first.
 */
public final class ChatAttachmentPicker {

    public static final Companion companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Output Uri of the latest photo or video capture; null until a camera launcher runs or after
     * setCaptureUri(null).
     */
    @Nullable
    private Uri captureUri;
    private final RoomActivity roomActivity;

    public ChatAttachmentPicker(@NotNull RoomActivity roomActivity) {
        this.roomActivity = roomActivity;
    }

    /**
     * Opens the Matisse gallery; the only caller is AlbumPickAction, so it runs after the storage
     * permission request in launchFunction.
     */
    private final void launchPhotoSelect() {
        Matisse matisse = Matisse.from((Activity) roomActivity);
        Set<MimeType> ofImage = MimeType.ofImage();
        // Both MIME sets are merged with SetsKt.plus, so one picker lists photos and videos
        // together.
        Set<MimeType> ofVideo = MimeType.ofVideo();
        // Images and videos together, up to 9 items; the size filter passes 320 by 320 and 3145728
        // bytes (3 MB), thumbnails are 120 dp scaled by 0.7, and the result comes back under
        // REQUEST_ALBUM.
        matisse.choose(SetsKt.plus(ofImage, (Iterable) ofVideo)).theme(R.style.Matisse_Dracula).countable(true).maxSelectable(9).capture(true).addFilter(new ImageSizeFilter(320, 320, 3145728)).gridExpectedSize(DimensionsKt.dip((Context) roomActivity, 120)).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).thumbnailScale(0.7f).imageEngine(new ImageLoadEngine()).forResult(RoomActivity.REQUEST_ALBUM);
    }

    /**
     * Starts system photo capture with EXTRA_OUTPUT pointing at a newly created photo file.
     */
    private final void launchCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = FileUtils.createPhotoFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureUri = FileUtils.getFileUri((Context) roomActivity, file);
        } else {
            captureUri = Uri.fromFile(file);
        }
        // The Uri is recorded in PendingUriHolder and captureUri before startActivityForResult, so
        // both hold the target before any result comes back.
        PendingUriHolder.setPendingUri(captureUri);
        intent.putExtra("output", (Parcelable) captureUri);
        // REQUEST_CAMERA is shared with video capture, so the result handler tells them apart only
        // through the stored Uri, not the code.
        roomActivity.startActivityForResult(intent, RoomActivity.REQUEST_CAMERA);
    }

    /**
     * Video counterpart of launchCamera with the same Uri setup, plus limits on recording length
     * and size.
     */
    private final void launchCameraVideo() {
        File file = FileUtils.createVideoFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureUri = FileUtils.getFileUri((Context) roomActivity, file);
        } else {
            captureUri = Uri.fromFile(file);
        }
        PendingUriHolder.setPendingUri(captureUri);
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        intent.putExtra("output", (Parcelable) captureUri);
        // The duration limit is in seconds, so recording is capped at 10 s.
        intent.putExtra("android.intent.extra.durationLimit", 10);
        // The size limit is in bytes: 62914560 = 60 × 1024 × 1024, which is 60 MB.
        intent.putExtra("android.intent.extra.sizeLimit", 62914560L);
        roomActivity.startActivityForResult(intent, RoomActivity.REQUEST_CAMERA);
    }

    /**
     * Opens the system content chooser for any file type after the storage permission request.
     */
    private final void launchFileIntent() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        // Lets the picker return several files, so the result for REQUEST_FILE may hold a clip
        // list instead of a single data Uri.
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        intent.setType("*/*");
        roomActivity.startActivityForResult(intent, RoomActivity.REQUEST_FILE);
    }

    /**
     * Returns the last capture target, which is null before any camera launch.
     */
    @Nullable
    public final Uri getCaptureUri() {
        return captureUri;
    }

    /**
     * No launcher is called directly here; each media or file case passes a function-reference
     * object as the callback for its permission request.
     */
    public final void launchFunction(@NotNull FuncType funcType) {
        switch (funcType) {
            case CAMERA:
                // Photo capture requests both CAMERA and WRITE_EXTERNAL_STORAGE before
                // launchCamera can run.
                PermissionUtils.requestPermissions((Activity) roomActivity, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, new CameraCaptureAction(this));
                return;
            case CAMERA_VIDEO:
                PermissionUtils.requestPermissions((Activity) roomActivity, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, new CameraVideoAction(this));
                return;
            case FILE:
                // FILE and ALBUM request only WRITE_EXTERNAL_STORAGE.
                PermissionUtils.requestPermissions((Activity) roomActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new FileIntentAction(this));
                return;
            case ALBUM:
                PermissionUtils.requestPermissions((Activity) roomActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new AlbumPickAction(this));
                return;
            case BUSINESS_CARD:
                // Business card skips the permission step and looks up the contact selector
                // through ARouter by its SelectorService interface.
                SelectorService selectorService = ARouter.getInstance().navigation(SelectorService.class);
                // When the lookup yields null, the action silently does nothing.
                if (selectorService != null) {
                    // The selector reports back to the room activity under request code 14.
                    selectorService.startSelectorForResult((Activity) roomActivity, 14);
                    return;
                }
                return;
            // Any other FuncType is ignored.
            default:
                return;
        }
    }

    /**
     * Replaces the capture target; passing null makes getCaptureUri return null until the next
     * camera launch.
     */
    public final void setCaptureUri(@Nullable Uri uri) {
        captureUri = uri;
    }

    // Callable reference to launchCamera(), run once the permissions are granted.
    private static final class CameraCaptureAction extends FunctionReference implements Function0 {
        CameraCaptureAction(ChatAttachmentPicker picker) {
            // Arity 0, with the picker as the bound receiver.
            super(0, picker);
        }

        /**
         * Casts the bound receiver back to the picker and calls its private launcher.
         */
        public final void launch() {
            ((ChatAttachmentPicker) receiver).launchCamera();
        }

        @Override
        public final String getName() {
            return "launchCamera";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ChatAttachmentPicker.class);
        }

        /**
         * JVM descriptor for a method with no parameters and a void return.
         */
        @Override
        public final String getSignature() {
            return "launchCamera()V";
        }

        /**
         * Function0 entry point; runs the launcher and returns Unit because the function has no
         * result.
         */
        @Override
        public Object invoke() {
            launch();
            return Unit.INSTANCE;
        }
    }

    // Callable reference to launchCameraVideo(), run once the permissions are granted.
    private static final class CameraVideoAction extends FunctionReference implements Function0 {
        CameraVideoAction(ChatAttachmentPicker picker) {
            super(0, picker);
        }

        /**
         * Casts the bound receiver back to the picker to start video capture.
         */
        public final void launch() {
            ((ChatAttachmentPicker) receiver).launchCameraVideo();
        }

        @Override
        public final String getName() {
            return "launchCameraVideo";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ChatAttachmentPicker.class);
        }

        @Override
        public final String getSignature() {
            return "launchCameraVideo()V";
        }

        @Override
        public Object invoke() {
            // Runs video capture and returns Unit.
            launch();
            return Unit.INSTANCE;
        }
    }

    // Callable reference to launchFileIntent(), run once the permissions are granted.
    private static final class FileIntentAction extends FunctionReference implements Function0 {
        FileIntentAction(ChatAttachmentPicker picker) {
            super(0, picker);
        }

        /**
         * Casts the bound receiver back to the picker to open the file chooser.
         */
        public final void launch() {
            ((ChatAttachmentPicker) receiver).launchFileIntent();
        }

        @Override
        public final String getName() {
            return "launchFileIntent";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ChatAttachmentPicker.class);
        }

        @Override
        public final String getSignature() {
            return "launchFileIntent()V";
        }

        @Override
        public Object invoke() {
            // Runs the file chooser and returns Unit.
            launch();
            return Unit.INSTANCE;
        }
    }

    // Callable reference to launchPhotoSelect(), run once the permissions are granted.
    private static final class AlbumPickAction extends FunctionReference implements Function0 {
        AlbumPickAction(ChatAttachmentPicker picker) {
            super(0, picker);
        }

        /**
         * Casts the bound receiver back to the picker to open the gallery.
         */
        public final void launch() {
            ((ChatAttachmentPicker) receiver).launchPhotoSelect();
        }

        @Override
        public final String getName() {
            return "launchPhotoSelect";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ChatAttachmentPicker.class);
        }

        @Override
        public final String getSignature() {
            return "launchPhotoSelect()V";
        }

        @Override
        public Object invoke() {
            // Runs the gallery launch and returns Unit.
            launch();
            return Unit.INSTANCE;
        }
    }

    /**
     * Empty holder with no members; the constructor that takes a marker only delegates to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
