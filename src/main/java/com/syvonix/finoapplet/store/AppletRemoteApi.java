/*
 * Declares Retrofit endpoints for listing all widget tags and for querying store apps, each
 * returning an RxJava Single, plus a helper that fills in default query values chosen by a bit
 * mask before calling getApps.
 */
package com.syvonix.finoapplet.store;

import com.syvonix.finoapplet.finoappletapi.FinStoreAppResp;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import io.reactivex.Single;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppletRemoteApi {

    @GET("widget/client/widgets/all_tags")
    @NotNull
    Single<List<String>> getAllTags();

    /**
     * Each argument becomes a query parameter of the same name; Retrofit leaves out a parameter
     * whose value is null, so the two nullable search fields may be absent from the request.
     */
    @GET("finstore/apps")
    @NotNull
    Single<FinStoreAppResp> getApps(@Query("userId") @NotNull String userId,
                                @Query("developerId") @NotNull String developerId,
                                @Query("platform") @NotNull String platform,
                                @Query("searchFields") @Nullable String searchFields,
                                @Query("searchText") @Nullable String searchText);

    /**
     * Calls {@link AppletRemoteApi#getApps} with default values for every argument whose bit is set in the mask.
     */
    final class FinStoreApiDefaults {
        public static Single getApps(AppletRemoteApi api, String userId, String developerId, String platform, String searchFields, String searchText, int mask, Object superCall) {
            if(superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getApps");
            } else {
                // Bits map in argument order: 1 userId, 2 developerId, 4 platform, 8 searchFields,
                // 16 searchText; mask 5 replaces userId with the current session's user id and
                // platform with Mobile, leaving the other three as passed.
                if((mask & 1) != 0) {
                    ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
                    MXSession session = sessionManager.getCurrentSession();

                    userId = session.getMyUserId();
                }

                if((mask & 2) != 0) {
                    // The defaults here are empty strings, which, unlike null, are still sent as
                    // query parameters.
                    developerId = "";
                }

                if((mask & 4) != 0) {
                    platform = "Mobile";
                }

                if((mask & 8) != 0) {
                    searchFields = "";
                }

                if((mask & 16) != 0) {
                    searchText = "";
                }

                return api.getApps(userId, developerId, platform, searchFields, searchText);
            }
        }
    }
}
