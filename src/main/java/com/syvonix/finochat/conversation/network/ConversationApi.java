package com.syvonix.finochat.conversation.network;

import com.syvonix.finochat.model.contact.AcceptInvitation;
import com.syvonix.finochat.model.contact.RejectInvitation;
import com.syvonix.finochat.model.contact.RoomId;

import io.reactivex.Observable;

import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsParams;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsResponse;
import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Backend calls of the conversation lists: the public channel directory and the answers to a
 * friendship invitation, each answering with the room concerned.
 */
public interface ConversationApi {

    @POST("channel/publicRooms")
    @NotNull Observable<PublicRoomsResponse> publicRooms(@Body @NotNull PublicRoomsParams params);

    @POST("fed/friendship/accept")
    @NotNull Observable<RoomId> acceptFriendship(@Body @NotNull AcceptInvitation invitation);

    @POST("fed/friendship/reject")
    @NotNull Observable<RoomId> rejectFriendship(@Body @NotNull RejectInvitation invitation);
}
