/*
 * Builds netdisk URLs by appending paths to the API base returned by ApiClient.getApiUrl. One
 * shared builder instance is exposed as the interface constant urls. Thumbnail and download URLs
 * put the file id into fixed paths. resolveUrl keeps absolute http or https URLs and prefixes
 * anything else with the API base.
 */
package com.syvonix.finochat.finosearch.rest;

import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.util.TextUtilsKt;

import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Netdisk相关
 */
public interface NetdiskEndpoints {
    NetdiskUrlBuilder urls = NetdiskUrlBuilder.INSTANCE;

    final class NetdiskUrlBuilder {
        static final NetdiskUrlBuilder INSTANCE = new NetdiskUrlBuilder();

        private NetdiskUrlBuilder() {}

        @NotNull
        public final String thumbnailUrl(@NotNull String netdiskId) {
            // For id abc this yields the base followed by
            // netdisk/thumbnail/abc?width=200&height=200. The size is always 200 by 200, and the
            // base must end in a slash for the path to join correctly.
            return ApiClient.getApiUrl() + String.format("netdisk/thumbnail/%s?width=200&height=200", netdiskId);
        }

        /**
         * A full URL is kept as it is; a path is taken relative to the API server.
         */
        @NotNull
        public final String resolveUrl(@NotNull String url) {
            // The prefix check is case sensitive, so an address beginning with HTTPS in capitals
            // is treated as a path and gets the base prepended.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return url;
            }
            return ApiClient.getApiUrl() + url;
        }

        @NotNull
        public final String downloadUrl(@NotNull String netdiskId, @Nullable String password, @Nullable String jwt) {
            // LinkedHashMap keeps insertion order, so when both values are present the query lists
            // password before jwt. Null or blank values are left out, and with neither one the map
            // stays empty.
            Map<String, String> params = new LinkedHashMap<>();
            if (password != null && !StringsKt.isBlank(password)) {
                params.put("password", password);
            }
            if (jwt != null && !StringsKt.isBlank(jwt)) {
                params.put("jwt", jwt);
            }
            //noinspection SpellCheckingInspection
            return ApiClient.getApiUrl() + "netdisk/download/" + netdiskId + TextUtilsKt.toQueryString(params);
        }
    }
}
