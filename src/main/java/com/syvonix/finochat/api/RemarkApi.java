/*
 * Retrofit service for reading and writing a map of Remark values keyed by string, for the fcid
 * given in the path. Calls return RxJava Single and Completable. The nested helper lets callers
 * omit fcid and use the current session's user instead.
 */
package com.syvonix.finochat.api;

import com.syvonix.finochat.model.contact.Remark;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import io.reactivex.Single;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RemarkApi {
    /**
     * The response body is read as a map from string keys to Remark.
     */
    @GET("remark/cust/{fcid}")
    @NotNull
    Single<Map<String, Remark>> getRemark(@Path("fcid") @NotNull String fcid);

    /**
     * The whole map is sent as the JSON request body.
     */
    @POST("remark/cust/{fcid}")
    @NotNull
    io.reactivex.Completable updateRemark(@Path("fcid") @NotNull String fcid, @Body @NotNull Map<String, Remark> remarkMap);

    final class RemarkApiDefaults {
        // Fills in the current user's id when fcid is left at its default value
        public static Single<Map<String, Remark>> getRemark$default(RemarkApi remarkApi, String fcid, int mask, Object handler) {
            // mask is a bit set, and only bit 0 is tested. mask 1 replaces fcid with the current
            // user's id; mask 0 sends fcid as given. A current session must exist for the
            // replacement. A non-null handler always throws.
            if (handler == null) {
                if ((mask & 1) != 0) {
                    ServiceLocator serviceFactory = ServiceLocator.getInstance();
                    ISessionManager sessionManager = serviceFactory.getSessionManager();
                    MXSession currentSession = sessionManager.getCurrentSession();
                    fcid = currentSession.getMyUserId();
                }
                return remarkApi.getRemark(fcid);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getRemark");
        }
    }
}
