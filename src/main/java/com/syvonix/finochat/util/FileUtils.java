package com.syvonix.finochat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;

import com.syvonix.finochat.services.ServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** File helpers of the SDK: sizes, cache folders, text files, captured media and shared URIs. */
public final class FileUtils {

    private FileUtils() {
    }

    /** Free bytes on the internal data partition. */
    public static long getAvailableStorageSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** Bytes of all files under folder; 0 if it does not exist. */
    public static long getFolderSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return folder.isFile() ? folder.length() : 0;
        }
        for (File file : files) {
            size += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return size;
    }

    /** Deletes everything inside the folder at path and keeps the folder itself. */
    public static void clearDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteRecursively(file);
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Writes bitmap to file as WebP, creating the parent folder; false if it could not be written.
     * It is written beside the file and renamed over it, so a reader that has the old file mapped
     * (an image loader showing it) keeps it whole.
     */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File part = new File(file.getPath() + "." + System.nanoTime() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            if (!bitmap.compress(Bitmap.CompressFormat.WEBP, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return part.renameTo(file);
    }

    /** Writes bitmap to file in the given format, creating the parent folder; false if it could not be written. */
    public static boolean saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's text as UTF-8, or "" if it does not exist or cannot be read. */
    public static String readFileToString(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Replaces the file's content with text in UTF-8; false if it could not be written. */
    public static boolean writeStringToFile(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }

    /**
     * Copies src into dir under name (dir is created if needed); returns the new file, or null if
     * the copy failed.
     */
    public static File saveFileInto3(File src, File dir, String name) {
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File dest = new File(dir, name);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            return dest;
        } catch (IOException e) {
            return null;
        }
    }

    /** A new file path for a camera photo, in the app's external pictures folder. */
    public static File createPhotoFile() {
        return createMediaFile(Environment.DIRECTORY_PICTURES, "IMG_", ".jpg");
    }

    /** A new file path for a camera video, in the app's external movies folder. */
    public static File createVideoFile() {
        return createMediaFile(Environment.DIRECTORY_MOVIES, "VID_", ".mp4");
    }

    private static File createMediaFile(String type, String prefix, String suffix) {
        Context context = ServiceLocator.getInstance().getSessionManager().getAppContext();
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, prefix + stamp + suffix);
    }

    /** A content:// URI other apps may read, served by the app's FileProvider ("<package>.fileprovider"). */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The MIME type of a content uri as its provider reports it, else from the file extension; null when unknown. */
    public static String getMimeType(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        return type;
    }

    /** Opens a downloaded file in the app that handles its type; false when none does. */
    public static boolean openMedia2(Context context, String path, String mimeType, String name) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(getFileUri(context, new File(path)), mimeType != null ? mimeType : "*/*");
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        android.content.Intent chooser = android.content.Intent.createChooser(intent, name);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }
}
