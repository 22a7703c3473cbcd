/*
 * Declares account-related HTTP endpoints as a Retrofit service: sensitive words, sharing,
 * passwords, registration and SMS checks, friend invitations, URL previews, profiles, contacts, QR
 * codes and file transfers. Each method maps to one request whose relative path is resolved
 * against the base URL of the Retrofit instance that creates the proxy, as AccountApiFactory does.
 * Nothing is sent until the returned Single, Completable or Observable is subscribed. Endpoints
 * typed Response<Void> give the caller the raw status and headers instead of a parsed body.
 * AccountApiDefaults fills in a defaulted profile argument from the current session.
 */
package com.syvonix.finochat.api;

import com.syvonix.finochat.model.SenseIdReq;
import com.syvonix.finochat.model.SenseIdRsp;
import com.syvonix.finochat.model.Share;
import com.syvonix.finochat.model.account.PasswordExistRep;
import com.syvonix.finochat.model.account.PhoneVerify;
import com.syvonix.finochat.model.account.Register;
import com.syvonix.finochat.model.account.ResetPassword;
import com.syvonix.finochat.model.account.RsaPublicKeyRsp;
import com.syvonix.finochat.model.account.UpdatePassword;
import com.syvonix.finochat.model.contact.FscUser;
import com.syvonix.finochat.model.contact.RoomId;
import com.syvonix.finochat.model.contact.SendInvitation;
import com.syvonix.finochat.model.contact.profile.ProfileResp;
import com.syvonix.finochat.model.db.GroupBusiness;
import com.syvonix.finochat.model.db.Stock;
import com.syvonix.finochat.model.qrcode.QRCodeChannelResp;
import com.syvonix.finochat.model.qrcode.QRCodeResp;
import com.syvonix.finochat.model.room.UrlPreviewReq;
import com.syvonix.finochat.model.room.UrlPreviewResp;
import com.syvonix.finochat.model.sensitive.SensitiveWords;
import com.syvonix.finochat.services.ServiceLocator;

import io.reactivex.Single;
import io.reactivex.Observable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccountApi {

    /**
     * Retrofit leaves a null lastVersion out of the query string entirely; groupId is a primitive
     * and is always in the path.
     */
    @GET("swan/sensitive/groups/{groupId}/words")
    @NotNull Single<SensitiveWords> getSensitiveWords(@Path("groupId") int groupId, @Query("lastVersion") @Nullable Long lastVersion);

    @POST("wechat-service/wxa/share")
    @NotNull Single<SenseIdRsp> shareToWechat(@Body @NotNull SenseIdReq senseIdReq);

    /**
     * Completable: the caller learns only success or failure, and any response body is discarded.
     */
    @POST("adviserZone/share")
    @NotNull io.reactivex.Completable shareToAdviserZone(@Body @NotNull Share share);

    // <- 通过PUT方式更新用户密码 ->
    @PUT("fsc/users/{fcid}/password")
    @NotNull
    io.reactivex.Completable updatePassword(@Path("fcid") @NotNull String fcid, @Body @NotNull UpdatePassword updatePassword);

    // <- 通过GET方式获取股票列表 ->
    @GET("knowledge/stockCodeList")
    @NotNull
    Observable<List<Stock>> getStockCodes();

    // <- 通过POST方式获取短信校验结果 ->
    @POST("fdc/register/verification/sms/check")
    @NotNull Observable<Response<Void>> checkSmsVerification(@Body @NotNull PhoneVerify phoneVerify);

    // <- 通过POST方式注册用户 ->
    @POST("fdc/register")
    @NotNull Observable<Response<Void>> registerUser(@Body @NotNull Register reg);

    @POST("fed/friendship/invite")
    @NotNull Observable<RoomId> sendFriendInvitation(@Body @NotNull SendInvitation invitation);

    @POST("knowledge/inputing")
    @NotNull Observable<UrlPreviewResp> previewUrl(@Body @NotNull UrlPreviewReq urlPreviewReq);

    /**
     * The phone number travels in the query string here, while resetPassword and checkPhoneExists
     * put it in a path segment.
     */
    @GET("fdc/register/sms")
    @NotNull
    Observable<Response<Void>> requestSmsCode(@Query("phone") @NotNull String phone);

    @POST("fdc/users/reset-password/{phoneNumber}")
    @NotNull
    Observable<Response<Void>> resetPassword(@Path("phoneNumber") @NotNull String phoneNumber, @Body @NotNull ResetPassword resetPassword);

    /**
     * myid is required in the raw call; AccountApiDefaults.getOrgProfile supplies the session
     * user's id when the caller leaves it out.
     */
    @GET("fsc/users/{fcid}/profiles")
    @NotNull
    Observable<ProfileResp> getOrgProfile(@Path("fcid") @NotNull String fcid, @Query("myid") @NotNull String myId);

    @GET("platform/crypto/public")
    @NotNull Single<RsaPublicKeyRsp> getRsaPublicKey();

    @GET("swan/manager/staff/{staffId}/password/_exist")
    @NotNull Single<PasswordExistRep> checkPasswordExist(@Path("staffId") @NotNull String staffId);

    @GET("fsc/users")
    @NotNull Single<List<FscUser>> getFscUsers();

    /**
     * HEAD returns no body, so the answer is read from the status code of the Response, whose body
     * type is Void.
     */
    @HEAD("fdc/register/user_id/{userId}")
    @NotNull
    Observable<Response<Void>> checkUserIdExists(@Path("userId") @NotNull String userId);

    @HEAD("fdc/register/phone/{phone}")
    @NotNull
    Observable<Response<Void>> checkPhoneExists(@Path("phone") @NotNull String phone);

    // 获取联系人列表
    @GET("platform/users/{fcid}/contacts")
    @NotNull Observable<GroupBusiness> getContacts(@Path("fcid") @NotNull String fcid);

    // 根据二维码链接查询二维码信息
    @GET("qr/code/info")
    @NotNull Single<QRCodeResp> getQrCodeInfo(@Query("code") @NotNull String code);

    // 根据二维码链接查询二维码渠道信息
    @GET("qr/channel/info")
    @NotNull Single<QRCodeChannelResp> getQrChannelInfo(@Query("code") @NotNull String code);

    /**
     * The reply is a plain list of strings parsed from the body for the given netdiskId.
     */
    @GET("platform/transfer")
    @NotNull Single<List<String>> getTransferFiles(@Query("netdiskId") @NotNull String netdiskId);

    /**
     * Emulates a default argument for getOrgProfile, where the bit with value 2 in flags marks
     * myid as not supplied. For example, flags 2 replaces myid with the current session's user id,
     * while flags 0 passes myid through unchanged. All other bits are ignored, and a non-null obj
     * is rejected.
     */
    final class AccountApiDefaults {
        public static Observable<ProfileResp> getOrgProfile(AccountApi accountApi, String fcid, String myid, int flags, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getOrgProfile");
            }
            if ((flags & 2) != 0) {
                MXSession currentSession = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
                if (currentSession == null) {
                    // With no session there is no user id to default to, so the call fails before
                    // any request is built.
                    throw new NullPointerException();
                }
                myid = currentSession.getMyUserId();
            }
            return accountApi.getOrgProfile(fcid, myid);
        }
    }
}
