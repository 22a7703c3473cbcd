/*
 * A Matisse filter that checks GIF items against size limits before they can be picked. It reads
 * the image bounds through the content resolver and returns an IncapableCause with a formatted
 * error message when a limit is broken, or null to let the item through.
 */
package com.syvonix.finochat.repository.matisse;

import android.content.Context;
import android.graphics.Point;

import com.syvonix.finochat.sdkcommon.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

public class ImageSizeFilter extends Filter {

    private int maxWidth;
    private int maxHeight;
    private int maxSize;

    public ImageSizeFilter(int maxWidth, int maxHeight, int maxSize) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxSize = maxSize;
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // needFiltering from the base class matches the item against constraintTypes, so items
        // other than GIF return null here without any checks.
        if (!needFiltering(context, item)) {
            return null;
        }

        Point size = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());

        if (size.x < maxWidth || size.y < maxHeight || item.size > maxSize) {
            return new IncapableCause(1, context.getString(R.string.error_gif, maxWidth,
                    String.valueOf(PhotoMetadataUtils.getSizeInMB(maxSize))));
        }

        return null;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        return new HashSet<MimeType>() {{
            add(MimeType.GIF);
        }};
    }
}
