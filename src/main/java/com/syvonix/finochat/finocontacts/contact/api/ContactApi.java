/*
 * Retrofit service interface for custom tags, friendship deletion, staff search, organization
 * contacts and bot lookup, with each call exposed as an RxJava Observable. Methods typed
 * Response<Void> report only HTTP status and headers, while the others decode the body into model
 * types. Path placeholders are filled from @Path parameters by name, not by position. The nested
 * ContactApiKt offers static wrappers that replace chosen arguments with defaults, selected by a
 * bitmask, before delegating to the interface method. The default for id arguments is the current
 * user's id, taken from the session reached through ServiceLocator.
 */
package com.syvonix.finochat.finocontacts.contact.api;

import com.syvonix.finochat.model.BotInfo;
import com.syvonix.finochat.model.contact.FriendAdding;
import com.syvonix.finochat.model.contact.FriendDeleting;
import com.syvonix.finochat.model.contact.branch.BranchesList;
import com.syvonix.finochat.model.tags.AllTags;
import com.syvonix.finochat.model.tags.BaseTag;
import com.syvonix.finochat.model.tags.FriendTags;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import io.reactivex.Observable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContactApi {

    /**
     * The tag object is sent as the request body, and success is read from the response status
     * alone.
     */
    @POST("tag/cust/edit")
    @NotNull
    Observable<Response<Void>> editCustomTag(@Body @NotNull BaseTag tag);

    @POST("tag/cust/add")
    @NotNull
    Observable<Response<Void>> addCustomTag(@Body @NotNull BaseTag tag);

    /**
     * Both fcid and the tag name go into the URL path, so neither can be null.
     */
    @DELETE("tag/{fcid}/cust/{tag}")
    @NotNull
    Observable<Response<Void>> deleteCustomTag(@Path("fcid") @NotNull String fcid, @Path("tag") @NotNull String tag);

    /**
     * The body is decoded as a plain list of tag strings.
     */
    @GET("tag/{fcid}/cust")
    @NotNull
    Observable<List<String>> getAllCustTags(@Path("fcid") @NotNull String fcid);

    @GET("tag/{fcid}/all")
    @NotNull
    Observable<AllTags> getAllTags(@Path("fcid") @NotNull String fcid);

    /**
     * The parameter order differs from the path order: toFcid comes before fcid, yet each still
     * lands in its own named segment.
     */
    @PUT(value = "tag/cust/{fcid}/tag/{toFcid}")
    @NotNull
    Observable<Response<Void>> setTagsToFriend(@Body @NotNull FriendTags tags, @Path("toFcid") @NotNull String toFcid, @Path("fcid") @NotNull String fcid);

    /**
     * As in setTagsToFriend, the parameters arrive as (toFcid, fcid) and bind to the path by name.
     */
    @GET("tag/cust/{fcid}/tag/{toFcid}")
    @NotNull
    Observable<List<String>> getTagsFromFriend(@Path("toFcid") @NotNull String toFcid, @Path("fcid") @NotNull String fcid);

    @POST("fed/friendship/delete")
    @NotNull
    Observable<Response<Void>> deleteFriend(@Body @NotNull FriendDeleting deleting);

    @GET("fsc/local/search")
    @NotNull
    Observable<List<FriendAdding>> searchStaff(@Query("arg") @NotNull String arg, @Query("contactType") @Nullable String contactType, @Query("contactId") @Nullable String contactId, @Query("myid") @Nullable String myid);

    @GET("fsc/users/{fcid}/contacts/{contactType}")
    @NotNull
    Observable<BranchesList> getFscContactType(@Path("fcid") @NotNull String fcid, @Path("contactType") @NotNull String contactType);

    /**
     * Same path as getFscContactType with an extra id segment, returning the same BranchesList
     * type.
     */
    @GET("fsc/users/{fcid}/contacts/{contactType}/{id}")
    @NotNull
    Observable<BranchesList> getFscContactsDetail(@Path("fcid") @NotNull String fcid, @Path("contactType") @NotNull String contactType, @Path("id") @NotNull String id);

    @GET("uac/bot/getBot/{botId}")
    @NotNull
    Observable<BotInfo> getBot(@Path("botId") @NotNull String botId);

    // Default-argument helpers: each set bit in i replaces that argument with its default
    // (the current user's id, or null).
    final class ContactApiKt {
        /**
         * Bit 4 marks the third argument, fcid, for replacement by the current user's id; tags and
         * toFcid are always used as given. For example, i = 4 ignores the passed fcid, and i = 0
         * uses it.
         */
        public static Observable setTagsToFriend(ContactApi contactApi, FriendTags tags, String toFcid,
                                        String fcid, int i, Object ignore) {
            ISessionManager sessionManager;
            MXSession session;
            // The trailing argument must be null; any other value throws before a request is
            // built.
            if (ignore != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setTagsToFriend");
            } else {
                if ((i & 4) != 0) {
                    ServiceLocator serviceLocator = ServiceLocator.getInstance();
                    sessionManager = serviceLocator.getSessionManager();
                    session = sessionManager.getCurrentSession();

                    fcid = session.getMyUserId();
                }

                // Delegates to the Retrofit proxy, so the request is built only here, after
                // defaults are applied.
                return contactApi.setTagsToFriend(tags, toFcid, fcid);
            }
        }


        /**
         * Bit 1 replaces fcid with the current user's id; with i = 0 the caller's fcid is used.
         */
        public static Observable getAllCustTags(ContactApi contactApi, String fcid, int i, Object ignore) {
            ISessionManager sessionManager;
            MXSession session;
            if (ignore != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllCustTags");
            } else {
                if ((i & 1) != 0) {
                    ServiceLocator serviceLocator = ServiceLocator.getInstance();
                    sessionManager = serviceLocator.getSessionManager();
                    session = sessionManager.getCurrentSession();

                    fcid = session.getMyUserId();
                }

                return contactApi.getAllCustTags(fcid);
            }
        }

        /**
         * Bit 1 replaces organizationType with the current user's id, and that value fills the
         * fcid path segment. organizationTypeName always fills contactType.
         */
        public static Observable getFscContactType(ContactApi contactApi, String organizationType, String organizationTypeName, int i, Object ignore) {
            ISessionManager sessionManager;
            MXSession session;
            if (ignore != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getFscContactType");
            } else {
                if ((i & 1) != 0) {
                    ServiceLocator serviceLocator = ServiceLocator.getInstance();
                    sessionManager = serviceLocator.getSessionManager();
                    session = sessionManager.getCurrentSession();

                    organizationType = session.getMyUserId();
                }

                return contactApi.getFscContactType(organizationType, organizationTypeName);
            }
        }

        /**
         * Bit 1 defaults organizationType, which becomes the fcid segment, to the current user's
         * id; the other two arguments pass through unchanged.
         */
        public static Observable getFscContactsDetail(ContactApi contactApi, String organizationType, String organizationTypeName, String organizationId, int i, Object ignore) {
            ISessionManager sessionManager;
            MXSession session;
            if (ignore != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getFscContactsDetail");
            } else {
                if ((i & 1) != 0) {
                    ServiceLocator serviceLocator = ServiceLocator.getInstance();
                    sessionManager = serviceLocator.getSessionManager();
                    session = sessionManager.getCurrentSession();

                    organizationType = session.getMyUserId();
                }

                return contactApi.getFscContactsDetail(organizationType, organizationTypeName, organizationId);
            }
        }

        /**
         * Bits 2, 4 and 8 default contactType, contactId and myId in turn; arg is never replaced.
         * For example, i = 14 nulls both contact filters, dropping them from the query, and fills
         * myId from the session.
         */
        public static Observable searchStaff(ContactApi contactApi, String arg, String contactType, String contactId, String myId, int i, Object ignore) {
            ISessionManager sessionManager;
            MXSession session;
            if (ignore != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: searchStaff");
            } else {
                if ((i & 2) != 0) {
                    contactType = null;
                }

                if ((i & 4) != 0) {
                    contactId = null;
                }

                if ((i & 8) != 0) {
                    sessionManager = ServiceLocator.getInstance().getSessionManager();
                    session = sessionManager.getCurrentSession();

                    myId = session.getMyUserId();
                }

                return contactApi.searchStaff(arg, contactType, contactId, myId);
            }
        }

        /**
         * Bit 2 replaces fcid, the second argument, with the current user's id; toFcid is always
         * used as given.
         */
        public static Observable getTagsFromFriend(ContactApi contactApi, String toFcid, String fcid, int i, Object ignore) {
            ISessionManager sessionManager;
            MXSession session;
            if (ignore != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getTagsFromFriend");
            } else {
                if ((i & 2) != 0) {
                    sessionManager = ServiceLocator.getInstance().getSessionManager();
                    session = sessionManager.getCurrentSession();

                    fcid = session.getMyUserId();
                }

                return contactApi.getTagsFromFriend(toFcid, fcid);
            }
        }
    }

}
