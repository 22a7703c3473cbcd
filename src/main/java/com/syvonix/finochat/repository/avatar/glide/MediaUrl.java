/*
 * Glide URL model that maps a raw media reference to a fetchable URL using the current session's
 * homeserver. Companion.buildUrl does the mapping. It runs once in the constructor to give
 * GlideUrl its URL, and again in toStringUrl. The original url, thumbnail flag and media type are
 * kept so the mapping can be redone.
 */
package com.syvonix.finochat.repository.avatar.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXSession;

public final class MediaUrl extends GlideUrl {

    public static final Companion Companion = new Companion();

    private final String url;
    private final boolean thumbnail;
    private final String mediaType;

    public MediaUrl(@Nullable String url, boolean thumbnail, @Nullable String mediaType) {
        super(Companion.buildUrl(url, thumbnail, mediaType));
        this.url = url;
        this.thumbnail = thumbnail;
        this.mediaType = mediaType;
    }

    @Override
    @Nullable
    public String toStringUrl() {
        // Recomputes instead of returning the string given to super, so the result reflects
        // whichever session is current when this is called.
        return Companion.buildUrl(this.url, this.thumbnail, this.mediaType);
    }

    public static final class Companion {
        private Companion() {
        }

        // Turns mxc:// uris and netdisk ids into full homeserver urls; file:// and http urls pass through.
        @Nullable
        public final String buildUrl(@Nullable String url, boolean thumbnail, @Nullable String mediaType) {
            ISessionManager manager = ServiceLocator.getInstance().getSessionManager();
            MXSession session = manager.getCurrentSession();
            HomeServerConnectionConfig config = null;
            if (session != null) {
                config = session.getHomeServerConfig();
            }

            // A null url, or no session or config, yields the fixed NullContentUrl string. Every
            // branch returns a non-null string.
            if (url == null || config == null) {
                return "NullContentUrl";
            }

            if (url.startsWith("mxc://")) {
                String resource = url.substring("mxc://".length());
                return config.getHomeserverUri().toString() + "/_matrix/media/v1//download/" + resource;
            } else if (url.startsWith("file://") || url.startsWith("http")) {
                return url;
            } else {
                // Anything else is treated as a netdisk id under the configured API prefix. For
                // example, thumbnail true with mediaType "image" gives homeserver + prefix +
                // netdisk/thumbnail/id?type=image. A null or empty mediaType drops the query, and
                // thumbnail false gives netdisk/download/id.
                StringBuilder sb = new StringBuilder();
                sb.append(config.getHomeserverUri().toString()).append(ServiceLocator.getInstance().getOptions().getApiPrefix()).append("netdisk/");
                if (thumbnail) {
                    sb.append("thumbnail/").append(url).append(mediaType == null || mediaType.length() == 0 ? "" : "?type=" + mediaType);
                } else {
                    sb.append("download/").append(url);
                }
                return sb.toString();
            }
        }
    }
}
