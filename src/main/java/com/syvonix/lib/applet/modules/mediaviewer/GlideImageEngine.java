package com.syvonix.lib.applet.modules.mediaviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.e.h;

/**
 * Glide-backed engine. Every method loads uri into the given ImageView.
 */
public class GlideImageEngine implements com.zhihu.matisse.a.a_2 {

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Full-size load at resizeX by resizeY with high request priority.
        Glide.b(context)
                .a(uri)
                .a(new h()
                        .c(resizeX, resizeY)
                        .a(Priority.HIGH))
                .a(imageView);
    }

    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // The two thumbnail methods are identical: a square resize by resize load that shows
        // placeholder until the image arrives.
        Glide.b(context)
                .f()
                .a(uri)
                .a(new h()
                        .a(placeholder)
                        .c(resize, resize)
                        .h())
                .a(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.b(context)
                .g()
                .a(uri)
                .a(new h()
                        .c(resizeX, resizeY)
                        .a(Priority.HIGH))
                .a(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.b(context)
                .f()
                .a(uri)
                .a(new h()
                        .a(placeholder)
                        .c(resize, resize)
                        .h())
                .a(imageView);
    }
}
