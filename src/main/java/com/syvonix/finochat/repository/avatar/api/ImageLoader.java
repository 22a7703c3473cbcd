/*
 * Declares general image loading into an ImageView in four forms: a plain URL load, a load with a
 * fallback URL, a load that also takes a MIME type and drives a ProgressBar, and a load with a
 * target size and corner radius.
 */
package com.syvonix.finochat.repository.avatar.api;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

public interface ImageLoader {

    void load(Context context,
              String url,
              ImageView imageView);

    void loadWithFallback(Context context,
                          String url,
                          String fallbackUrl,
                          ImageView imageView);

    void loadWithProgress(Context context,
                          String url,
                          String mediaMimetype,
                          ImageView imageView,
                          ProgressBar progressBar);

    void loadSized(Context context,
                   String url,
                   ImageView imageView,
                   int size,
                   int radius);
}
