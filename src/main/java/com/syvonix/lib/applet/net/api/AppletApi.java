/*
 * Declares the Retrofit endpoints for the applet store: reading favorites, loading one applet,
 * searching applets, and adding or removing a favorite. Each method returns an RxJava Single or
 * Completable, so no request is sent until the result is subscribed. Paths are resolved against
 * the base URL set in RetrofitManager. AppletSearchApi fills in default search arguments, selected
 * by a bit mask, before calling searchApplets.
 */
package com.syvonix.lib.applet.net.api;

import com.syvonix.finoapplet.finoappletapi.FavoriteReqBody;
import com.syvonix.finoapplet.finoappletapi.FinStoreApp;
import com.syvonix.finoapplet.finoappletapi.FinStoreAppResp;

import io.reactivex.Single;
import io.reactivex.Completable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * FinApplet API
 */
public interface AppletApi {

    @GET("finstore/favorites")
    @NotNull
    Single<FinStoreAppResp> getFavorites(@Query("userId") @NotNull String userId);

    /**
     * appId is substituted into the path segment, and userId is sent as a query parameter.
     */
    @GET("finstore/apps/{appId}")
    @NotNull
    Single<FinStoreApp> getApplet(@Path("appId") @NotNull String appId, @Query("userId") @NotNull String userId);

    @GET("finstore/apps")
    @NotNull
    Single<FinStoreAppResp> searchApplets(@Query("userId") @NotNull String userId,
                                                    @Query("developerId") @NotNull String developerId,
                                                    @Query("platform") @NotNull String platform,
                                                    @Query("searchFields") @NotNull String searchFields,
                                                    @Query("searchText") @NotNull String searchText,
                                                    @Query("pageSize") int pageSize,
                                                    @Query("pageNo") int pageNo);

    @POST("finstore/favorites")
    @NotNull
    Completable addFavorite(@Body @NotNull FavoriteReqBody body);

    @DELETE("finstore/favorites")
    @NotNull
    Completable removeFavorite(@Query("userId") @NotNull String userId, @Query("appId") @NotNull String appId);

    final class AppletSearchApi {

        // Each set bit in the mask replaces the matching argument with its default value
        public static Single searchApplets(AppletApi api, String userId, String developerId, String platform, String searchFields, String searchText, int pageSize, int pageNo, int mask, Object marker) {
            // A non-null marker is rejected before any default is applied.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: searchApplets");
            } else {
                // Bits map to arguments in order: 1 userId, 2 developerId, 4 platform, 8
                // searchFields, 16 searchText, 32 pageSize, 64 pageNo. For example, mask 36 is 4
                // plus 32, so the search uses platform Mobile and pageSize 10 and keeps every
                // other argument as given.
                if ((mask & 1) != 0) {
                    userId = "";
                }

                if ((mask & 2) != 0) {
                    developerId = "";
                }

                if ((mask & 4) != 0) {
                    platform = "Mobile";
                }

                if ((mask & 8) != 0) {
                    searchFields = "";
                }

                if ((mask & 16) != 0) {
                    searchText = "";
                }

                if ((mask & 32) != 0) {
                    pageSize = 10;
                }

                if ((mask & 64) != 0) {
                    pageNo = 0;
                }

                // The arguments, whether defaulted or not, go straight to the interface method, so
                // a real AppletApi instance is still required.
                return api.searchApplets(userId, developerId, platform, searchFields, searchText, pageSize, pageNo);
            }
        }
    }
}
