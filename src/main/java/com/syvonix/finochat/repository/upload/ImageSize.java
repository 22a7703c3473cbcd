package com.syvonix.finochat.repository.upload;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ImageSize {
    private int width;
    private int height;
    /**
     * @return the image width.
     */
    public final int getWidth() {
        return this.width;
    }

    /**
     * @return the image height.
     */
    public final int getHeight() {
        return this.height;
    }

    /**
     * constructor with values.
     * @param w the image width
     * @param h the image height
     */
    public ImageSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * copy constructor
     * @param anotherOne another image size
     */
    public ImageSize(@NotNull ImageSize anotherOne) {
        Intrinsics.checkParameterIsNotNull(anotherOne, "anotherOne");
        this.width = anotherOne.width;
        this.height = anotherOne.height;
    }

    /**
     * scale down the image size from the maximum size
     * @param maxSize the maximum size (width, height)
     * @return the scaled down size
     */
    @NotNull
    public final ImageSize scale(float maxSize) {
        // A zero limit returns 0x0 even when the image already fits.
        if (0.0f == maxSize) {
            return new ImageSize(0,0);
        } else {
            ImageSize scaled = new ImageSize(this);

            // Only shrinks. A size within the limit on both sides is returned unchanged.
            if (this.width > maxSize || this.height > maxSize) {
                // The ratio comes from the more constrained side, so the aspect ratio is kept.
                double ratio = Math.min((double)(maxSize / (float)this.width), (double)(maxSize / (float)this.height));
                // Rounds each side down to an even number. For example, 4096x3001 with limit 2048
                // gives ratio 0.5 and becomes 2048x1500.
                scaled.width = (int)(Math.floor(ratio * (double)scaled.width / (double)2) * (double)2);
                scaled.height = (int)(Math.floor(ratio * (double)scaled.height / (double)2) * (double)2);
            }

            return scaled;
        }
    }
}
