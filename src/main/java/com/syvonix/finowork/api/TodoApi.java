package com.syvonix.finowork.api;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finowork.model.DeleteTodoReq;
import com.syvonix.finowork.model.Todo;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface TodoApi {

    // Default-argument helpers: a missing fcid falls back to the current user's id.
    final class DefaultImpls {

        /**
         * fcid is the second argument, so the value 2 in mask marks it as omitted. With mask 2,
         * any fcid passed in is replaced by the session user id; with mask 0, fcid is forwarded as
         * given. memoId is never defaulted.
         */
        public static Single todoDetail$default(TodoApi api, String memoId, String fcid, int mask, Object handler) {
            // Only a null handler is accepted; any other value throws
            // UnsupportedOperationException before a request is built.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: todoDetail");
            }
            if ((mask & 2) != 0) {
                // These checks throw if the locator or its session manager is null, so calling a
                // helper before those services exist fails here rather than inside Retrofit.
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
                ISessionManager iSessionManager = serviceLocator.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(iSessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession mXSession = iSessionManager.getCurrentSession();
                // With no current session, fcid becomes null and the next check throws a
                // NullPointerException instead of building a URL with a null path segment.
                fcid = mXSession != null ? mXSession.getMyUserId() : null;
                if (fcid == null) {
                    Intrinsics.throwNpe();
                }
            }
            return api.todoDetail(memoId, fcid);
        }

        /**
         * Here fcid is the first and only defaultable argument, so the value 1 in mask marks it as
         * omitted; mask 0 keeps the given fcid.
         */
        public static Single todoList$default(TodoApi api, String fcid, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: todoList");
            }
            if ((mask & 1) != 0) {
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
                ISessionManager iSessionManager = serviceLocator.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(iSessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession mXSession = iSessionManager.getCurrentSession();
                fcid = mXSession != null ? mXSession.getMyUserId() : null;
                if (fcid == null) {
                    Intrinsics.throwNpe();
                }
            }
            return api.todoList(fcid);
        }

        /**
         * Same fallback as the detail helper: the value 2 in mask marks fcid as omitted, while req
         * is always passed through unchanged.
         */
        public static Completable deleteTodo$default(TodoApi api, DeleteTodoReq req, String fcid, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deleteTodo");
            }
            if ((mask & 2) != 0) {
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
                ISessionManager iSessionManager = serviceLocator.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(iSessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession mXSession = iSessionManager.getCurrentSession();
                fcid = mXSession != null ? mXSession.getMyUserId() : null;
                if (fcid == null) {
                    Intrinsics.throwNpe();
                }
            }
            return api.deleteTodo(req, fcid);
        }

        public static Completable createTodo$default(TodoApi api, Todo todo, String fcid, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createTodo");
            }
            if ((mask & 2) != 0) {
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
                ISessionManager iSessionManager = serviceLocator.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(iSessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession mXSession = iSessionManager.getCurrentSession();
                fcid = mXSession != null ? mXSession.getMyUserId() : null;
                if (fcid == null) {
                    Intrinsics.throwNpe();
                }
            }
            return api.createTodo(todo, fcid);
        }

        public static Completable updateTodo$default(TodoApi api, Todo todo, String fcid, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateTodo");
            }
            if ((mask & 2) != 0) {
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
                ISessionManager iSessionManager = serviceLocator.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(iSessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession mXSession = iSessionManager.getCurrentSession();
                fcid = mXSession != null ? mXSession.getMyUserId() : null;
                if (fcid == null) {
                    Intrinsics.throwNpe();
                }
            }
            return api.updateTodo(todo, fcid);
        }
    }

    @GET(value="todo-service/{fcid}/all")
    @NotNull
    public Single<List<Todo>> todoList(@Path(value="fcid") @NotNull String fcid);

    @GET(value="todo-service/{fcid}/{memo_id}")
    @NotNull
    public Single<List<Todo>> todoDetail(@Path(value="memo_id") @NotNull String memoId, @Path(value="fcid") @NotNull String fcid);

    @HTTP(method="DELETE", path="todo-service/{fcid}/delete", hasBody=true)
    @NotNull
    public Completable deleteTodo(@Body @NotNull DeleteTodoReq req, @Path(value="fcid") @NotNull String fcid);

    @POST(value="todo-service/{fcid}/add")
    @NotNull
    public Completable createTodo(@Body @NotNull Todo todo, @Path(value="fcid") @NotNull String fcid);

    @PUT(value="todo-service/{fcid}/update")
    @NotNull
    public Completable updateTodo(@Body @NotNull Todo todo, @Path(value="fcid") @NotNull String fcid);
}
