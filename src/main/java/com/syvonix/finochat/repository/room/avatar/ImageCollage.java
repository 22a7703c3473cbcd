/*
 * Composes up to nine bitmaps from a BitmapStore into one width×height ARGB bitmap. drawImages
 * paints a gray background and picks a column count and a square cell size from the store's capped
 * count. It places each index in a grid with 6-pixel gaps, then moves cells for counts that use
 * custom rows. drawCell scales each bitmap, or a fallback resource, into its rectangle. The store
 * is read again on every helper call, so it must stay unchanged during a merge.
 */
package com.syvonix.finochat.repository.room.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;

import com.syvonix.finochat.sdkcommon.R;

import org.jetbrains.annotations.NotNull;

public final class ImageCollage {

    public static final Companion Companion = new Companion();
    @NotNull
    private final Context context;
    private final int width;
    private final int height; // 画布的宽高
    @NotNull
    private final BitmapStore store;
    private int mode;


    public ImageCollage(@NotNull Context context, int width, int height, @NotNull BitmapStore store) {
        this.context = context;
        this.width = width;
        this.height = height;
                 this.store = store;
        mode = 1;
    }

    private final void drawImages(Canvas canvas) {
        int total = store.size();
        // Nothing is drawn for an empty store, which leaves the new bitmap fully transparent.
        if (total == 0) return;

        // 先填充成灰色
        canvas.drawColor(ContextCompat.getColor(this.context, R.color.color_dedee1));

        // 各边的坐标由外框的宽度计算，图片之间的间距为 6

        final int H = (this.height + 6) / 2;
        // H and V start the lower and right halves, while h and v end the upper and left halves,
        // each 3 pixels off center. At 120×120 they are 63, 57, 63 and 57.
        final int h = (this.height - 6) / 2;
        final int V = (this.width + 6) / 2;
        final int v = (this.width - 6) / 2;

        // This offset centers one cell vertically. It is also reused as a horizontal offset, which
        // centers only when width equals height; for example (120-51)/2=34 with two columns.
        final int verticalCenterOffset = (this.height - this.cellSize()) / 2;

        // 多张图片合并碰到的问题是，需要根据 index 排布顺序
        for (int i = 0; i < total; i++) {
            int row = i / this.columnCount(),
                col = i % this.columnCount();
            // Each cell follows col+1 gaps of 6. With one column the extra half cell centers it: a
            // 54 cell gives a left edge of 0.5×54+6=33, so 33..87.
            int pl = (this.columnCount() != 1) ?
                    (this.cellSize() * col + (1 + col) * 6) :
                    ((int) ((col + 0.5F) * this.cellSize() + (col + 1) * 6));
            int pt = (this.columnCount() != 1) ?
                    (this.cellSize() * row + (1 + row) * 6) :
                    ((int) ((row + 0.5F) * this.cellSize() + (row + 1) * 6));
            int pr = pl + this.cellSize();
            int pb = pt + this.cellSize();


            Bitmap bitmap = this.store.getBitmap(i);
            // Counts 1, 4 and 9 keep the grid positions, and 9 has no case, giving a 3×3 layout at
            // 6, 36 and 66 for width 120. Every other count overrides the rectangle per index.
            switch (total) {
                case 1:
                case 4:
                    break;
                case 2: {
                    // Two cells sit side by side, moved down to the vertical center; at 120 they
                    // span 34..85.
                    pb = verticalCenterOffset + this.cellSize();
                    pt = verticalCenterOffset;
                    break;
                }
                case 5: {
                    // Two top cells flank the center, with v as the first one's right edge and V
                    // as the second one's left edge. Three cells below start at the left margin.
                    // With cell 24 the top row spans 33..57 and 63..87.
                    switch (i) {
                        case 2:
                        case 3:
                        case 4: {
                            pt = H;
                            pl = (i - 1) * 6 + this.cellSize() * (i - 2);
                            pr = (i - 1) * 6 + this.cellSize() * (i - 1);
                            pb = H + this.cellSize();
                            break;
                        }
                        case 0: {
                            pb = v;
                            pt = v - this.cellSize();
                            pl = v - this.cellSize();
                            pr = v;
                            break;
                        }
                        case 1: {
                            pb = v;
                            pt = v - this.cellSize();
                            pl = V;
                            pr = V + this.cellSize();
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    // One cell is centered in the top row and two sit in the lower half; at 120
                    // they span 34..85, 6..57 and 63..114.
                    if (i == 0) {
                        pr = verticalCenterOffset + this.cellSize();
                        pl = verticalCenterOffset;
                    } else {
                        pt = H;
                        pl = i * 6 + this.cellSize() * (i - 1);
                        pr = i * 6 + this.cellSize() * (i);
                        pb = H + this.cellSize();
                    }
                    break;
                }
                case 6: {
                    // Two rows of three: the top row ends at h and the bottom row starts at H, and
                    // each row begins at the left margin.
                    if (i >= 3) {
                        pt = H;
                        pl = (i - 2) * 6 + this.cellSize() * (i - 3);
                        pr = (i - 2) * 6 + this.cellSize() * (i - 2);
                        pb = H + this.cellSize();
                    } else {
                        pt = h - this.cellSize();
                        pl = (i + 1) * 6 + this.cellSize() * i;
                        pr = (i + 1) * 6 + this.cellSize() * (i + 1);
                        pb = h;
                    }
                    break;
                }
                case 7: {
                    // One centered cell sits on top, three run across the middle and three sit
                    // below H plus half a cell; at 120 with cell 24 the rows start at 6, 48 and
                    // 75.
                    if (i == 0) {
                        pr = verticalCenterOffset + this.cellSize();
                        pl = verticalCenterOffset;

                        pt = 6;
                        pb = this.cellSize() + 6;
                    }else if (1 <= i && 3 >= i) {
                        pb = verticalCenterOffset + this.cellSize();
                        pt = verticalCenterOffset;
                        pr = i * 6 + this.cellSize() * (i);
                        pl = i * 6 + this.cellSize() * (i - 1);

                    }
                    else {
                        pt = H + this.cellSize() / 2;
                        pl = (i - 3) * 6 + this.cellSize() * (i - 4);
                        pr = (i - 3) * 6 + this.cellSize() * (i - 3);
                        pb = H + this.cellSize() + this.cellSize() / 2;
                    }

                    break;
                }
                case 8: {
                    // Like seven, except the top row holds two cells split around the center, at
                    // 33..57 and 63..87 for width 120.
                    if (i == 0) {
                        pr = v;
                        pl = v - this.cellSize();

                        pt = 6;
                        pb = this.cellSize() + 6;
                    } else if (i == 1) {
                        pr = V + this.cellSize();
                        pl = V;

                        pt = 6;
                        pb = this.cellSize() + 6;
                    } else if (2 <= i && 4 >= i) {
                        pb = verticalCenterOffset + this.cellSize();
                        pt = verticalCenterOffset;
                        pr = (i - 1) * 6 + this.cellSize() * (i - 1);
                        pl = (i - 1) * 6 + this.cellSize() * (i - 2);

                    } else {
                        pt = H + this.cellSize() / 2;
                        pl = (i - 4) * 6 + this.cellSize() * (i - 5);
                        pr = (i - 4) * 6 + this.cellSize() * (i - 4);
                        pb = H + this.cellSize() + this.cellSize() / 2;
                    }

                    break;
                }
            }

            this.drawCell(canvas, pl, pt, pr, pb, bitmap);
        }
    }


    /**
     * Draws the whole bitmap scaled into the rectangle, without keeping its aspect ratio.
     */
    private final void drawCell(Canvas canvas, int pl, int pt, int pr, int pb, Bitmap bitmap) {
        Bitmap cell = bitmap;
        // 没有位图时，用 store 中保存的资源 id 解码默认图
        if (cell == null && this.store.getTotal() > 0) {
            cell = BitmapFactory.decodeResource(this.context.getResources(), this.store.getTotal());
        }

        // A null decode result or a total of zero leaves the cell showing only the gray
        // background.
        if (cell != null) {
            canvas.drawBitmap(cell, null, new Rect(pl, pt, pr, pb), null);
        }

    }

    /**
     * The column count follows the capped count: 0 or 1 gives one column, 2 to 4 give two, and 5
     * to 9 give three.
     */
    private final int columnCount() {
        int query = this.store.size();
        int count;
        if (query < 2) {
            count = 1;
        } else if (this.store.size() >= 5) {
            count = 3;
        } else {
            count = 2;
        }

        return count;
    }

    /**
     * The square edge is the width minus the gaps. A single column divides by 2, so one image
     * takes about half the width: (120-12)/2=54. Three columns give (120-24)/3=24.
     */
    public final int cellSize() {
        int rowCount = this.columnCount() == 1 ? 2 : this.columnCount();
        return (this.width - (1 + this.columnCount()) * 6) / rowCount;
    }

    @NotNull
    public final Bitmap mergeBitmap() {
        Bitmap mergeBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergeBitmap);
        this.drawImages(canvas);
        canvas.save();
        canvas.restore();
        return mergeBitmap;
    }

    public static final class Companion {


        private Companion() {
        }

    }
}
