/*
 * Entry point for netdisk operations: forwarding, combined forwarding, favoriting, saving and
 * trace reporting, each calling the API from NetdiskApiFactory. favorite and save subscribe on
 * their own and pass results to the small consumer classes for toasts, logging and traces.
 * forwardMulti and combineForward instead return a Single that the caller subscribes to. A trace
 * is sent only after a primary call succeeds, and a failed trace is only logged.
 */
package com.syvonix.finochat.repository.netdisk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.syvonix.finochat.api.NetdiskApiFactory;
import com.syvonix.finochat.model.space.CombineForwardNetdiskReq;
import com.syvonix.finochat.model.space.CombineForwardNetdiskSuccResp;
import com.syvonix.finochat.model.space.FileReq;
import com.syvonix.finochat.model.space.ForwardMultiReq;
import com.syvonix.finochat.model.space.ForwardMultiRsp;
import com.syvonix.finochat.model.space.Operation;
import com.syvonix.finochat.model.space.ReportTraceReq;
import com.syvonix.finochat.model.space.TraceDevice;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.RxExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class NetdiskRepository {

    /**
     * Created eagerly, and the private constructor makes it the only instance. The trace consumers
     * reach reportTrace through it.
     */
    public static final NetdiskRepository instance = new NetdiskRepository();

    private NetdiskRepository() {
    }

    @NotNull
    public static final Single<ForwardMultiRsp> forwardMulti(@NotNull ForwardMultiReq req) {
        Intrinsics.checkParameterIsNotNull(req, "req");
        Single<ForwardMultiRsp> forwardRsp = NetdiskApiFactory.getNetdiskApi().forwardMulti(req);
        // The trace is sent only after the forward succeeds, and only if the request names a
        // source netdisk id. The response's successful target ids become the trace targets.
        forwardRsp = forwardRsp.doOnSuccess(new Consumer() {

            public final void recordForward(@NotNull ForwardMultiRsp forwardRsp) {
                if (req.getSrcNetdiskID() != null) {
                    instance.reportTrace(req.getSrcRoom(), Operation.FORWARD, req.getSrcNetdiskID(), forwardRsp.getSuccessRes());
                }
            }

            @Override
            public void accept(Object o) {
                recordForward((ForwardMultiRsp) o);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(forwardRsp, "baseNetDiskApi.forwardMu\u2026essRes)\n                }");
        return forwardRsp;
    }

    @SuppressLint("CheckResult")
    @NotNull
    public final Single<CombineForwardNetdiskSuccResp> combineForward(@NotNull ArrayList<String> ids) {
        Intrinsics.checkParameterIsNotNull(ids, "ids");
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager manager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(manager, "ServiceFactory.getInstance().sessionManager");
        MXSession session = manager.getCurrentSession();
        // With no current session this throws a NullPointerException, so combineForward must only
        // be called while a session is active.
        if (session == null) {
            Intrinsics.throwNpe();
        }
        String userId = session.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull((Object) userId, "currentSession!!.myUserId");
        final CombineForwardNetdiskReq body = new CombineForwardNetdiskReq(userId, ids);
        return NetdiskApiFactory.getNetdiskApi().combineForward(body);
    }

    @SuppressLint("CheckResult")
    public final void favorite(@NotNull Context context, @NotNull FileReq fileReq) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fileReq, "fileReq");

        // doOnSuccess runs the trace step before the success toast. The Disposable returned by
        // subscribe is dropped, so the request cannot be cancelled once started.
        RxExtensionsKt.asyncIO(NetdiskApiFactory.getNetdiskApi().favoriteFile(fileReq))
                .doOnSuccess(new FavoriteTraceConsumer(fileReq))
                .subscribe(new FavoriteToastConsumer(context), new FavoriteFailureConsumer(context));
    }

    @SuppressLint("CheckResult")
    public final void reportTrace(@Nullable String room, @NotNull Operation operation, @NotNull String netdiskID, @Nullable List<String> targetID) {
        Intrinsics.checkParameterIsNotNull(operation, "operation");
        Intrinsics.checkParameterIsNotNull(netdiskID, "netdiskID");

        // The operation is sent as its enum constant name, so renaming a constant changes the
        // value the server receives.
        final ReportTraceReq req = new ReportTraceReq(room, operation.name(), netdiskID, targetID, new TraceDevice());
        RxExtensionsKt.completableIoMain(NetdiskApiFactory.getNetdiskApi().submitTrace(req))
                .subscribe(NoOpAction.instance, TraceErrorConsumer.instance);
    }

    @SuppressLint("CheckResult")
    public final void save(@NotNull Context context, @NotNull FileReq fileReq) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fileReq, "fileReq");

        // This uses the same favoriteFile endpoint as favorite, but the success result is ignored
        // and only a failure produces a toast.
        RxExtensionsKt.asyncIO(NetdiskApiFactory.getNetdiskApi().favoriteFile(fileReq))
                .doOnSuccess(new SaveTraceConsumer(fileReq))
                .subscribe(NoOpConsumer.instance, new SaveFailureConsumer(context));
    }
}
