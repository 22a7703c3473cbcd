package com.syvonix.finochat.repository.upload;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.util.ImageUtils;
import org.gallarel.androidsdk.util.Log;

public final class ImageSizeHelperKt {
    private final static String LOG_TAG = "ImageSizeHelper";

    /**
     * Compute the image sizes from a dedicated widthLimit.
     * <br>
     * This method will not upscale images: small images stay at their initial dimension.
     * @param width the expected widthLimit
     * @param height the expected height
     * @return the dedicated image size
     */
    @NotNull
    public static final ImageSizes computeSizes(final int width, final int height) {
        // The original is always set. Each scaled copy is compared against these dimensions.
        ImageSizes result = new ImageSizes();
        result.setOriginal(new ImageSize(width, height));

        // only images larger than the smallest thumbnail get scaled copies
        if (Math.max(height, width) > 512) {
            // scale down only if the image is too big
            if (Math.max(height, width) > 2048) {
                result.setLarge(result.getOriginal() != null ? result.getOriginal().scale(2048) : null);

                // no so large image
                if ((result.getLarge() != null) && (result.getLarge().getWidth() == width) && (result.getLarge().getHeight() == height)) {
                    result.setLarge(null);
                }
            }
            if (Math.max(height, width) > 1024) {
                result.setMedium(result.getOriginal() != null ? result.getOriginal().scale(1024) : null);

                // no so large image
                if ((result.getMedium() != null) && (result.getMedium().getWidth() == width) && (result.getMedium().getHeight() == height)) {
                    result.setMedium(null);
                }
            }
            if (Math.max(height, width) > 512) {
                result.setSmall(result.getOriginal() != null ? result.getOriginal().scale(512) : null);

                // no so large image
                if ((result.getSmall() != null) && (result.getSmall().getWidth() == width) && (result.getSmall().getHeight() == height)) {
                    result.setSmall(null);
                }
            }
        }

        return result;
    }

    /**
     * Resize an image according to the dedicated image size
     * @param context the context
     * @param mediasCache the medias cache.
     * @param anImageUrl the image url.
     * @param filename the image file path.
     * @param sizeToCompute the image dimensions.
     * @param scaledSize the scaled image dimensions.
     * @param anOrientation the image orientation.
     * @return the resized image url, or the given url if the resizing failed
     */
    @Nullable
    public static final String resizeImage(@NotNull Context context, @Nullable MXMediasCache mediasCache, @NotNull String anImageUrl, @NotNull String filename, @Nullable ImageSize sizeToCompute, @Nullable ImageSize scaledSize, int anOrientation) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(anImageUrl, "anImageUrl");
        Intrinsics.checkParameterIsNotNull(filename, "filename");

        try {
            if (sizeToCompute != null && scaledSize != null) {
                FileInputStream bitmapStream = new FileInputStream(new File(filename));
                InputStream stream = null;
                try {
                    // Ceiling division. For example, 4000 wide scaled to 1024 gives
                    // (4000+1023)/1024 = 4. A scaled width of 0 throws ArithmeticException, which
                    // the catch below absorbs, so the url stays unchanged.
                    int subSample = (sizeToCompute.getWidth() + scaledSize.getWidth() - 1) / scaledSize.getWidth();
                    stream = ImageUtils.resizeImage((InputStream) bitmapStream, -1, subSample, 100);
                } catch (OutOfMemoryError ex) {
                    Log.e(ImageSizeHelperKt.LOG_TAG, "resizeImage out of memory : " + ex.getMessage());
                } catch (Exception ex) {
                    Log.e(ImageSizeHelperKt.LOG_TAG, "resizeImage failed : " + ex.getMessage());
                }

                // A failed resize leaves stream null and the url untouched.
                if (null != stream) {
                    String downsizedUrl = null;
                    // Without a cache nothing is saved, and the original url is kept.
                    if (null != mediasCache) {
                        downsizedUrl = mediasCache.saveMedia((InputStream) stream, (String) null, "image/jpeg");
                    }
                    if (null != downsizedUrl) {
                        anImageUrl = downsizedUrl;
                    }

                    stream.close();
                }
            }

            // Rotates whichever url is current, the resized copy or the original. An orientation
            // of 0 skips rotation.
            if(anOrientation != 0) {
                ImageUtils.rotateImage((Context) context, anImageUrl, anOrientation, mediasCache);
            }
        } catch (Exception e) {
            // Any failure, including a missing file, returns the url as it stood at that point,
            // which may already be the resized one.
            Log.e(ImageSizeHelperKt.LOG_TAG, "resizeImage " + e.getMessage());
        }

        return anImageUrl;
    }
}
