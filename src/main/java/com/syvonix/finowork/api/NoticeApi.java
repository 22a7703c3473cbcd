/*
 * Retrofit description of the notice endpoints under swan: list, detail, publish, recall, delay,
 * replies and status changes. Each returns a Single or Completable that runs when subscribed. The
 * nested Companion helpers call getNoticeList, getReplies and replyNotice with defaults. A bit in
 * the flag argument marks each omitted parameter, and an omitted fcid is taken from the current
 * session's user id.
 */
package com.syvonix.finowork.api;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finowork.model.CreateNoticeReq;
import com.syvonix.finowork.model.DelayReq;
import com.syvonix.finowork.model.Notice;
import com.syvonix.finowork.model.NoticeDetail;
import com.syvonix.finowork.model.NoticeOrganization;
import com.syvonix.finowork.model.NoticeReply;
import com.syvonix.finowork.model.UnReadNotice;
import com.syvonix.finowork.model.UpdateStatusReq;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NoticeApi {

   /**
    * Returns a Completable, so callers learn only success or failure and no body is read.
    */
   @DELETE("swan/fan/recall/{id}")
   @NotNull
   Completable recallNotice(@Path("id") @NotNull String id);

   @PUT("swan/fan/delay")
   @NotNull
   Completable delayNotice(@Body @NotNull DelayReq req);

   /**
    * The URL puts fcid before topicId, but the Java parameters take topicId first, so pass topicId
    * first.
    */
   @GET("swan/fan/reply/get/{fcid}/{topicId}")
   @NotNull
   Single<List<NoticeReply>> getReplies(@Path("topicId") @NotNull String topicId, @Path("fcid") @NotNull String fcid);

   /**
    * fcid and type become path segments; page and size go in the query string.
    */
   @GET("swan/fan/list/{fcid}/{type}")
   @NotNull
   Single<List<Notice>> getNoticeList(@Path("fcid") @NotNull String fcid, @Path("type") @NotNull String type, @Query("page") int page, @Query("size") int size);

   @POST("swan/fan/publish")
   @NotNull
   Completable publishNotice(@Body @NotNull CreateNoticeReq req);

   /**
    * The reply object is sent as the request body and fcid as a path segment.
    */
   @POST("swan/fan/reply/add/{fcid}")
   @NotNull
   Completable replyNotice(@Body @NotNull NoticeReply reply, @Path("fcid") @NotNull String fcid);

   @GET("swan/fan/info/{id}")
   @NotNull
   Single<NoticeDetail> getNoticeDetail(@Path("id") @NotNull String id);

   /**
    * The id goes in the path and the new status in the body of a POST.
    */
   @POST("swan/fan/status/{id}")
   @NotNull
   Completable updateNoticeStatus(@Path("id") @NotNull String id, @Body @NotNull UpdateStatusReq req);

   @GET("swan/fan/count/unread/{fcid}")
   @NotNull
   Single<UnReadNotice> getUnreadCount(@Path("fcid") @NotNull String fcid);

   /**
    * Takes a department id as the group path segment.
    */
   @GET("swan/manager/group/{id}/sub/permission")
   @NotNull
   Single<List<NoticeOrganization>> getSubPermissions(@Path("id") @NotNull String depId);

   @POST("swan/fan/reply/status/{topicId}")
   @NotNull
   Completable updateReplyStatus(@Path("topicId") @NotNull String topicId, @Body @NotNull UpdateStatusReq req);

   /**
    * Static helpers that supply defaults for three calls. In each, bit n of flag stands for the
    * n-th parameter after api, counting from bit 1, and a non-null o is refused with
    * UnsupportedOperationException.
    */
   final class Companion {
      public static Single getNoticeList(NoticeApi api, String fcid, String type, int page,
                                     int size, int flag, Object o) {
         if(o != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: noticeList");
         } else {
            // Bit 1 means fcid was omitted. It is replaced by the current session's user id, and a
            // missing session throws NullPointerException before any request is built.
            if((flag & 1) != 0) {
               ServiceLocator serviceFactory = ServiceLocator.getInstance();
               Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
               ISessionManager sessionManager = serviceFactory.getSessionManager();
               Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
               MXSession session = sessionManager.getCurrentSession();
               if (session == null) {
                  Intrinsics.throwNpe();
               }

               fcid = session.getMyUserId();
               Intrinsics.checkExpressionValueIsNotNull(fcid, "currentSession!!.myUserId");
            }

            // Bit 8 means size was omitted, and it becomes 30; type and page have no defaults.
            // Example: flag 9 fills both fcid and size, giving getNoticeList(myUserId, type, page,
            // 30).
            if((flag & 8) != 0) {
               size = 30;
            }

            // The returned Single has not run yet; nothing is sent until it is subscribed.
            return api.getNoticeList(fcid, type, page, size);
         }

      }

      /**
       * Calls getReplies with fcid defaulting to the current user's id when bit 2 is set; topicId
       * is always taken as given.
       */
      public static Single getReplies(NoticeApi api, String topicId, String fcid, int flag, Object o) {
         if(o != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getReply");
         } else {
            if((flag & 2) != 0) {
               ServiceLocator serviceFactory = ServiceLocator.getInstance();
               Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
               ISessionManager sessionManager = serviceFactory.getSessionManager();
               Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
               MXSession session = sessionManager.getCurrentSession();
               if (session == null) {
                  Intrinsics.throwNpe();
               }

               fcid = session.getMyUserId();
               Intrinsics.checkExpressionValueIsNotNull(fcid, "currentSession!!.myUserId");
            }

            return api.getReplies(topicId, fcid);
         }
      }

      /**
       * Applies the same defaulting as getReplies to replyNotice's fcid, which is bit 2 after
       * reply.
       */
      public static Completable replyNotice(NoticeApi api, NoticeReply reply, String fcid, int flag, Object o) {
         if(o != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: reply");
         } else {
            if((flag & 2) != 0) {
               ServiceLocator serviceFactory = ServiceLocator.getInstance();
               Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
               ISessionManager sessionManager = serviceFactory.getSessionManager();
               Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
               MXSession session = sessionManager.getCurrentSession();
               if (session == null) {
                  Intrinsics.throwNpe();
               }

               fcid = session.getMyUserId();
               Intrinsics.checkExpressionValueIsNotNull(fcid, "currentSession!!.myUserId");
            }

            return api.replyNotice(reply, fcid);
         }
      }
   }
}
