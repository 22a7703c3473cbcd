/*
 * Supplies Matisse's picker with Glide-based loading. Each method starts a Glide request bound to
 * the given context, resizes to the requested pixel size and loads into the given ImageView.
 * Full-size loads run at high priority. Both thumbnail methods decode a still bitmap, show the
 * placeholder until it arrives and center-crop into a resize×resize square.
 */
package com.syvonix.finochat.repository.matisse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

// Image load engine
public class ImageLoadEngine implements ImageEngine {
    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).apply(new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH)).into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context).asBitmap().load(uri).apply(new RequestOptions().placeholder(placeholder).override(resize, resize).centerCrop()).into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Unlike the thumbnail path, asGif keeps the animation playing in the view.
        Glide.with(context).asGif().load(uri).apply(new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH)).into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context).asBitmap().load(uri).apply(new RequestOptions().placeholder(placeholder).override(resize, resize).centerCrop()).into(imageView);
    }
}
