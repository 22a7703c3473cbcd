// Stand-in for the Matrix client SDK's ImageUtils: only the members this project calls.
package org.gallarel.androidsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import org.gallarel.androidsdk.db.MXMediasCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Image helpers: EXIF rotation, resizing and rotating. */
public class ImageUtils {
    public static int getRotationAngleForBitmap(Context context, Uri uri) {
        try {
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : null;
            if (path == null) {
                return 0;
            }
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Re-encodes an image (as JPEG) scaled down by a sample size or to a max side. */
    public static InputStream resizeImage(InputStream fullImageStream, int maxSide, int aSampleSize, int quality) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.max(1, aSampleSize);
            Bitmap bitmap = BitmapFactory.decodeStream(fullImageStream, null, options);
            if (bitmap == null) {
                return null;
            }
            if (maxSide > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSide) {
                float scale = maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /** Rotates an image file by its orientation angle in place; answers its (same) URL. */
    public static String rotateImage(Context context, String imageUrl, int angle, MXMediasCache mediasCache) {
        if (angle == 0 || imageUrl == null) {
            return imageUrl;
        }
        try {
            String path = Uri.parse(imageUrl).getPath();
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return imageUrl;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (FileOutputStream out = new FileOutputStream(new File(path))) {
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (Exception e) {
            Log.e("ImageUtils", "rotateImage failed", e);
        }
        return imageUrl;
    }
}
