/*
 * A fixed lookup table maps a file extension to a MIME type string and is exposed through a static
 * getter. Keys are lowercase extensions without a leading dot, so callers must strip the dot and
 * lowercase the extension before looking it up. The map is built once, when the class is first
 * loaded.
 */
package com.syvonix.finochat.repository.common;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class MimeTypes {
    /**
     * Keys match exactly. "jpg" gives image/jpeg, but "JPG" or ".jpg" has no entry and get returns
     * null, so callers need their own fallback type. Several keys share one value, such as jpeg
     * and jpg, htm and html, and the many source and text extensions mapped to text/plain. Because
     * of this the table can't be inverted to recover a single extension from a type. Each key
     * appears once here; if a key were repeated, mapOf would keep the value from the last pair.
     */
    @NotNull
    private static final Map<String, String> mimeTypes = MapsKt.mapOf(
            TuplesKt.to("jar", "application/java-archive"),
            TuplesKt.to("doc", "application/msword"),
            TuplesKt.to("bin", "application/octet-stream"),
            TuplesKt.to("class", "application/octet-stream"),
            TuplesKt.to("exe", "application/octet-stream"),
            TuplesKt.to("pdf", "application/pdf"),
            TuplesKt.to("rtf", "application/rtf"),
            TuplesKt.to("apk", "application/vnd.android.package-archive"),
            TuplesKt.to("mpc", "application/vnd.mpohun.certificate"),
            TuplesKt.to("msg", "application/vnd.ms-outlook"),
            TuplesKt.to("pps", "application/vnd.ms-powerpoint"),
            TuplesKt.to("ppt", "application/vnd.ms-powerpoint"),
            TuplesKt.to("wps", "application/vnd.ms-works"),
            TuplesKt.to("z", "application/x-compress"),
            TuplesKt.to("tgz", "application/x-compressed"),
            TuplesKt.to("gtar", "application/x-gtar"),
            TuplesKt.to("gz", "application/x-gzip"),
            TuplesKt.to("js", "application/x-javascript"),
            TuplesKt.to("rar", "application/x-rar-compressed"),
            TuplesKt.to("tar", "application/x-tar"),
            TuplesKt.to("zip", "application/zip"),
            TuplesKt.to("amr", "audio/amr"),
            TuplesKt.to("m4a", "audio/mp4a-latm"),
            TuplesKt.to("m4b", "audio/mp4a-latm"),
            TuplesKt.to("m4p", "audio/mp4a-latm"),
            TuplesKt.to("mpga", "audio/mpeg"),
            TuplesKt.to("ogg", "audio/ogg"),
            TuplesKt.to("mp2", "audio/x-mpeg"),
            TuplesKt.to("mp3", "audio/x-mpeg"),
            TuplesKt.to("m3u", "audio/x-mpegurl"),
            TuplesKt.to("wma", "audio/x-ms-wma"),
            TuplesKt.to("wmv", "audio/x-ms-wmv"),
            TuplesKt.to("wav", "audio/x-wav"),
            TuplesKt.to("bmp", "image/bmp"),
            TuplesKt.to("gif", "image/gif"),
            TuplesKt.to("jpeg", "image/jpeg"),
            TuplesKt.to("jpg", "image/jpeg"),
            TuplesKt.to("png", "image/png"),
            TuplesKt.to("webp", "image/webp"),
            TuplesKt.to("htm", "text/html"),
            TuplesKt.to("html", "text/html"),
            TuplesKt.to("c", "text/plain"),
            TuplesKt.to("conf", "text/plain"),
            TuplesKt.to("cpp", "text/plain"),
            TuplesKt.to("h", "text/plain"),
            TuplesKt.to("java", "text/plain"),
            TuplesKt.to("log", "text/plain"),
            TuplesKt.to("prop", "text/plain"),
            TuplesKt.to("rc", "text/plain"),
            TuplesKt.to("sh", "text/plain"),
            TuplesKt.to("txt", "text/plain"),
            TuplesKt.to("xml", "text/plain"),
            TuplesKt.to("md", "text/plain"),
            TuplesKt.to("3gp", "video/3gpp"),
            TuplesKt.to("mp4", "video/mp4"),
            TuplesKt.to("mpg4", "video/mp4"),
            TuplesKt.to("mpe", "video/mpeg"),
            TuplesKt.to("mpeg", "video/mpeg"),
            TuplesKt.to("mpg", "video/mpeg"),
            TuplesKt.to("mov", "video/quicktime"),
            TuplesKt.to("m4u", "video/vnd.mpegurl"),
            TuplesKt.to("m4v", "video/x-m4v"),
            TuplesKt.to("asf", "video/x-ms-asf"),
            TuplesKt.to("avi", "video/x-msvideo")
    );

    /**
     * This returns the stored field itself, so every caller reads the same single table.
     */
    @NotNull
    public static final Map<String, String> getMimeTypes() {
        return mimeTypes;
    }
}
