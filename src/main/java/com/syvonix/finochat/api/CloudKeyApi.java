/*
 * Declares Retrofit endpoints under finchat-control for storing a user's key in the cloud by user
 * id and password hash, checking and changing that hash, and querying app versions. The
 * Completable methods report only success or failure. CloudKeyApiDefaults supplies a default
 * typeList for the version query.
 */
package com.syvonix.finochat.api;

import com.syvonix.finochat.model.ChangePasswordReq;
import com.syvonix.finochat.model.CloudSecretState;
import com.syvonix.finochat.model.UserPassword;
import com.syvonix.finochat.model.version.VersionResp;

import io.reactivex.Single;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CloudKeyApi {

    // 查询密钥云端存储状态
    @GET("finchat-control/cloudKey/query/state")
    @NotNull
    Single<CloudSecretState> getCloudKeyState(@Query("userId") @NotNull String userId);

    /**
     * Returns the raw ResponseBody so the downloaded key bytes skip any converter; the hash
     * travels in the query string.
     */
    @GET("finchat-control/cloudKey/download")
    @NotNull
    Single<ResponseBody> downloadCloudKey(@Query("userId") @NotNull String userId, @Query("userPwdHash") @NotNull String userPwdHash);

    @PUT("finchat-control/userPwdHash/modify")
    @NotNull
    io.reactivex.Completable changePasswordHash(@Body @NotNull ChangePasswordReq changePasswordReq);

    @POST("finchat-control/cloudKey/open")
    @NotNull
    io.reactivex.Completable openCloudKey(@Body @NotNull UserPassword userPassword);

    /**
     * Upload takes a raw RequestBody, and here the hash is a path segment rather than a query
     * parameter as in downloadCloudKey.
     */
    @POST("finchat-control/cloudKey/upload/{userId}/{userPwdHash}")
    @NotNull
    io.reactivex.Completable uploadCloudKey(@Path("userId") @NotNull String userId, @Path("userPwdHash") @NotNull String userPwdHash, @Body @NotNull RequestBody requestBody);

    @GET("finchat-control/updateApp/query")
    @NotNull
    Single<VersionResp> updateVersion(@Query("typeList") @NotNull String typeList);

    @POST("finchat-control/userPwdHash/check")
    @NotNull
    io.reactivex.Completable checkPasswordHash(@Body @NotNull UserPassword userPassword);

    /**
     * Emulates a default for updateVersion, where the bit with value 1 in flags replaces typeList
     * with "apk". So flags 1 asks for apk whatever typeList was passed, and a non-null obj is
     * rejected.
     */
    final class CloudKeyApiDefaults {
        public static Single<VersionResp> updateVersion(CloudKeyApi cloudKeyApi, String typeList, int flags, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateVersion");
            }
            if ((flags & 1) != 0) {
                typeList = "apk";
            }
            return cloudKeyApi.updateVersion(typeList);
        }
    }
}
