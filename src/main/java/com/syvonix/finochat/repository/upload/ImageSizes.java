/*
 * Holds an original image size plus optional large, medium and small scaled sizes, each null when
 * absent, and chooses the best one to use. computeSizes in this package fills it and leaves a
 * scaled size null when scaling would not change the original.
 */
package com.syvonix.finochat.repository.upload;

import org.jetbrains.annotations.Nullable;

public final class ImageSizes {
    /**
     * Set by computeSizes and used as the final fallback in getPreferredSize.
     */
    @Nullable
    private ImageSize original;
    @Nullable
    private ImageSize large;
    @Nullable
    private ImageSize medium;
    @Nullable
    private ImageSize small;

    @Nullable
    public final ImageSize getOriginal() {
        return original;
    }
    public final void setOriginal(@Nullable ImageSize size) {
        original = size;
    }
    @Nullable
    public final ImageSize getLarge() {
        return large;
    }
    public final void setLarge(@Nullable ImageSize size) {
        large = size;
    }
    @Nullable
    public final ImageSize getMedium() {
        return medium;
    }
    public final void setMedium(@Nullable ImageSize size) {
        medium = size;
    }
    @Nullable
    public final ImageSize getSmall() {
        return small;
    }

    public final void setSmall(@Nullable ImageSize size) {
        small = size;
    }
    /**
     * returns the largest scaled image available, or the original size if there is none.
     */
    @Nullable
    public final ImageSize getPreferredSize() {
        // Tries large, then medium, then small, then original. For example, computeSizes gives an
        // 800x600 image only a small entry, so that entry is returned instead of the original.
        ImageSize bestSize = large;
        if (bestSize == null) {
            bestSize = medium;
        }
        if (bestSize == null) {
            bestSize = small;
        }
        if (bestSize == null) {
            bestSize = original;
        }
        return bestSize;
    }
}
