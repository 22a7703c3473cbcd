/*
 * Declares two Retrofit command endpoints: one dispatches a command to a room, and the other lists
 * the commands available in a room.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochatmessage.model.command.DispatchCommandReq;
import com.syvonix.finochatmessage.model.command.DispatchCommandRsp;
import com.syvonix.finochatmessage.model.command.GetCommandRsp;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Api of Command
 */
public interface CommandApi {

    /**
     * Here roomId goes as a query parameter rather than a path segment, alongside the JSON body.
     */
    @POST("appCenter/command/dispatch")
    @NotNull
    Single<DispatchCommandRsp> dispatchCommand(@Query(value = "roomId") @NotNull String roomId, @Body @NotNull DispatchCommandReq body);

    /**
     * When botId is null, Retrofit leaves out the botid query parameter, so the request carries
     * only the room path.
     */
    @GET("appCenter/command/rooms/{roomId}")
    @NotNull
    Single<GetCommandRsp> getRoomCommands(@Path(value = "roomId") @NotNull String roomId, @Nullable @Query(value = "botid") String botId);
}
