package com.syvonix.finochat.repository.common;

import d.TuplesKt;
import d.b.MapsKt;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Maps file extensions to MIME types. Keys are lowercase and have no leading dot, so "PDF" or
 * ".pdf" will not match unless the caller lowercases the extension and strips the dot first.
 */
public final class MimeTypes {
    /**
     * Several extensions share one type. For example, jpg and jpeg both map to image/jpeg, and
     * xml, md and sh all map to text/plain. A reverse lookup from type to extension is therefore
     * ambiguous.
     */
    @NotNull
    private static final Map<String, String> mimeTypes = MapsKt.a(
            TuplesKt.a("jar", "application/java-archive"),
            TuplesKt.a("doc", "application/msword"),
            TuplesKt.a("bin", "application/octet-stream"),
            TuplesKt.a("class", "application/octet-stream"),
            TuplesKt.a("exe", "application/octet-stream"),
            TuplesKt.a("pdf", "application/pdf"),
            TuplesKt.a("rtf", "application/rtf"),
            TuplesKt.a("apk", "application/vnd.android.package-archive"),
            TuplesKt.a("mpc", "application/vnd.mpohun.certificate"),
            TuplesKt.a("msg", "application/vnd.ms-outlook"),
            TuplesKt.a("pps", "application/vnd.ms-powerpoint"),
            TuplesKt.a("ppt", "application/vnd.ms-powerpoint"),
            TuplesKt.a("wps", "application/vnd.ms-works"),
            TuplesKt.a("z", "application/x-compress"),
            TuplesKt.a("tgz", "application/x-compressed"),
            TuplesKt.a("gtar", "application/x-gtar"),
            TuplesKt.a("gz", "application/x-gzip"),
            TuplesKt.a("js", "application/x-javascript"),
            TuplesKt.a("rar", "application/x-rar-compressed"),
            TuplesKt.a("tar", "application/x-tar"),
            TuplesKt.a("zip", "application/zip"),
            TuplesKt.a("amr", "audio/amr"),
            TuplesKt.a("m4a", "audio/mp4a-latm"),
            TuplesKt.a("m4b", "audio/mp4a-latm"),
            TuplesKt.a("m4p", "audio/mp4a-latm"),
            TuplesKt.a("mpga", "audio/mpeg"),
            TuplesKt.a("ogg", "audio/ogg"),
            TuplesKt.a("mp2", "audio/x-mpeg"),
            TuplesKt.a("mp3", "audio/x-mpeg"),
            TuplesKt.a("m3u", "audio/x-mpegurl"),
            TuplesKt.a("wma", "audio/x-ms-wma"),
            TuplesKt.a("wmv", "audio/x-ms-wmv"),
            TuplesKt.a("wav", "audio/x-wav"),
            TuplesKt.a("bmp", "image/bmp"),
            TuplesKt.a("gif", "image/gif"),
            TuplesKt.a("jpeg", "image/jpeg"),
            TuplesKt.a("jpg", "image/jpeg"),
            TuplesKt.a("png", "image/png"),
            TuplesKt.a("webp", "image/webp"),
            TuplesKt.a("htm", "text/html"),
            TuplesKt.a("html", "text/html"),
            TuplesKt.a("c", "text/plain"),
            TuplesKt.a("conf", "text/plain"),
            TuplesKt.a("cpp", "text/plain"),
            TuplesKt.a("h", "text/plain"),
            TuplesKt.a("java", "text/plain"),
            TuplesKt.a("log", "text/plain"),
            TuplesKt.a("prop", "text/plain"),
            TuplesKt.a("rc", "text/plain"),
            TuplesKt.a("sh", "text/plain"),
            TuplesKt.a("txt", "text/plain"),
            TuplesKt.a("xml", "text/plain"),
            TuplesKt.a("md", "text/plain"),
            TuplesKt.a("3gp", "video/3gpp"),
            TuplesKt.a("mp4", "video/mp4"),
            TuplesKt.a("mpg4", "video/mp4"),
            TuplesKt.a("mpe", "video/mpeg"),
            TuplesKt.a("mpeg", "video/mpeg"),
            TuplesKt.a("mpg", "video/mpeg"),
            TuplesKt.a("mov", "video/quicktime"),
            TuplesKt.a("m4u", "video/vnd.mpegurl"),
            TuplesKt.a("m4v", "video/x-m4v"),
            TuplesKt.a("asf", "video/x-ms-asf"),
            TuplesKt.a("avi", "video/x-msvideo")
    );

    /**
     * Every call returns the same static map instance, so a change made by one caller would be
     * seen by all callers.
     */
    @NotNull
    public static final Map<String, String> getMimeTypes() {
        return mimeTypes;
    }
}
