/*
 * Provides Matisse's ImageEngine with loaders that are each built on Glide. Every method builds
 * one request from the context, sizes it with override and draws into the given ImageView.
 * Full-size loads get high priority, and thumbnail loads use a placeholder, a square size and
 * center-crop.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class GlideImageEngine implements ImageEngine {

    /**
     * Without asBitmap or asGif, the request keeps Glide's default drawable decoding, scaled to
     * resizeX by resizeY pixels.
     */
    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH))
                .into(imageView);
    }

    /**
     * The thumbnail is square, resize by resize, and center-cropped to fill the grid cell while
     * the placeholder shows.
     */
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .override(resize, resize)
                        .centerCrop())
                .into(imageView);
    }

    /**
     * asGif makes Glide decode the source as an animated GIF; otherwise the request matches
     * loadImage.
     */
    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH))
                .into(imageView);
    }

    /**
     * asBitmap decodes the GIF to a single still frame, so the thumbnail does not animate;
     * otherwise the request matches loadThumbnail.
     */
    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .override(resize, resize)
                        .centerCrop())
                .into(imageView);
    }
}
