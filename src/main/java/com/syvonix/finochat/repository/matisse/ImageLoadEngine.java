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
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Loads at exactly resizeX×resizeY with high priority.
        Glide.b(context).load(uri).apply(new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH)).into(imageView);
    }

    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Uses a square resize×resize target with the given placeholder. The other placeholder
        // overload builds the same request.
        Glide.b(context).f().load(uri).apply(new RequestOptions().a(placeholder).override(resize, resize).h()).into(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.b(context).g().load(uri).apply(new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH)).into(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.b(context).f().load(uri).apply(new RequestOptions().a(placeholder).override(resize, resize).h()).into(imageView);
    }
}
