/*
 * Declares the user-avatar operations callers rely on: blocking bitmap loads that can return null,
 * lookup of a user's avatar URL, asynchronous loads into an ImageView, and isContextValid for
 * checking whether a Context can still be used for loading.
 */
package com.syvonix.finochat.repository.avatar.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutionException;

public interface AvatarLoader {

    Bitmap loadBitmap(Context context, String url, int pixelSize) throws ExecutionException, InterruptedException;

    Bitmap loadUserBitmap(Context context, String userId, int pixelSize, boolean cache) throws ExecutionException, InterruptedException;

    String avatarUrl(String userId);

    void loadFile(Context context, File file, ImageView view, boolean cache);

    void load(Context context, String url, ImageView view);

    void loadUser(Context context, String userId, ImageView view, boolean cache);

    boolean isContextValid(Context context);

    void loadDefault(Context context, String userId, ImageView view);
}
