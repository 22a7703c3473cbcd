/*
 * Declares Retrofit endpoints for files kept in the netdisk, each addressed by a netdisk ID or a
 * request body. They cover favoriting, forwarding several items with or without merging,
 * security-wall and public attributes, trace records, and deleting or redacting the timeline
 * entry. Each method returns a Single or Completable that sends its request only when subscribed.
 * NetdiskApiDefaults supplies a default length for getTrace.
 */
package com.syvonix.finochat.api;

import com.syvonix.finochat.model.space.CombineForwardNetdiskReq;
import com.syvonix.finochat.model.space.CombineForwardNetdiskSuccResp;
import com.syvonix.finochat.model.space.FileReq;
import com.syvonix.finochat.model.space.FileRsp;
import com.syvonix.finochat.model.space.ForwardMultiReq;
import com.syvonix.finochat.model.space.ForwardMultiRsp;
import com.syvonix.finochat.model.space.PublicFile;
import com.syvonix.finochat.model.space.ReportTraceReq;
import com.syvonix.finochat.model.space.ReportTraceRes;
import com.syvonix.finochat.model.space.SecurityWallBody;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 文件信息相关接口
 */
public interface NetdiskApi {

    // <- 网盘收藏 ->
    @POST("netdisk/favorite")
    @NotNull Single<FileRsp> favoriteFile(@Body @NotNull FileReq fileReq);

    // <- 网盘多条转发 ->
    @POST("netdisk/multi-forward")
    @NotNull Single<ForwardMultiRsp> forwardMulti(@Body @NotNull ForwardMultiReq forwardMultiReq);

    // <- 网盘多条转发并合并消息 ->
    @NotNull
    @POST("netdisk/multi-forward-res")
    Single<CombineForwardNetdiskSuccResp> combineForward(@Body @NotNull CombineForwardNetdiskReq combineForwardReq);

    @NotNull
    @GET("netdisk/attributes/securityWall/{netdiskID}")
    Single<SecurityWallBody> getSecurityWall(@Path("netdiskID") @NotNull String netdiskID);

    /**
     * page and length are primitive ints, so both are always sent and neither can be omitted.
     */
    @NotNull
    @GET("netdisk/trace/{netdiskID}")
    Single<ReportTraceRes> getTrace(@Path("netdiskID") @NotNull String netdiskID, @Query("page") int page, @Query("length") int length);

    @NotNull
    @POST("netdisk/trace")
    io.reactivex.Completable submitTrace(@Body @NotNull ReportTraceReq reportTraceReq);

    /**
     * Both timeline calls use DELETE on the same base path, and redactTimeline only appends
     * /redact to it.
     */
    @NotNull
    @DELETE("netdisk/timeline/{netdiskID}")
    io.reactivex.Completable deleteTimeline(@Path("netdiskID") @NotNull String netdiskID);

    @NotNull
    @DELETE("netdisk/timeline/{netdiskID}/redact")
    io.reactivex.Completable redactTimeline(@Path("netdiskID") @NotNull String netdiskID);

    @NotNull
    @GET("netdisk/attributes/public/{netdiskID}")
    Single<PublicFile> getPublicFile(@Path("netdiskID") @NotNull String netdiskID);

    /**
     * Emulates a default for getTrace, where the bit with value 4 in flags replaces limit with 20,
     * sent as the length query parameter. For example, getTrace(api, id, 1, 0, 4, null) sends
     * page=1 and length=20, while flags 0 sends the passed limit. A non-null obj is rejected.
     */
    final class NetdiskApiDefaults {
        public static Single<ReportTraceRes> getTrace(NetdiskApi netdiskApi, String netdiskID, int page, int limit, int flags, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getTrace");
            }
            if ((flags & 4) != 0) {
                limit = 20;
                return netdiskApi.getTrace(netdiskID, page, limit);
            }
            return netdiskApi.getTrace(netdiskID, page, limit);
        }
    }
}
