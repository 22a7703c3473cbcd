/*
 * Declares Retrofit endpoints for channel rooms: inviting a verify bot, creating, joining
 * privately or publicly, archiving and unarchiving, checking a name and fetching channel info.
 * Paths are resolved against the base URL of the Retrofit instance that creates the interface, and
 * each {roomId} or {name} segment is filled from the annotated parameter. As with Retrofit's
 * RxJava adapters, a request is sent only when the returned Single or Observable is subscribed.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochat.model.qrcode.QRCodeChannelResp;
import com.syvonix.finochatmessage.model.AddVerifyBotReq;
import com.syvonix.finochatmessage.model.CheckChannelRsp;
import com.syvonix.finochatmessage.model.CreateChannelReq;
import com.syvonix.finochatmessage.model.CreateChannelRsp;
import com.syvonix.finochatmessage.model.JoinChannelReq;
import com.syvonix.finochatmessage.model.JoinChannelRsp;

import io.reactivex.Single;
import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Api of App channel
 */
public interface ChannelApi {

    /**
     * A Response of Void gives only the status and headers, with no body parsed.
     */
    @POST("channel/verify/invite")
    @NotNull
    Single<Response<Void>> inviteVerifyBot(@Body @NotNull AddVerifyBotReq body);

    /**
     * The request object is serialized as the JSON body, and the reply is decoded into
     * CreateChannelRsp.
     */
    @POST("channel/createRoom")
    @NotNull
    Single<CreateChannelRsp> createRoom(@Body @NotNull CreateChannelReq body);

    /**
     * Sends a join body to the room's privateJoin path, and decodes the same JoinChannelRsp type
     * that the public join returns.
     */
    @POST("channel/rooms/{roomId}/privateJoin")
    @NotNull
    Single<JoinChannelRsp> joinPrivately(@Path(value = "roomId") @NotNull String roomId,
                                     @Body @NotNull JoinChannelReq body);

    /**
     * POSTs to the same path that unarchiveRoom calls with DELETE, and returns an Observable
     * rather than a Single.
     */
    @POST("channel/rooms/{roomId}/archive")
    @NotNull
    Observable<Response<Void>> archiveRoom(@Path(value = "roomId") @NotNull String roomId);

    /**
     * Unarchive a room.
     *
     * @param roomId id of room
     */
    @DELETE("channel/rooms/{roomId}/archive")
    @NotNull
    Observable<Response<Void>> unarchiveRoom(@Path(value = "roomId") @NotNull String roomId);

    /**
     * Check if the name is available
     *
     * @param name circle name to check
     */
    @GET("channel/checkname/{name}")
    @NotNull
    Single<CheckChannelRsp> checkName(@Path(value = "name") @NotNull String name);

    /**
     * Join a public circle
     *
     * @param roomId circle id
     */
    @POST("channel/rooms/{roomId}/join")
    @NotNull
    Single<JoinChannelRsp> joinRoom(@Path(value = "roomId") @NotNull String roomId);

    /**
     * Fetch info of a circle
     *
     * @param roomId id of room
     */
    @GET("channel/channels/{roomId}")
    @NotNull
    Single<QRCodeChannelResp> getChannelInfo(@Path(value = "roomId") @NotNull String roomId);
}
