/*
 * Lets the user pick images, videos or arbitrary files, or capture a photo or short video, and
 * hands the results to a callback as UploadItem lists. onFuncTypeSelected maps a FuncType to a
 * permission request whose callback is one of four launcher objects, and each launcher calls the
 * matching private launch method. Those methods start an activity for result under request code 11
 * (gallery), 12 (camera) or 13 (file chooser). The host Activity must forward its onActivityResult
 * here, where returned data becomes UploadItems passed to onChoose, and captureUri carries the
 * capture target from a camera launch to its result.
 */
package com.syvonix.finochat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.syvonix.finochat.repository.matisse.ImageLoadEngine;
import com.syvonix.finochat.repository.matisse.ImageSizeFilter;
import com.syvonix.finochat.repository.upload.UploadItem;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.widget.FuncType;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaPicker {

    public static final Companion Companion = new Companion(null);

    /**
     * Hand-written equivalent of a Kotlin bound method reference: invoke calls launchCamera on the
     * MediaPicker given as receiver, and the name, owner and signature describe that target for
     * reflection.
     */
    private static final class CameraLauncher extends FunctionReference implements Function0 {

        CameraLauncher(MediaPicker receiver) {
            super(0, receiver);
        }

        @Override
        public final Unit invoke() {
            ((MediaPicker)receiver).launchCamera();
            return Unit.INSTANCE;
        }

        @Override
        public final String getName() {
            return "launchCamera";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(MediaPicker.class);
        }

        @Override
        public final String getSignature() {
            return "launchCamera()V";
        }
    }

    /**
     * Same shape as CameraLauncher, bound to launchCameraVideo.
     */
    private static final class CameraVideoLauncher extends FunctionReference implements Function0 {

        CameraVideoLauncher(MediaPicker receiver) {
            super(0, receiver);
        }

        @Override
        public final Unit invoke() {
            ((MediaPicker)receiver).launchCameraVideo();
            return Unit.INSTANCE;
        }

        @Override
        public final String getName() {
            return "launchCameraVideo";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(MediaPicker.class);
        }

        @Override
        public final String getSignature() {
            return "launchCameraVideo()V";
        }
    }

    /**
     * Same shape as CameraLauncher, bound to launchPhotoSelect.
     */
    private static final class PhotoSelectLauncher extends FunctionReference implements Function0 {

        PhotoSelectLauncher(MediaPicker receiver) {
            super(0, receiver);
        }

        @Override
        public final Unit invoke() {
            ((MediaPicker)receiver).launchPhotoSelect();
            return Unit.INSTANCE;
        }

        @Override
        public final String getName() {
            return "launchPhotoSelect";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(MediaPicker.class);
        }

        @Override
        public final String getSignature() {
            return "launchPhotoSelect()V";
        }
    }

    /**
     * Same shape as CameraLauncher, bound to launchFileIntent.
     */
    private static final class FileLauncher extends FunctionReference implements Function0 {

        FileLauncher(MediaPicker receiver) {
            super(0, receiver);
        }

        @Override
        public final Unit invoke() {
            ((MediaPicker)receiver).launchFileIntent();
            return Unit.INSTANCE;
        }

        @Override
        public final String getName() {
            return "launchFileIntent";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(MediaPicker.class);
        }

        @Override
        public final String getSignature() {
            return "launchFileIntent()V";
        }
    }

    private final Activity activity;
    private final int maxSelectable;
    @NotNull
    private final Function1<List<? extends UploadItem>, Unit> onChoose;
    /**
     * Output location of the latest camera launch; set by both camera methods, read and cleared on
     * a successful code-12 result, and left in place on cancellation until the next launch
     * overwrites it.
     */
    @Nullable
    private Uri captureUri;

    @SuppressWarnings("unchecked")
    public MediaPicker(@NotNull Activity activity, int maxSelectable, @NotNull Function1<? super List<? extends UploadItem>, Unit> onChoose) {
        this.activity = activity;
        this.maxSelectable = maxSelectable;
        // The cast only narrows the declared wildcard type; the same function object is kept and
        // later invoked with a List<UploadItem>.
        this.onChoose = (Function1<List<? extends UploadItem>, Unit>) (Function1) onChoose;
    }

    private final void launchPhotoSelect() {
        // Opens the Matisse picker for images and videos with numbered selection capped at
        // maxSelectable and a 120dp thumbnail grid; the chosen URIs come back under request code
        // 11.
        Matisse.from(this.activity).choose(SetsKt.plus(MimeType.ofImage(), MimeType.ofVideo())).theme(R.style.Matisse_Dracula).countable(true).maxSelectable(this.maxSelectable).addFilter(new ImageSizeFilter(320, 320, 3145728)).gridExpectedSize(DimensionsKt.dip(this.activity, 120)).restrictOrientation(-1).thumbnailScale(0.7F).imageEngine(new ImageLoadEngine()).forResult(11);
    }

    private final void launchCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File photoFile = FileUtils.createPhotoFile();
        // On API 24 and above the URI comes from FileUtils.getFileUri for the activity, on older
        // releases it is a plain file URI. The camera app writes to this URI, so the result intent
        // itself is not read for code 12.
        this.captureUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileUtils.getFileUri((Context)this.activity, photoFile) : Uri.fromFile(photoFile);
        intent.putExtra("output", (Parcelable)this.captureUri);
        this.activity.startActivityForResult(intent, 12);
    }

    private final void launchCameraVideo() {
        File videoFile = FileUtils.createVideoFile();
        this.captureUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileUtils.getFileUri((Context)this.activity, videoFile) : Uri.fromFile(videoFile);
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        intent.putExtra("output", (Parcelable)this.captureUri);
        // The duration limit is in seconds (10) and the size limit in bytes: 62914560 is 60 × 1024
        // × 1024.
        intent.putExtra("android.intent.extra.durationLimit", 10);
        intent.putExtra("android.intent.extra.sizeLimit", 62914560L);
        this.activity.startActivityForResult(intent, 12);
    }

    private final void launchFileIntent() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        // Multiple selection is requested only when more than one item may be chosen; results
        // arrive under code 13 and are parsed by UploadItem.fromIntent.
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", this.maxSelectable > 1);
        intent.setType("*/*");
        this.activity.startActivityForResult(intent, 13);
    }

    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // -1 is Activity.RESULT_OK; cancelled or failed results and unknown request codes produce
        // no callback.
        if (resultCode == -1) {
            switch (requestCode) {
                case 11:
                    List<Uri> selected = Matisse.obtainResult(data);
                    List<UploadItem> items = new ArrayList<>();
                    for (Uri uri : selected) {
                        items.add(new UploadItem(uri));
                    }
                    this.onChoose.invoke(items);
                    break;
                case 12:
                    // With no stored target nothing is reported; clearing it afterwards stops a
                    // second code-12 result from reporting the same capture again.
                    if (this.captureUri != null) {
                        this.onChoose.invoke(CollectionsKt.listOf(new UploadItem(this.captureUri)));
                        this.captureUri = null;
                    }
                    break;
                case 13:
                    this.onChoose.invoke(UploadItem.fromIntent(data));
                    break;
            }

        }
    }

    /**
     * Each case hands PermissionUtils.requestPermissions the permissions the action needs plus a
     * launcher callback, and the launch runs only when that callback is invoked. CAMERA and
     * CAMERA_VIDEO ask for camera and storage, ALBUM and FILE for storage alone; other FuncType
     * values do nothing.
     */
    public final void onFuncTypeSelected(@NotNull FuncType funcType) {
        switch (funcType) {
            case CAMERA:
                PermissionUtils.requestPermissions(activity, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, new CameraLauncher(this), null, null, null, 28, null);
                break;
            case ALBUM:
                PermissionUtils.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PhotoSelectLauncher(this), null, null, null, 28, null);
                break;
            case CAMERA_VIDEO:
                PermissionUtils.requestPermissions(activity, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, new CameraVideoLauncher(this), null, null, null, 28, null);
                break;
            case FILE:
                PermissionUtils.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new FileLauncher(this), null, null, null, 28, null);
        }

    }

    /**
     * Empty holder matching a Kotlin companion object; the marker-taking constructor exists only
     * so the outer class can reach the private one.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
