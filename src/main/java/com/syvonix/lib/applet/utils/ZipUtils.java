package com.syvonix.lib.applet.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks an applet archive (a file or a stream) into a folder; entries that would land outside
 * the folder are refused.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    public static boolean unzipFile(String zipPath, String destDir) {
        File zip = new File(zipPath);
        if (!zip.isFile()) {
            return false;
        }
        try {
            return unzipStream(new FileInputStream(zip), destDir);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean unzipStream(InputStream in, String destDir) {
        ZipInputStream zin = new ZipInputStream(in);
        try {
            File dest = new File(destDir).getCanonicalFile();
            dest.mkdirs();
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(dest.getPath() + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zin.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(zin);
        }
    }
}
