/*
 * Builds ViewPager pages from a list of MediaData, putting images into a zoomable
 * SubsamplingScaleImageView and videos into a VideoPlayer. Glide fetches remote images to a file,
 * which is decoded off the main thread and scaled to the screen. A video starts only when its page
 * becomes primary. The player started most recently is kept in a field, so the next page change
 * can stop it and destroyItem can cancel its download. Each page's inflated view is its own key.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.ClientSettings;
import com.syvonix.lib.applet.client.FinAppService;
import com.syvonix.lib.applet.utils.BitmapUtils;
import com.syvonix.lib.applet.utils.UrlUtils;
import com.syvonix.utility.media.VideoSource;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {

    /**
     * Starts at -1, so the first setPrimaryItem call always does its work.
     */
    private int currentPosition = -1;
    private List<MediaData> mediaList;
    private MediaViewerActivity activity;
    /**
     * Set only in setPrimaryItem for video pages; it keeps pointing at that player until another
     * video page becomes primary.
     */
    private VideoPlayer videoPlayer;
    private String cacheDir;

    MediaPagerAdapter(MediaViewerActivity activity, List<MediaData> mediaList, String cacheDir) {
        this.activity = activity;
        this.mediaList = mediaList;
        // The subdirectory is appended directly, so the given dir needs a trailing separator:
        // "/cache/" becomes "/cache/video/".
        this.cacheDir = cacheDir + "video" + File.separator;
    }

    private static Bitmap loadBitmap(File file) {
        return BitmapUtils.decodeFile(file, null);
    }

    private void showBitmap(SubsamplingScaleImageView imageView, Bitmap bitmap) {
        float ratio = BitmapUtils.getAspectRatio(bitmap);
        // A non-positive ratio is treated as an unusable bitmap and shows the failure drawable
        // instead.
        if (ratio <= 0) {
            imageView.setImage(ImageSource.resource(R.drawable.fin_applet_image_loading_fail));
            return;
        }

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float scale;
        // Images with a ratio above 2.2 always fit the screen width, whatever the screen's shape.
        if (ratio > 2.2f) {
            scale = dm.widthPixels / (float) bitmap.getWidth();
        } else {
          final float screenRatio = dm.widthPixels / (float) dm.heightPixels;
          // On a 1080x1920 screen the screen ratio is 0.5625. A ratio of 1.0 fits the width, so a
          // 540-px-wide bitmap gets scale 2.0. A ratio of 0.3 fits the height, with scale 1920
          // divided by the bitmap height.
          if (ratio > screenRatio) {
            scale = dm.widthPixels / (float) bitmap.getWidth();
          } else {
            scale = dm.heightPixels / (float) bitmap.getHeight();
          }
        }
        // Passing an initial state makes the view open at the fitted scale instead of its own
        // default zoom.
        imageView.setImage(ImageSource.bitmap(bitmap),
                new ImageViewState(scale, new PointF(0, 0), 0));
    }

    @SuppressLint("CheckResult")
    private void loadImage(SubsamplingScaleImageView imageView, File file) {
        // A missing or empty file goes straight to the failure drawable without decoding,
        // including the null passed after a failed Glide download.
        if (file == null || file.length() <= 0) {
            imageView.setImage(ImageSource.resource(R.drawable.fin_applet_image_loading_fail));
            return;
        }

        // Decoding runs on the io scheduler and the bitmap is delivered on the main thread.
        // bindToLifecycle drops the result if the activity's lifecycle ends first. Decode errors
        // are only logged, and the view is left unchanged.
        Single.fromCallable(() -> loadBitmap(file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<Bitmap>bindToLifecycle())
                .subscribe(bitmap -> showBitmap(imageView, bitmap), e -> logError(e));
    }

    private static void logError(Throwable e) {
        Log.e("MediaViewerAdapter", "File to bitmap : " + e.getLocalizedMessage());
    }

    /**
     * A tap closes the viewer through the activity's onBackPressed, so system UI is restored
     * first.
     */
    private void onImageClick(View view) {
        activity.onBackPressed();
    }

    private void stopVideo() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.fin_applet_item_midia_viewer, container, false);
        SubsamplingScaleImageView imageView = view.findViewById(R.id.image);
        VideoPlayer videoPlayer = view.findViewById(R.id.video_Player);
        ProgressBar progressBar = view.findViewById(R.id.progress);

        MediaData mediaData = mediaList.get(position);
        // type 2 is shown in the video player
        if (mediaData.getType() == 2) {
            // Video pages get no zoom and no click handler; playback starts later in
            // setPrimaryItem, not here.
            imageView.setZoomEnabled(false);
            imageView.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
        } else {
            imageView.setZoomEnabled(true);
            imageView.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            imageView.setOnClickListener(this::onImageClick);
            // Caps pinch zoom at scale 4.
            imageView.setMaxScale(4f);

            progressBar.setVisibility(View.VISIBLE);
            String url = mediaData.getUrl();
            // Only http and https URLs are downloaded; any other value is read as a local file
            // path.
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                ClientSettings client = FinAppService.getClientSettings();
                // When the client settings ask for it, the "jwt" parameter is removed before the
                // request. The check is a plain substring test on the whole URL.
                if (client != null && client.shouldStripJwt() && url.contains("jwt")) {
                    List<String> params = new ArrayList<>();
                    params.add("jwt");
                    url = UrlUtils.removeParams(url, params);
                }
                // downloadOnly makes Glide fetch the bytes and hand back a File rather than an
                // image, and loadImage then decodes that file itself.
                Glide.with(activity).downloadOnly().load(url).into(new SimpleTarget<File>() {

                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        progressBar.setVisibility(View.GONE);
                        loadImage(imageView, resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // The progress bar is hidden on both outcomes; passing null makes
                        // loadImage show the failure drawable.
                        super.onLoadFailed(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                        loadImage(imageView, null);
                    }
                });
            } else {
                progressBar.setVisibility(View.GONE);
                // new File does not check that the path exists; a missing file has length 0, so it
                // also ends in the failure drawable.
                loadImage(imageView, new File(url));
            }
        }
        // The view is inserted at index 0, and the returned view itself is the page key that
        // isViewFromObject compares by identity.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Acts on the player remembered from setPrimaryItem, whichever page is being removed;
        // cancelTimers also cancels its download.
        if (videoPlayer != null) {
            videoPlayer.cancelTimers();
        }
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager calls this repeatedly for the same page, so the position check limits the work
        // to real page changes.
        super.setPrimaryItem(container, position, object);
        if (currentPosition != position) {
            currentPosition = position;

            // The previous primary page's video is stopped before the new page is checked, even if
            // the new page is an image or has no URL.
            stopVideo();

            MediaData mediaData = mediaList.get(position);
            if (mediaData == null) {
                return;
            }
            String url = mediaData.getUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (mediaData.getType() == 2) {
                VideoPlayer videoPlayer = ((View) object).findViewById(R.id.video_Player);
                // The cache dir is set before the source because the player builds its local file
                // path and download target from it.
                videoPlayer.setVideoFileCacheDir(cacheDir);
                videoPlayer.setVideoSource(new VideoSource<>("finapplet", mediaData), true, true, true);
                // Remembered so the next page change can stop this player and destroyItem can
                // cancel its download.
                this.videoPlayer = videoPlayer;
            }
        }
    }
}
