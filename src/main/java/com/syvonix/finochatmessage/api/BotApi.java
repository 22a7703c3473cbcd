package com.syvonix.finochatmessage.api;

import com.syvonix.finochatmessage.model.convo.BodyParams;
import com.syvonix.finochatmessage.model.convo.BotInputRsp;
import com.syvonix.finochatmessage.model.convo.CommandRsp;
import com.syvonix.finochatmessage.model.convo.NavigationRsp;

import io.reactivex.Single;
import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Api of bots
 */
public interface BotApi {

    /**
     * Fetch command list of bot
     *
     * @param botId id of the bot
     */
    @GET("fc/bot/getCommand/{botId}")
    @NotNull
    Single<CommandRsp> getCommand(@Path(value = "botId") @NotNull String botId);

    /**
     * Fetch navigation info of bot
     *
     * @param botId id of the bot
     */
    @GET("fc/bot/navigation/{botId}")
    @NotNull
    Single<NavigationRsp> getNavigation(@Path(value = "botId") @NotNull String botId);


    /**
     * Sends bot input for the given fcid; this returns a stream rather than a single result.
     */
    @POST("fc/bot/input/{fcid}")
    @NotNull
    Observable<BotInputRsp> postInput(@Path(value = "fcid") @NotNull String fcid, @Body @NotNull BodyParams body);
}
