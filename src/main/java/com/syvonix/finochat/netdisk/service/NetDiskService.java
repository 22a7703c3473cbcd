/*
 * Declares the net-disk HTTP endpoints as a Retrofit interface and builds plain URLs for
 * thumbnails and downloads. The list, capacity and trace-status calls return a Single with the
 * parsed body. The attribute updates are PUTs returning a Completable that only signals success or
 * failure. The static URL helpers delegate to the single Helper instance, which prefixes each path
 * with ApiClient's API URL; instances of the interface come from NetDiskServiceFactory.
 */
package com.syvonix.finochat.netdisk.service;

import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.model.space.Capacity;
import com.syvonix.finochat.model.space.EnableTraceReq;
import com.syvonix.finochat.model.space.EnableTraceRes;
import com.syvonix.finochat.model.space.PublicFile;
import com.syvonix.finochat.model.space.SecurityWallBody;
import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.model.space.TagBody;
import com.syvonix.finochat.util.TextUtilsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NetDiskService {

    /**
     * Paths are relative to the Retrofit base URL. Retrofit leaves a query parameter out of the
     * request when its argument is null, so start, page and limit are optional.
     */
    @NotNull
    @GET("netdisk/list/people/{fcid}")
    Single<List<SpaceFile>> getPeopleFiles(@NotNull @Path("fcid") String fcid, @Nullable @Query("start") Long start, @Nullable @Query("page") Long page, @Nullable @Query("limit") Integer limit);

    @NotNull
    @GET("netdisk/list/room/{roomId}")
    Single<List<SpaceFile>> getRoomFiles(@NotNull @Path("roomId") String roomId, @Nullable @Query("start") Long start, @Nullable @Query("page") Long page, @Nullable @Query("limit") Integer limit);

    @GET("netdisk/capacity/self")
    @NotNull
    Single<Capacity> getCapacity();

    /**
     * start and end are sent as query parameters only when they are non-null.
     */
    @GET("netdisk/event/self")
    @NotNull
    Single<List<SpaceFile>> getEvents(@Nullable @Query("start") Long start, @Nullable @Query("end") Long end);

    @GET("netdisk/attributes/monitor/{netdiskID}")
    @NotNull
    Single<EnableTraceRes> getTraceStatus(@NotNull @Path("netdiskID") String netdiskID);

    /**
     * Each of the four PUT methods sends its body object as the request body to an attribute path
     * keyed by the netdisk id.
     */
    @PUT("netdisk/attributes/monitor/{netdiskID}")
    @NotNull
    Completable updateTrace(@NotNull @Path("netdiskID") String netdiskID, @NotNull @Body EnableTraceReq body);

    @PUT("netdisk/attributes/public/{netdiskID}")
    @NotNull
    Completable updatePublic(@NotNull @Path("netdiskID") String netdiskID, @NotNull @Body PublicFile body);

    @PUT("netdisk/attributes/securityWall/{netdiskID}")
    @NotNull
    Completable updateSecurityWall(@NotNull @Path("netdiskID") String netdiskID, @NotNull @Body SecurityWallBody body);

    @PUT("netdisk/attributes/tag/{netdiskID}")
    @NotNull
    Completable updateTag(@NotNull @Path("netdiskID") String netdiskID, @NotNull @Body TagBody body);

    /**
     * An interface field is implicitly public static final, so every caller shares this one
     * Helper.
     */
    NetDiskService.Helper Helper = NetDiskService.Helper.INSTANCE;

    @NotNull
    static String getThumbnailUrl(@NotNull String netdiskID) {
        return Helper.getThumbnailUrl(netdiskID);
    }

    /** The download URL of a file with no password and no jwt. */
    @NotNull
    static String getDownloadUrl(@NotNull String netdiskID) {
        return Helper.getDownloadUrl(netdiskID, null, null);
    }

    @NotNull
    static String getDownloadUrl(@NotNull String netdiskID, @Nullable String password, @Nullable String jwt) {
        return Helper.getDownloadUrl(netdiskID, password, jwt);
    }

    public static final class Helper {
        static final NetDiskService.Helper INSTANCE;

        @NotNull
        public final String getThumbnailUrl(@NotNull String netdiskID) {
            Intrinsics.checkParameterIsNotNull(netdiskID, "netdiskID");
            String apiUrl = ApiClient.getApiUrl();
            Object[] args = new Object[]{netdiskID};
            // The size is fixed at 200 by 200. For id "f1" the path is
            // netdisk/thumbnail/f1?width=200&height=200, appended to the API URL with no separator
            // added.
            String path = String.format("netdisk/thumbnail/%s?width=200&height=200", Arrays.copyOf(args, args.length));
            Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(this, *args)");
            return apiUrl + path;
        }

        @NotNull
        public final String getDownloadUrl(@NotNull String netdiskID, @Nullable String password, @Nullable String jwt) {
            Intrinsics.checkParameterIsNotNull(netdiskID, "netdiskID");
            // LinkedHashMap keeps insertion order, so password comes before jwt when both are
            // present.
            Map queries = (Map)(new LinkedHashMap());
            CharSequence value = (CharSequence)password;
            boolean blank;
            // Null, empty or whitespace-only values count as blank and are left out. For password
            // "abc" and jwt "  ", only password goes into the map.
            if(value != null && !StringsKt.isBlank(value)) {
                blank = false;
            } else {
                blank = true;
            }

            if(!blank) {
                queries.put("password", password);
            }

            value = (CharSequence)jwt;
            blank = true;
            if(value != null && !StringsKt.isBlank(value)) {
                blank = false;
            }

            if(!blank) {
                queries.put("jwt", jwt);
            }

            String apiUrl = ApiClient.getApiUrl();
            // The query map, possibly empty, is turned into a suffix by toQueryString and appended
            // after the id.
            return apiUrl + "netdisk/download/" + netdiskID + TextUtilsKt.toQueryString(queries);
        }

        // Default-argument bridge: mask bits 2 and 4 replace password and jwt with null.
        public static String getDownloadUrl$default(Helper helper, String netdiskID, String password, String jwt, int mask, Object marker) {
            return helper.getDownloadUrl(netdiskID, (mask & 2) != 0 ? (String) null : password, (mask & 4) != 0 ? (String) null : jwt);
        }


        /**
         * The private constructor leaves INSTANCE, built in the static block, as the only Helper.
         */
        private Helper() {
        }

        static {
            Helper helper = new Helper();
            INSTANCE = helper;
        }
    }
}
