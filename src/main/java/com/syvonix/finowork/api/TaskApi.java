package com.syvonix.finowork.api;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finowork.model.HurryReq;
import com.syvonix.finowork.model.PageData;
import com.syvonix.finowork.model.StatusReq;
import com.syvonix.finowork.model.Task;
import com.syvonix.finowork.model.TaskDelayReq;
import com.syvonix.finowork.model.TaskReply;
import com.syvonix.finowork.model.TaskReq;
import com.syvonix.finowork.model.TaskResp;
import com.syvonix.finowork.model.UnreadTask;

import io.reactivex.Completable;
import io.reactivex.Single;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface TaskApi {

   /**
    * A DELETE that puts all three identifiers in the query string and sends no body; commentId is
    * sent as fromCommentId.
    */
   @DELETE("todo-task/task/reply")
   @NotNull
   Completable deleteTaskReply(@Query("fcid") @NotNull String fcid, @Query("taskId") @NotNull String taskId,
           @Query("fromCommentId") @NotNull String commentId);

   /**
    * Results come back wrapped in PageData. The page size is sent as pageSize, and fcid comes
    * last.
    */
   @GET("todo-task/task/list/query")
   @NotNull
   Single<PageData<Task>> getTaskList(@Query("filter") @NotNull String filter, @Query("page") int page,
                                  @Query("pageSize") int pageSize, @Query("fcid") @NotNull String fcid);

   /**
    * Hurry and delay requests carry all their data in the body.
    */
   @POST("todo-task/task/hurry")
   @NotNull
   Completable hurryTask(@Body @NotNull HurryReq req);


   @POST("todo-task/task/delay")
   @NotNull
   Completable delayTask(@Body @NotNull TaskDelayReq req);

   /**
    * id is sent as taskId and flag as getType. Paging here uses pageNo rather than page.
    */
   @GET("todo-task/task/reply/flow")
   @NotNull
   Single<TaskResp> getTaskReplyFlow(@Query("taskId") @NotNull String id, @Query("fcid") @NotNull String fcid,
                                  @Query("getType") @NotNull String flag, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

   /**
    * Reads a single task, scoped to the user by fcid.
    */
   @GET("todo-task/task/query")
   @NotNull
   Single<Task> getTask(@Query("taskId") @NotNull String id, @Query("fcid") @NotNull String fcid);


   /**
    * A status change here uses PUT, while notice status updates use POST.
    */
   @PUT("todo-task/task/status")
   @NotNull
   Completable updateTaskStatus(@Body @NotNull StatusReq req);


   /**
    * The reply object is the whole request body; no fcid parameter is added here.
    */
   @POST("todo-task/task/reply")
   @NotNull
   Completable replyTask(@Body @NotNull TaskReply reply);


   @POST("todo-task/task/publish")
   @NotNull
   Completable publishTask(@Body @NotNull TaskReq req);

   /** How many tasks the user still has to finish. */
   @GET("todo-task/task/count/unread")
   @NotNull
   Single<UnreadTask> getUnreadTaskCount(@Query("fcid") @NotNull String fcid);


   /**
    * Static helpers that supply defaults for four calls. Bit n of flag marks the n-th parameter
    * after api as omitted, counting from bit 1, and a non-null o is refused with
    * UnsupportedOperationException.
    */
   final class Companion {
      public static Single getTaskList(TaskApi api, String filter, int page, int pageSize, String fcid, int flag, Object o) {
         if(o != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: taskList");
         } else {
            // Bit 4 is pageSize, which defaults to 20; filter and page are never defaulted.
            if((flag & 4) != 0) {
               pageSize = 20;
            }

            // Bit 8 is fcid, taken from the current session's user id; with no session a
            // NullPointerException is thrown before any request exists. Example: flag 12 gives
            // getTaskList(filter, page, 20, myUserId).
            if((flag & 8) != 0) {
               ServiceLocator serviceFactory = ServiceLocator.getInstance();
               Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
               ISessionManager sessionManager = serviceFactory.getSessionManager();
               Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
               MXSession session = sessionManager.getCurrentSession();
               if(session == null) {
                  Intrinsics.throwNpe();
               }

               fcid = session.getMyUserId();
               Intrinsics.checkExpressionValueIsNotNull(fcid, "currentSession!!.myUserId");
            }

            return api.getTaskList(filter, page, pageSize, fcid);
         }
      }


      /**
       * Calls getTask with only fcid (bit 2) defaulting to the current user's id.
       */
      public static Single getTask(TaskApi api, String id, String fcid, int flag, Object o) {
         if(o != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: taskDetail");
         } else {
            if((flag & 2) != 0) {
               ServiceLocator serviceFactory = ServiceLocator.getInstance();
               Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
               ISessionManager sessionManager = serviceFactory.getSessionManager();
               Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
               MXSession session = sessionManager.getCurrentSession();
               if(session == null) {
                  Intrinsics.throwNpe();
               }

               fcid = session.getMyUserId();
               Intrinsics.checkExpressionValueIsNotNull(fcid, "currentSession!!.myUserId");
            }

            return api.getTask(id, fcid);
         }
      }

      /**
       * Calls getTaskReplyFlow with up to four defaults. Example: flag 30 sets bits 2, 4, 8 and
       * 16, so the request goes out with the session user's fcid, getType all, pageNo 0 and
       * pageSize 0; id is never defaulted.
       */
      public static Single getTaskReplyFlow(TaskApi api, String id, String fcid, String getType, int pageNo, int pageSize, int flag, Object o) {
         if(o != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getReply");
         } else {
            if((flag & 2) != 0) {
               ServiceLocator serviceFactory = ServiceLocator.getInstance();
               Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
               ISessionManager sessionManager = serviceFactory.getSessionManager();
               Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
               MXSession session = sessionManager.getCurrentSession();
               if(session == null) {
                  Intrinsics.throwNpe();
               }

               fcid = session.getMyUserId();
               Intrinsics.checkExpressionValueIsNotNull(fcid, "currentSession!!.myUserId");
            }

            if((flag & 4) != 0) {
               getType = "all";
            }

            if((flag & 8) != 0) {
               pageNo = 0;
            }

            // A defaulted pageSize here is 0, while getTaskList defaults to 20.
            if((flag & 16) != 0) {
               pageSize = 0;
            }

            return api.getTaskReplyFlow(id, fcid, getType, pageNo, pageSize);
         }
      }


      /**
       * Calls deleteTaskReply with fcid, its first parameter and so bit 1, defaulting to the
       * current user's id; taskId and commentId are passed through.
       */
      public static Completable deleteTaskReply(TaskApi api, String fcid, String taskId, String commentId, int flag, Object o) {
         if(o != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: delete");
         } else {
            // Same session lookup as the other helpers; a missing session throws
            // NullPointerException.
            if((flag & 1) != 0) {
               ServiceLocator serviceFactory = ServiceLocator.getInstance();
               Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
               ISessionManager sessionManager = serviceFactory.getSessionManager();
               Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
               MXSession session = sessionManager.getCurrentSession();
               if(session == null) {
                  Intrinsics.throwNpe();
               }

               fcid = session.getMyUserId();
               Intrinsics.checkExpressionValueIsNotNull(fcid, "currentSession!!.myUserId");
            }

            return api.deleteTaskReply(fcid, taskId, commentId);
         }
      }

   }
}
