/*
 * Declares Retrofit endpoints for customer and advisor details, room system notices, group
 * invitations and knowledge search. The nested DefaultImpls provides a static form of
 * sendGroupInvitation that can fill a missing appType from the options held by ServiceLocator,
 * then calls the interface method on the instance it is given.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.model.AdvisorSeeCustomerResp;
import com.syvonix.finochatmessage.model.CustomerSeeAdvisorResp;
import com.syvonix.finochatmessage.model.SendRoomSystemNoticeRequest;
import com.syvonix.finochatmessage.model.groupInvitation.GroupInvitationReq;
import com.syvonix.finochatmessage.model.knowledge.KnowledgeWithGroupModels;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Single;
import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CustomerApi {

    /**
     * Both ids are path segments, with bfcid before cfcid; the reply is decoded into
     * AdvisorSeeCustomerResp.
     */
    @GET("cczqCustomer/customer/{bfcid}/cust_info_more/{cfcid}")
    @NotNull
    Single<AdvisorSeeCustomerResp> getCustomerInfo(
            @Path(value = "bfcid") @NotNull String bfcid,
            @Path(value = "cfcid") @NotNull String cfcid
    );

    /**
     * System notice
     */
    @POST("swan/bot/dispatch/alert?")
    @NotNull
    Observable<String> sendSystemNotice(@Body @NotNull SendRoomSystemNoticeRequest body);

    /**
     * appType is the first path segment even though it is the last parameter; Retrofit matches
     * path values by name, not position.
     */
    @POST("platform/{appType}/rooms/{roomId}/add/members")
    @NotNull
    Observable<Response<Void>> sendGroupInvitation(@Path(value = "roomId") @NotNull String roomId, @Body @NotNull GroupInvitationReq body, @Path(value = "appType") @NotNull String appType);

    /**
     * group and key fill the path, while size and page go as query parameters for paging the
     * results.
     */
    @GET(value = "swan/knowledge/search/{group}/{key}")
    @NotNull
    Observable<KnowledgeWithGroupModels> searchKnowledge(@Path(value = "group") @NotNull String group, @Path(value = "key") @NotNull String key, @Query(value = "size") int size, @Query(value = "page") int page);

    /**
     * Takes the same two ids as getCustomerInfo but calls the cust_see_crm path and returns
     * CustomerSeeAdvisorResp.
     */
    @GET("cczqCustomer/customer/{bfcid}/cust_see_crm/{cfcid}")
    @NotNull
    Single<CustomerSeeAdvisorResp> getCustomerCrm(
            @Path(value = "bfcid") @NotNull String bfcid,
            @Path(value = "cfcid") @NotNull String cfcid
    );

    public static final class DefaultImpls {

        /**
         * Throws unless o is null. mask marks which arguments the caller left out.
         */
        public static Observable sendGroupInvitation(CustomerApi customerApi, String roomId, GroupInvitationReq body, String appType, int mask, Object o) {
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendGroupsInvitation");
            }
            // Bit 4 replaces appType with the app type from the ServiceLocator options, and each
            // lookup throws if it returns null. For example, with mask 4 the passed appType is
            // ignored, and with mask 0 it is used as given.
            if ((mask & 4) != 0) {
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceLocator.getInstance()");
                FinoChatOption options = serviceLocator.getOptions();
                Intrinsics.checkExpressionValueIsNotNull(options, "ServiceLocator.getInstance().options");
                appType = options.getAppType();
                Intrinsics.checkExpressionValueIsNotNull(appType, "finoOptions.appType");
            }

            // roomId and body always pass through unchanged.
            return customerApi.sendGroupInvitation(roomId, body, appType);
        }
    }
}
