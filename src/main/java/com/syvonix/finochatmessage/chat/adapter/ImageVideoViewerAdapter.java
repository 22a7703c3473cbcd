/*
 * Shows chat images and videos as ViewPager pages, inflating one page per list item and sending it
 * down an image path or a video path by message type. An image comes straight from a cached
 * original, or is downloaded and then decoded off the main thread and scaled to the screen. When
 * the original is not cached, a "view original" button can fetch it with progress. Long-pressing a
 * page builds a bottom sheet whose item ids index a parallel list of actions, and a QR code found
 * in the image file appends one more entry later. setPrimaryItem tracks the visible page so that
 * only the current video keeps playing.
 */
package com.syvonix.finochatmessage.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.common.QrCodeHandler;
import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.BitmapUtilsKt;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochat.widget.SheetCallbacks;
import com.syvonix.finochat.widget.VideoPlayer;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.action.FavoriteAction;
import com.syvonix.finochatmessage.chat.action.ForwardAction;
import com.syvonix.finochatmessage.chat.action.SaveFileItem;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.chat.widget.ViewOriginalImageView;
import com.syvonix.utility.media.VideoSource;
import com.google.gson.JsonElement;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.listeners.IMXMediaDownloadListener;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.util.Log;
import org.gallarel.androidsdk.util.StorageHelper;

public final class ImageVideoViewerAdapter extends PagerAdapter {

    public static final Companion Companion = new Companion();

    private final BaseActivity activity;
    /**
     * Backing list for all pages. addMediaViewerData inserts into this same list object, so the
     * caller's list sees the new items too.
     */
    private final List<MediaViewerData> mediaViewerDataList;
    private final String roomId;
    private final MXSession session;
    private final MXMediasCache mediasCache;
    /**
     * Lazily built File for an OriginalImages folder under the directory that
     * StorageHelper.createFileDir returns for the activity. The path is computed on first access
     * only.
     */
    private final Lazy originalImagesDir$delegate;

    /**
     * Position last handled by setPrimaryItem, or -1 before any page has been primary. Both
     * setVideoSource calls pass "latestPrimaryPosition == -1" as their second argument, so that
     * argument is true only until the first page is recorded.
     */
    private int latestPrimaryPosition;
    /**
     * Player of the most recent video page to become primary. It is paused when another page takes
     * over and stopped by pauseCurrentVideo. Moving to an image page does not clear it.
     */
    private VideoPlayer currentVideoPlayer;

    private final LayoutInflater layoutInflater;

    public ImageVideoViewerAdapter(@NotNull final BaseActivity mActivity,
                                   @NotNull final List<MediaViewerData> mediaViewerData,
                                   @Nullable final String roomId) {
        super();
        activity = mActivity;
        mediaViewerDataList = mediaViewerData;
        this.roomId = roomId;
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        // Throws NullPointerException at construction when no session is current, so the adapter
        // can only be built while a session exists.
        session = Objects.requireNonNull(sessionManager.getCurrentSession());
        mediasCache = session.getMediasCache();
        latestPrimaryPosition = -1;
        layoutInflater = activity.getLayoutInflater();
        // The lambda runs on the first get() of the delegate, not here, so no storage call happens
        // in the constructor.
        this.originalImagesDir$delegate = LazyKt.lazy(new Function0<File>() {
            @NotNull
            public final File create() {
                return new File(StorageHelper.createFileDir(ImageVideoViewerAdapter.this.activity), "OriginalImages");
            }

            @Override
            public File invoke() {
                return create();
            }
        });
    }

    /**
     * Inflates one page from the shared layout, which holds both an image view and a video player,
     * and hides whichever one the item does not need. Only a msgType exactly equal to m.image
     * takes the image path. Any other type, including null, is treated as video. The View itself
     * is returned as the page key, which isViewFromObject compares by identity.
     */
    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        Log.d("ImageVideoViewerAdapter", "instantiateItem position : " + position);
        View v = layoutInflater.inflate(R.layout.item_image_msg_viewer, container, false);
        SubsamplingScaleImageView imageView = v.findViewById(R.id.image);
        VideoPlayer videoPlayer = v.findViewById(R.id.video_player);
        ProgressBar progressBar = v.findViewById(R.id.progress);
        ViewOriginalImageView viewOriginalImageView = v.findViewById(R.id.viewOriginalImageView);
        MediaViewerData data = mediaViewerDataList.get(position);

        if (Objects.equals(data.getMsgType(), "m.image")) {
            ViewExtensionsKt.setVisible(videoPlayer, false);
            showImage(progressBar, imageView, viewOriginalImageView, data);
        } else {
            // video
            ViewExtensionsKt.setVisible(imageView, false);
            // Video pages keep the hidden image view non-zoomable. Image pages turn zoom back on
            // in showImage.
            imageView.setZoomEnabled(false);
            ViewExtensionsKt.setVisible(progressBar, false);
            ViewExtensionsKt.setVisible(viewOriginalImageView, false);
            ViewExtensionsKt.setVisible(videoPlayer, true);
            // Before this page is primary, the source is set with a false final flag.
            // setPrimaryItem sets it again with true once the page becomes visible.
            addVideoPlayerSetup(videoPlayer, data);
        }

        // Index 0 puts the page at the bottom of the container's child order; ViewPager lays pages
        // out by position, not by child order.
        // The position tag lets the viewer find the current page view with findViewWithTag.
        v.setTag(position);
        container.addView(v, 0);

        return v;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
     */
    @NotNull
    public final String getUrlAt(final int position) {
        return mediaViewerDataList.get(position).getUrl();
    }

    /**
     * Runs when a page leaves the ViewPager's kept window. Every page comes from the same layout,
     * so image pages also have a (hidden) player and get stop() as well.
     */
    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, @NotNull final Object object) {
        Log.d("ImageVideoViewerAdapter", "destroyItem position : " + position);

        final View v = (View) object;
        VideoPlayer videoPlayer = v.findViewById(R.id.video_player);
        if (videoPlayer != null) {
            // Stopping here keeps an off-screen video from playing after its view is detached.
            videoPlayer.stop();
        }

        container.removeView(v);
    }

    /**
     * Handles three cases. First, an original exists and is already cached: show it and hide the
     * button. Second, an original exists but is not cached: download the default version, then
     * offer the button sized by fileSize (0 when unknown). Third, there is no original: download
     * with the origin type and show that. A tap on the image leaves the viewer through
     * onBackPressed.
     */
    @SuppressLint("CheckResult")
    private void showImage(final ProgressBar progressBar,
                           final SubsamplingScaleImageView imageView,
                           final ViewOriginalImageView viewOriginalImageView,
                           final MediaViewerData data) {
        ViewExtensionsKt.setVisible(imageView, true);

        imageView.setZoomEnabled(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                activity.onBackPressed();
            }
        });
        // Caps pinch zoom at a scale factor of 8.
        imageView.setMaxScale(8f);

        // Objects.equals against true treats a null hasOriginalImage as false, so such items take
        // the last branch.
        if (Objects.equals(data.getHasOriginalImage(), true)) {
            // 存在原图
            File file = mediasCache.mediaCacheFileByCompressionType(
                    data.getUrl(), "origin", data.getMimeType());
            if (file == null) {
                // 本地不存在，还需要查看原图
                downloadMediaAndShow(progressBar, imageView, data, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        Long fileSize = data.getFileSize();
                        viewOriginalImageView.bind(fileSize != null ? fileSize.longValue() : 0L,
                                new ViewOriginalImageView.Callback() {
                                    // Id of the download started by the button. It stays null
                                    // until onViewOriginal runs, and in that case onCancel does
                                    // nothing.
                                    @Nullable
                                    private String downloadId;

                                    @Override
                                    public void onViewOriginal() {
                                        downloadId = downloadOriginalWithProgress(imageView, viewOriginalImageView, data);
                                    }

                                    @Override
                                    public void onCancel() {
                                        String id = downloadId;
                                        if (id != null) {
                                            mediasCache.cancelDownload(id);
                                            // This is the same state the download listener sets on
                                            // cancel, so the button looks the same whichever side
                                            // reports the cancel first.
                                            viewOriginalImageView.setState(2);
                                        }
                                    }
                                });
                        ViewExtensionsKt.setVisible(viewOriginalImageView, true);
                        return Unit.INSTANCE;
                    }
                });
            } else {
                // 本地存在，不用显示查看原图了
                ViewExtensionsKt.setVisible(viewOriginalImageView, false);
                displayImage(imageView, data, file);
            }
        } else {
            // 不存在原图
            ViewExtensionsKt.setVisible(viewOriginalImageView, false);
            downloadOriginalImage(progressBar, imageView, data);
        }
    }

    /**
     * Fetches the origin version with a spinner and displays it, or shows the failure drawable.
     * The returned download id is not used by showImage.
     */
    private String downloadOriginalImage(final ProgressBar progressBar,
                                         final SubsamplingScaleImageView imageView,
                                         final MediaViewerData data) {
        class MediaOriginDownloadCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
            MediaOriginDownloadCallback() {
                super(1);
            }

            Unit onResult(boolean success) {
                ViewExtensionsKt.setVisible(progressBar, false);
                if (success) {
                    // After success the file is looked up again by url, the origin type and the
                    // mime type. If that lookup returns null, displayImage falls back to the
                    // failure drawable.
                    File file = ImageVideoViewerAdapter.this.mediasCache.mediaCacheFileByCompressionType(
                            data.getUrl(), "origin", data.getMimeType());
                    displayImage(imageView, data, file);
                } else {
                    displayImage(imageView, data, null);
                }
                return Unit.INSTANCE;
            }

            @Override
            public Unit invoke(Boolean success) {
                return onResult(success);
            }
        }
        final MediaOriginDownloadCallback callback = new MediaOriginDownloadCallback();
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        Objects.requireNonNull(currentSession);
        String mediaDownloadId =
                mediasCache.downloadMedia(activity, currentSession.getHomeServerConfig(),
                        data.getUrl(),
                        MapsKt.mapOf(TuplesKt.to("type", "origin")), data.getMimeType(),
                        data.getEncryptedFileInfo(),
                        "origin",
                        true,
                        new IMXMediaDownloadListener() {
                            @Override
                            public void onDownloadStart(@Nullable final String downloadId) {
                                // Listener callbacks post to the UI thread before touching views.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        ViewExtensionsKt.setVisible(progressBar, true);
                                    }
                                });
                            }

                            @Override
                            public void onDownloadCancel(@Nullable String downloadId) {
                                callback.onResult(false);
                            }

                            @Override
                            public void onDownloadError(@Nullable String downloadId,
                                                        @Nullable JsonElement jsonElement) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        callback.onResult(false);
                                    }
                                });
                            }

                            // Progress is ignored here; only the spinner shows activity.
                            @Override
                            public void onDownloadProgress(@Nullable String downloadId,
                                                           @Nullable IMXMediaDownloadListener.DownloadStats downloadStats) {
                            }

                            @Override
                            public void onDownloadComplete(@Nullable String downloadId) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        callback.onResult(true);
                                    }
                                });
                            }
                        });
        return mediaDownloadId;
    }

    /**
     * Moves the view-original button through its states. Start sets 1. Progress calls
     * showProgress(mProgress). Cancel sets 2. Error sets 4. Success swaps in the original, sets 3,
     * and hides the button 1000 ms later. The returned id lets the button's onCancel cancel this
     * download.
     */
    private String downloadOriginalWithProgress(final SubsamplingScaleImageView imageView,
                                                final ViewOriginalImageView viewOriginalImageView,
                                                final MediaViewerData data) {
        class MediaOriginDownloadCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
            MediaOriginDownloadCallback() {
                super(1);
            }

            Unit onResult(boolean success) {
                if (success) {
                    File file = ImageVideoViewerAdapter.this.mediasCache.mediaCacheFileByCompressionType(
                            data.getUrl(), "origin", data.getMimeType());
                    displayImage(imageView, data, file);
                    viewOriginalImageView.setState(3);
                    // The button is hidden only after a delay, so state 3 stays visible for one
                    // second first.
                    viewOriginalImageView.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            ViewExtensionsKt.setVisible(viewOriginalImageView, false);
                        }
                    }, 1000L);
                } else {
                    viewOriginalImageView.setState(4);
                }
                return Unit.INSTANCE;
            }

            @Override
            public Unit invoke(Boolean success) {
                return onResult(success);
            }
        }
        final MediaOriginDownloadCallback callback = new MediaOriginDownloadCallback();
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        Objects.requireNonNull(currentSession);
        String mediaDownloadId =
                mediasCache.downloadMedia(activity, currentSession.getHomeServerConfig(),
                        data.getUrl(),
                        MapsKt.mapOf(TuplesKt.to("type", "origin")), data.getMimeType(),
                        data.getEncryptedFileInfo(),
                        "origin",
                        true,
                        new IMXMediaDownloadListener() {
                            @Override
                            public void onDownloadStart(@Nullable final String downloadId) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        viewOriginalImageView.setState(1);
                                    }
                                });
                            }

                            @Override
                            public void onDownloadCancel(@Nullable final String downloadId) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        viewOriginalImageView.setState(2);
                                    }
                                });
                            }

                            @Override
                            public void onDownloadError(@Nullable String downloadId,
                                                        @Nullable JsonElement jsonElement) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        viewOriginalImageView.setState(4);
                                    }
                                });
                            }

                            @Override
                            public void onDownloadProgress(@Nullable final String downloadId,
                                                           @Nullable final IMXMediaDownloadListener.DownloadStats downloadStats) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // Progress events without stats are skipped instead of
                                        // resetting the bar.
                                        if (downloadStats != null) {
                                            viewOriginalImageView.showProgress(downloadStats.mProgress);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onDownloadComplete(@Nullable String downloadId) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        callback.onResult(true);
                                    }
                                });
                            }
                        });
        return mediaDownloadId;
    }

    /**
     * Downloads with no query params and a null compression type, then reads the file back through
     * mediaCacheFile without a type. This is the default version of the media, not the origin.
     * onShown fires only after a successful download, right after the image is handed to
     * displayImage.
     */
    @SuppressLint("CheckResult")
    private void downloadMediaAndShow(final ProgressBar progressBar,
                                      final SubsamplingScaleImageView imageView,
                                      final MediaViewerData data,
                                      final Function0<Unit> onShown) {
        class DownloadMediaCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
            DownloadMediaCallback() {
                super(1);
            }

            Unit onResult(boolean success) {
                ViewExtensionsKt.setVisible(progressBar, false);
                if (success) {
                    File file = mediasCache.mediaCacheFile(data.getUrl(), data.getMimeType());
                    displayImage(imageView, data, file);
                    // onShown is declared final and non-null at every call shown, but the null
                    // check lets a caller omit the follow-up step.
                    if (onShown != null) {
                        onShown.invoke();
                    }
                } else {
                    displayImage(imageView, data, null);
                }
                return Unit.INSTANCE;
            }

            @Override
            public Unit invoke(Boolean success) {
                return onResult(success);
            }
        }
        final DownloadMediaCallback callback = new DownloadMediaCallback();
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        Objects.requireNonNull(currentSession);
        mediasCache.downloadMedia(activity, currentSession.getHomeServerConfig(),
                data.getUrl(),
                null, data.getMimeType(),
                data.getEncryptedFileInfo(),
                null,
                true,
                new IMXMediaDownloadListener() {
                    @Override
                    public void onDownloadStart(@Nullable final String downloadId) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                ViewExtensionsKt.setVisible(progressBar, true);
                            }
                        });
                    }

                    @Override
                    public void onDownloadCancel(@Nullable String downloadId) {
                        callback.onResult(false);
                    }

                    @Override
                    public void onDownloadError(@Nullable String downloadId,
                                                @Nullable JsonElement jsonElement) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onResult(false);
                            }
                        });
                    }

                    @Override
                    public void onDownloadProgress(@Nullable String downloadId,
                                                   @Nullable IMXMediaDownloadListener.DownloadStats downloadStats) {
                    }

                    @Override
                    public void onDownloadComplete(@Nullable String downloadId) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onResult(true);
                            }
                        });
                    }
                });
    }

    /**
     * A null file shows the failure drawable at once and attaches no long-press menu. Otherwise it
     * attaches the menu, passing the file path so it can be scanned for a QR code. It then decodes
     * the bitmap on an IO thread through asyncIO and sets it with an initial scale computed on the
     * result thread. Decode errors go to ScaleErrorLogger.
     */
    @SuppressLint("CheckResult")
    public final void displayImage(@NotNull final SubsamplingScaleImageView imageView,
                                   @NotNull final MediaViewerData viewerData,
                                   @Nullable final File file) {
        if (file == null) {
            imageView.setImage(ImageSource.resource(R.drawable.loading_fail));
            return;
        }
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                // The long-press handler captures this file, so the menu always scans the same
                // file that was displayed.
                showMenuFor(viewerData, file.getAbsolutePath());
                return true;
            }
        });
        Single<Bitmap> bitmapSingle = Single.fromCallable(new Callable<Bitmap>() {
            @Nullable
            public final Bitmap decodeBitmap() {
                return BitmapUtilsKt.decodeFile(file, null);
            }

            @Override
            public Bitmap call() {
                return decodeBitmap();
            }
        });
        RxExtensionsKt.asyncIO(bitmapSingle).subscribe(new Consumer<Bitmap>() {
            @Override
            public final void accept(@Nullable Bitmap bitmap) {
                float ratio = BitmapUtilsKt.aspectRatio(bitmap);
                // A non-positive ratio is shown as the failure drawable instead of attempting to
                // scale.
                if (ratio <= 0) {
                    imageView.setImage(ImageSource.resource(R.drawable.loading_fail));
                    return;
                }
                float widthHeightRatio = (float) activity.getResources().getDisplayMetrics().widthPixels /
                        activity.getResources().getDisplayMetrics().heightPixels;
                float target;
                int src;
                // Both of the first two branches fit to screen width and differ only in their
                // test. Example on a 1080x1920 screen (widthHeightRatio 0.5625): a ratio of 1.0
                // takes the width branch, and a 2160-px-wide bitmap gets scale 1080/2160 = 0.5. A
                // ratio of 0.4 takes the height branch, and a 3840-px-tall bitmap gets 1920/3840 =
                // 0.5.
                if (ratio > 2.2f) {
                    // 通过aspectRatio判断是否是长图
                    target = activity.getResources().getDisplayMetrics().widthPixels;
                    src = bitmap.getWidth();
                } else if (ratio > widthHeightRatio) {
                    target = activity.getResources().getDisplayMetrics().widthPixels;
                    src = bitmap.getWidth();
                } else {
                    target = activity.getResources().getDisplayMetrics().heightPixels;
                    src = bitmap.getHeight();
                }
                float scale = target / src;
                ImageSource source = ImageSource.bitmap(bitmap);
                // Starts at the computed scale with source point (0,0) as the centre and
                // orientation 0.
                ImageViewState state = new ImageViewState(scale, new PointF(0, 0), 0);
                imageView.setImage(source, state);
            }
        }, ScaleErrorLogger.INSTANCE);
    }

    /**
     * Builds (title resource, action) pairs in a fixed order. Forward and Favorite need non-empty
     * content and must not be hidden by options; Favorite also needs the net-disk feature. Save
     * applies only to m.video or m.image. Locate needs a non-blank roomId. Cancel is always
     * present and is last until a QR entry is appended. Each sheet item's id is its index in list,
     * which the click handler uses to find the action.
     */
    private void showMenuFor(final MediaViewerData data, final String qrContent) {
        final List<Pair<Integer, ? extends Function0<Unit>>> list = new ArrayList<>();

        if (data.getContent().length() > 0) {

            FinoChatOption options = ServiceLocator.getInstance().getOptions();

            if (!options.chat.isHideForward) {
                class ForwardItem extends Lambda<Unit> implements Function0<Unit> {
                    ForwardItem() {
                        super(0);
                    }

                    public final void doForward() {
                        ForwardAction.Companion.forward(activity, data.getContent(), roomId, true);
                    }

                    @Override
                    public Unit invoke() {
                        doForward();
                        return Unit.INSTANCE;
                    }
                }
                list.add(
                        TuplesKt.to(R.string.forward, new ForwardItem())
                );
            }
        }

        if (data.getContent().length() > 0) {
            IFinoLicenseService finoLicenseService =
                    FinoChatSDKCoreClient.getInstance().finoLicenseService();
            FinoFeature feature = finoLicenseService.getFeature();
            if (feature.isNetDisk()) {
                FinoChatOption options = ServiceLocator.getInstance().getOptions();

                if (!options.chat.isHideFavorite) {
                    class FavoriteItem extends Lambda<Unit> implements Function0<Unit> {
                        FavoriteItem() {
                            super(0);
                        }

                        public final void doFavorite() {
                            ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
                            MXSession currentSession = sessionManager.getCurrentSession();
                            Objects.requireNonNull(currentSession);
                            MXDataHandler dataHandler = currentSession.getDataHandler();
                            Event event = dataHandler.getStore().getEvent(data.getEventId(), roomId);
                            Context context = activity;
                            String msgType = data.getMsgType();
                            String content = data.getContent();
                            String url = data.getUrl();
                            String sender;
                            // Uses the stored event's sender when the event is in the local store
                            // and has one. Otherwise it falls back to the viewer data's userId.
                            if (event == null || (sender = event.sender) == null) {
                                sender = data.getUserId();
                            }

                            FavoriteAction.Companion.addFavorite(context, msgType, content, url, sender, roomId,
                                    true);
                        }

                        @Override
                        public Unit invoke() {
                            doFavorite();
                            return Unit.INSTANCE;
                        }
                    }
                    list.add(
                            TuplesKt.to(R.string.favorite, new FavoriteItem())
                    );
                }
            }
        }


        if (Objects.equals(data.getMsgType(), "m.video") || Objects.equals(data.getMsgType(), "m.image")) {
            class SaveItem extends Lambda<Unit> implements Function0<Unit> {
                SaveItem() {
                    super(0);
                }

                public final void doSave() {
                    SaveFileItem.Saver saver = SaveFileItem.Saver;
                    Activity hostActivity = activity;
                    String url = data.getUrl();
                    String mimeType = data.getMimeType();
                    // A missing mime type is passed as an empty string and a missing name as
                    // "unknown", because saveMedia receives plain values here.
                    if (mimeType == null) {
                        mimeType = "";
                    }

                    String name = data.getName();
                    if (name == null) {
                        name = "unknown";
                    }

                    saver.saveMedia(hostActivity, url, mimeType, name, roomId, true);
                }

                @Override
                public Unit invoke() {
                    doSave();
                    return Unit.INSTANCE;
                }
            }
            list.add(
                    TuplesKt.to(R.string.fc_save_to_phone, new SaveItem())
            );
        }


        final CharSequence roomIdText = roomId;
        // Locate is offered only when the viewer was opened for a specific room, since
        // RoomActivity needs that id.
        if (roomIdText != null && !kotlin.text.StringsKt.isBlank(roomIdText)) {
            class LocateItem extends Lambda<Unit> implements Function0<Unit> {
                LocateItem() {
                    super(0);
                }

                public final void doLocate() {
                    RoomActivity.Companion.start(activity, roomId, data.getEventId(), false);
                }

                @Override
                public Unit invoke() {
                    doLocate();
                    return Unit.INSTANCE;
                }
            }
            list.add(
                    TuplesKt.to(R.string.locate_to_chat, new LocateItem())
            );
        }

        list.add(
                TuplesKt.to(R.string.cancel, EmptyAction.INSTANCE)
        );

        class MenuItemFactory extends Lambda<BottomSheetMenuItem>
                implements Function2<Integer, Integer, BottomSheetMenuItem> {
            MenuItemFactory() {
                super(2);
            }

            @NotNull
            public final BottomSheetMenuItem createMenuItem(int id, int titleRes) {
                return new BottomSheetMenuItem(activity, id,
                        (CharSequence) activity.getString(titleRes), null);
            }

            @Override
            public BottomSheetMenuItem invoke(Integer id, Integer titleRes) {
                return createMenuItem(id, titleRes);
            }
        }
        final MenuItemFactory menuItemFactory = new MenuItemFactory();

        Iterable iterable = (Iterable) list;
        // collectionSizeOrDefault gives list.size() because list is a Collection, so the array is
        // sized exactly.
        Collection collection = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10)));

        int nextIndex = 0;
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            int index = nextIndex++;
            // index goes negative only if the running int wraps past Integer.MAX_VALUE. It then
            // throws instead of producing a bad id.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            // id = position in list and title = that pair's string resource. This keeps each sheet
            // item id equal to its action's index.
            collection.add(menuItemFactory.createMenuItem(index, ((Number) ((Pair) item).getFirst()).intValue()));
        }

        // A mutable copy, so the QR entry can be appended after the sheet has been created.
        final List menuItems = CollectionsKt.toMutableList(collection);
        SheetCallbacks sheetCallbacks = new SheetCallbacks(null,
                new Function3<BottomSheet, MenuItem, Object, Unit>() {
                    @Override
                    public Unit invoke(BottomSheet bottomSheet, MenuItem menuItem, Object extra) {
                        this.onItemClick(bottomSheet, menuItem, extra);
                        return Unit.INSTANCE;
                    }

                    // getItemId() is the index assigned above, so list.get(id) returns the
                    // matching action. This holds for the late QR entry too, because it is
                    // appended to both lists at the same index.
                    public final void onItemClick(@NotNull BottomSheet bottomSheet,
                                                  @NotNull MenuItem menuItem, @Nullable Object extra) {
                        ((Function0) ((Pair) list.get(menuItem.getItemId())).getSecond()).invoke();
                    }
                });
        final BottomSheet sheet =
                (new BottomSheet.Builder(activity)).setMenuItems(menuItems).setListener(sheetCallbacks).create();

        // The sheet is not shown on a finishing or destroyed activity. The QR decode below still
        // starts, and its lifecycle binding ends it with the activity.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            sheet.show();
        }


        final CharSequence qrText = qrContent;
        // qrContent is the displayed image's file path, and it is null from video pages, so only
        // images are scanned.
        if (!(qrText == null || kotlin.text.StringsKt.isBlank(qrText))) {
            // 如果qrContent不为空时，处理二维码识别
            class QRCodeDecodeCallable implements Callable<String> {
                @Override
                public String call() {
                    String qrcode = QRCodeDecoder.syncDecodeQRCode(qrContent);
                    // A null decode result becomes "", which NonEmptyPredicate filters out. The
                    // Maybe then completes empty and no entry is added.
                    return qrcode != null ? qrcode : "";
                }
            }
            QRCodeDecodeCallable callable = new QRCodeDecodeCallable();

            // On success the decoded text becomes a (Recognize QR code, action) pair, emitted 500
            // ms later.
            Maybe qrCodeDecodeSingle = Single.fromCallable(callable).filter(NonEmptyPredicate.INSTANCE).map((new Function() {
                @NotNull
                public final Pair createQrCodeEntry(@NotNull final String qrCode) {

                    class QrCodeItem extends Lambda<Unit> implements Function0<Unit> {
                        QrCodeItem() {
                            super(0);
                        }

                        public final void openQrCode() {
                            QrCodeHandler.INSTANCE.handleScanResult(activity, null, qrCode, null, null, null);
                        }

                        @Override
                        public Unit invoke() {
                            openQrCode();
                            return Unit.INSTANCE;
                        }
                    }
                    return TuplesKt.to(R.string.recongize_qrcode, new QrCodeItem());
                }

                @Override
                public Object apply(Object value) {
                    return createQrCodeEntry((String) value);
                }
            })).delay(500L, TimeUnit.MILLISECONDS);


            // The activity must implement LifecycleProvider or this cast throws. The binding
            // disposes the chain at the matching lifecycle event.
            LifecycleProvider lifecycleProvider = (LifecycleProvider) activity;
            Maybe observeOn =
                    RxlifecycleKt.bindToLifecycle(qrCodeDecodeSingle, lifecycleProvider)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread());

            Consumer resultConsumer = new Consumer() {
                public final void addQrCodeEntry(Pair it) {
                    // Appends to both lists at the same tail index. For example, with Save, Locate
                    // and Cancel (3 items), the pair goes to list index 3 and the new item is
                    // created with id menuItems.size() = 3, after Cancel.
                    list.add(list.size(), (Pair) it);
                    menuItems.add(menuItems.size(),
                            menuItemFactory.createMenuItem(menuItems.size(), ((Number) it.getFirst()).intValue()));

                    // Refreshes the sheet that was already built so the new item appears without
                    // rebuilding it.
                    ViewExtensionsKt.refresh(sheet);
                }

                @Override
                public void accept(Object value) {
                    addQrCodeEntry((Pair) value);
                }
            };
            Consumer errorConsumer = SheetErrorLogger.INSTANCE;
            observeOn.subscribe(resultConsumer, errorConsumer);
        }
    }

    /**
     * Sets the video source with its final flag false, and gives the player a long-press menu with
     * no QR path. Save is still offered because the type is m.video.
     */
    private void addVideoPlayerSetup(VideoPlayer videoPlayer, final MediaViewerData data) {

        videoPlayer.setVideoSource(new VideoSource("finchat", data), latestPrimaryPosition == -1,
                false, false);

        videoPlayer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
                showMenuFor(data, null);
                return true;
            }
        });
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
        // instantiateItem returns the page View as its key, so identity is the right test.
        return view == object;
    }

    @Override
    public int getCount() {
        return mediaViewerDataList.size();
    }

    /**
     * An index of exactly 0 inserts the batch before the current first item. null or any other
     * value appends it at the end, and the value itself is otherwise ignored.
     */
    public final void addMediaViewerData(@Nullable final Integer index,
                                         @NotNull final List<MediaViewerData> data) {
        if (index != null && index == 0) {
            mediaViewerDataList.addAll(0, data);
        } else {
            mediaViewerDataList.addAll(data);
        }
        // Notifies the ViewPager that the data set changed. getCount grows by data.size().
        notifyDataSetChanged();
    }

    /**
     * null when the list is empty. Otherwise the eventId of the first item; getLastEventId does
     * the same for the last.
     */
    @Nullable
    public final String getFirstEventId() {
        MediaViewerData data = (MediaViewerData) CollectionsKt.firstOrNull(mediaViewerDataList);
        return data != null ? data.getEventId() : null;
    }

    @Nullable
    public final String getLastEventId() {
        MediaViewerData data = (MediaViewerData) CollectionsKt.lastOrNull(mediaViewerDataList);
        return data != null ? data.getEventId() : null;
    }

    /**
     * ViewPager calls this repeatedly for the same page. The position check limits the work to
     * actual page changes.
     */
    @Override
    public void setPrimaryItem(@NotNull ViewGroup container, int position, @NotNull final Object object) {
        super.setPrimaryItem(container, position, object);

        if (latestPrimaryPosition != position) {
            // 记录上次播放的视频，并暂停
            View v = (View) object;
            if (currentVideoPlayer != null) {
                // Pauses whichever player was last tracked, even when the previous page was an
                // image page and that player belongs to an older page.
                currentVideoPlayer.pause2();
            }
            // 通过 position 获准 videoUrl,并播放
            MediaViewerData data = mediaViewerDataList.get(position);
            if (Objects.equals(data.getMsgType(), "m.video")) {
                VideoPlayer videoPlayer = v.findViewById(R.id.video_player);
                // Sets the source again with the final flag true. The second argument is true only
                // when no page had been primary yet, for example the first page shown.
                videoPlayer.setVideoSource(new VideoSource("finchat", data),
                        latestPrimaryPosition == -1, false, true);
                currentVideoPlayer = videoPlayer;
            }

            // Recorded for image pages too, so returning to a video page is always seen as a
            // change.
            latestPrimaryPosition = position;
            Log.d("ImageVideoViewerAdapter", "setPrimaryItem mLatestPrimaryItemPosition : " + latestPrimaryPosition);
        }
    }

    /**
     * Calls stop() rather than pause2() on the last tracked player. It does nothing until some
     * video page has become primary.
     */
    public final void pauseCurrentVideo() {
        if (currentVideoPlayer != null) {
            currentVideoPlayer.stop();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
