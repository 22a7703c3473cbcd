package com.syvonix.finochat.repository.avatar.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.syvonix.finochat.repository.image.GlideOptions;
import com.syvonix.finochat.repository.avatar.api.ImageLoader;

public class GlideImageLoader implements ImageLoader {
    /**
     * Static, so every bitmap request in this class reuses the same cross-fade transition instead
     * of building one per call.
     */
    private static BitmapTransitionOptions crossFadeOptions = BitmapTransitionOptions.withCrossFade();

    @Override
    public void load(final Context context, String url, ImageView view) {
        // The URL goes to Glide as given, with no MediaUrl mapping, so it must already be
        // something Glide can fetch.
        Glide.with(context)
                .load(url)
                .apply(GlideOptions.urlImageOptions)
                .into(view);
    }

    @Override
    public void loadSized(final Context context, String url, ImageView view, int width, int height) {
        // The thumbnail options are combined with the requested size (ImageLoader's size), e.g. 200
        // gives a 200x200 decode; the last value is the interface's corner radius.
        RequestOptions options = GlideOptions.thumbnailOptions.override(width);
        if (url != null && url.startsWith("file://")) {
            // dont need to add prefix and suffix
        } else {
            url = MediaUrl.Companion.buildUrl(url, true, null);
        }
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .transition(crossFadeOptions)
                .into(view);
    }

    @Override
    public void loadWithFallback(final Context context, String url, String fallbackUrl, ImageView view) {
        loadWithProgress(context, url, fallbackUrl, view, null);
    }

    @Override
    public void loadWithProgress(final Context context, String url, String fallbackUrl, ImageView view, final ProgressBar progressBar) {

        // The bar is shown before the request is built and hidden again by the listener on either
        // outcome.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The MediaUrl constructor runs buildUrl immediately, so the request model already holds
        // the mapped URL for the current session.
        RequestBuilder<Bitmap> builder = Glide.with(context)
                .asBitmap()
                .load(new MediaUrl(url, true, null))
                .apply(GlideOptions.circleOptions)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        // Returning false lets Glide go on to show the error drawable or start the
                        // error request itself; true would stop that.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        // Returning false lets Glide set the bitmap on the view with the
                        // cross-fade.
                        return false;
                    }
                }).transition(crossFadeOptions);

        // With a fallback, the main request is also sized to the original image. The fallback URL
        // is then loaded raw, without MediaUrl mapping or circleOptions, and only if the main
        // request fails.
        if (fallbackUrl != null) {
            RequestOptions fallBackOption = (RequestOptions) GlideOptions.circleOptions.override(Target.SIZE_ORIGINAL);
            RequestBuilder<Bitmap> fallbackBuilder = Glide.with(context).asBitmap().load(fallbackUrl);
            builder = builder.apply(fallBackOption).error(fallbackBuilder);
        }
        builder.into(view);
    }
}
