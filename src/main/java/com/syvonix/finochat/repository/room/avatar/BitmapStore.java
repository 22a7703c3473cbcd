/*
 * Holds the source paths and decoded bitmaps that ImageCollage merges. Bitmaps are kept by index
 * in a lazily created SparseArray. putBitmap writes under a lock shared by every instance, while
 * getBitmap reads without it. size caps the path count at nine, which is the most cells the
 * collage lays out.
 */
package com.syvonix.finochat.repository.room.avatar;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class BitmapStore {
    public static final Companion Companion = new Companion();
    private static final Object lock = new Object();
    @Nullable
    private List<String> paths;
    /**
     * ImageCollage passes this value to decodeResource for cells without a bitmap, so it holds a
     * drawable resource id.
     */
    private int total;
    private SparseArray<Bitmap> bitmaps;

    @Nullable
    public final List<String> getPaths() {
        return this.paths;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final void putBitmap(int index, @Nullable final Bitmap bitmap) {
        synchronized(lock) {
            if (bitmaps == null) {
                bitmaps = new SparseArray<>();
            }

            SparseArray<Bitmap> array = bitmaps;
            if (array != null) {
                array.put(index, bitmap);
            }

        }
    }

    public final void setPaths(@Nullable List<String> paths) {
        this.paths = paths;
    }

    public final int getTotal() {
        return this.total;
    }

    @Nullable
    public final Bitmap getBitmap(int index) {
        SparseArray<Bitmap> array = bitmaps;
        return array != null ? array.get(index) : null;
    }

    public final boolean isEmpty() {
        List<String> list = paths;
        // A null list counts as empty.
        return list == null || list.isEmpty();
    }

    // 最多计入 9 张
    public final int size() {
        List<String> list = paths;
        if (list != null) {
            return list.size() > 9 ? 9 : list.size();
        } else {
            return 0;
        }
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
