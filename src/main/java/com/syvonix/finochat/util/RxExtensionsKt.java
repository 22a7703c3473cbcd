/*
 * Helpers that wrap an RxJava 2 Single, Completable or Observable with one concern each: running
 * subscription work on the IO scheduler with results on the Android main thread, tying a Single to
 * a lifecycle, reporting loading state, and routing HTTP failures to callbacks. Each returns a new
 * stream rather than subscribing, so callers chain them. parseCommonRsp is the shared step that
 * turns a Retrofit error body into a CommonRsp for the common-error helpers. The chaining order
 * decides which thread each callback runs on and which errors a later helper still sees.
 */
package com.syvonix.finochat.util;

import com.syvonix.finochat.model.CommonRsp;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.HttpException;
import retrofit2.Response;

public final class RxExtensionsKt {

    /**
     * 解析 CommonRsp
     */
    @Nullable
    public static final CommonRsp parseCommonRsp(@NotNull Throwable e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        // Only Retrofit HTTP failures carry an error body; any other throwable, such as a
        // connection failure, falls through to the null return.
        HttpException msg = e instanceof HttpException ? (HttpException)e : null;
        if (msg != null) {
            Response response = msg.response();
            if (response != null) {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    CommonRsp commonRsp = null;
                    try {
                        // Reads the error body's character stream as JSON through the shared Gson
                        // instance; a malformed or non-JSON body is swallowed and yields null.
                        commonRsp = ChatHelper.getGson().fromJson(errorBody.charStream(), CommonRsp.class);
                    } catch (Exception ignored) {

                    }
                    return commonRsp;
                }
            }
        }
        return (CommonRsp)null;
    }

    /**
     * io thread -> main thread
     */
    @NotNull
    public static final <T> Single<T> asyncIO(@NotNull Single<T> single) {
        Intrinsics.checkParameterIsNotNull(single, "$this$asyncIO");
        // subscribeOn runs the upstream subscription on the IO pool; observeOn then delivers
        // success and error on the main thread, so the subscriber may touch UI.
        single = single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkExpressionValueIsNotNull(single, "subscribeOn(Schedulers.i…dSchedulers.mainThread())");
        return single;
    }

    /**
     * io thread -> main thread
     */
    @NotNull
    public static final <T> Single<T> applySchedulers(@NotNull Single<T> single) {
        // Delegates to asyncIO; the Observable overload below goes to observableIoMain.
        return asyncIO(single);
    }

    /**
     * io thread -> main thread
     */
    @NotNull
    public static final <T> Observable<T> applySchedulers(@NotNull Observable<T> observable) {
        return observableIoMain(observable);
    }

    /**
     * 绑定生命周期
     */
    @NotNull
    public static final <T> Single<T> bindLifecycle(@NotNull Single<T> single, @NotNull LifecycleProvider<?> provider) {
        Intrinsics.checkParameterIsNotNull(single, "$this$bindLifecycle");
        Intrinsics.checkParameterIsNotNull(provider, "provider");
        // RxLifecycle ends the Single when the provider reaches its matching lifecycle event, and
        // a Single reports that as a CancellationException to onError.
        return RxlifecycleKt.bindToLifecycle(single, provider);
    }

    /**
     * 在cancel时防止cancel操作关联的异常进入到onError
     */
    @NotNull
    public static final <T> Single<T> bindLifecycleSafely(@NotNull Single<T> single, @NotNull LifecycleProvider<?> provider) {
        Intrinsics.checkParameterIsNotNull(single, "$this$bindToLifecycleSafely");
        Intrinsics.checkParameterIsNotNull(provider, "provider");
        // onErrorResumeNext must follow the lifecycle binding to catch the CancellationException
        // that binding raises. After cancellation the subscriber gets neither success nor error,
        // so cleanup tied to terminal callbacks does not run, while HTTP and other errors still
        // reach onError.
        return RxlifecycleKt.bindToLifecycle(single, provider).onErrorResumeNext((Function)CancelSafeMapper.INSTANCE);
    }

    /**
     * loading 状态
     */
    @NotNull
    public static final <T> Single<T> singleWithLoading(@NotNull Single<T> single, @NotNull Function1<? super Boolean, Unit> loading) {
        Intrinsics.checkParameterIsNotNull(single, "$this$onLoading");
        Intrinsics.checkParameterIsNotNull(loading, "loading");
        // Reports true when a subscriber arrives and false once after success, error or disposal,
        // so each subscription gives one true/false pair; two overlapping subscriptions give true,
        // true, false, false. The false runs on the thread that delivers the terminal event, so
        // place this after the main-thread switch if loading touches views.
        return single.doOnSubscribe((Consumer)(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable it) {
                loading.invoke(true);
            }
        })).doFinally((Action)(new Action() {
            public final void run() {
                loading.invoke(false);
            }
        }));
    }

    /**
     * loading 状态
     */
    @NotNull
    public static final Completable completableWithLoading(@NotNull Completable completable, @NotNull Function1<? super Boolean, Unit> loading) {
        Intrinsics.checkParameterIsNotNull(completable, "$this$onLoading");
        Intrinsics.checkParameterIsNotNull(loading, "loading");
        // Same true-then-false pairing as singleWithLoading, for a stream that carries no value.
        return completable.doOnSubscribe((Consumer)(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable it) {
                loading.invoke(true);
            }
        })).doFinally((Action)(new Action() {
            public final void run() {
                loading.invoke(false);
            }
        }));
    }

    /**
     * loading 状态
     */
    @NotNull
    public static final <T> Observable<T> observableWithLoading(@NotNull Observable<T> observable, @NotNull Function1<? super Boolean, Unit> loading) {
        Intrinsics.checkParameterIsNotNull(observable, "$this$onLoading");
        Intrinsics.checkParameterIsNotNull(loading, "loading");
        // False arrives only after onComplete, onError or disposal, not after each item, so
        // loading stays true across all emitted items.
        return observable.doOnSubscribe((Consumer)(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable it) {
                loading.invoke(true);
            }
        })).doFinally((Action)(new Action() {
            public final void run() {
                loading.invoke(false);
            }
        }));
    }

    /**
     * 通用错误
     */
    @NotNull
    public static final <T> Single<T> singleOnCommonError(@NotNull Single<T> single,
            @NotNull Function1<? super CommonRsp, Unit> commonError) {
        Intrinsics.checkParameterIsNotNull(single, "$this$onError");
        Intrinsics.checkParameterIsNotNull(commonError, "commonError");
        // doOnError only observes: the error still reaches the downstream onError after this
        // callback.
        return single.doOnError((Consumer)(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.checkExpressionValueIsNotNull(throwable, "throwable");
                CommonRsp commonRsp = parseCommonRsp(throwable);
                // Fires only when the body parses and getError() is non-null; an HTML error page
                // or JSON without that field calls nothing.
                if (commonRsp != null && commonRsp.getError() != null) {
                    commonError.invoke(commonRsp);
                }
            }
        }));
    }

    /**
     * 通用错误
     */
    @NotNull
    public static final Completable completableOnCommonError(@NotNull Completable completable,
            @NotNull Function1<? super CommonRsp, Unit> commonError) {
        Intrinsics.checkParameterIsNotNull(completable, "$this$onError");
        Intrinsics.checkParameterIsNotNull(commonError, "commonError");
        // Completable counterpart of singleOnCommonError, with the same filtering; the error still
        // propagates.
        return completable.doOnError((Consumer)(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.checkExpressionValueIsNotNull(throwable, "throwable");
                CommonRsp commonRsp = parseCommonRsp(throwable);
                if (commonRsp != null && commonRsp.getError() != null) {
                    commonError.invoke(commonRsp);
                }
            }
        }));
    }

    /**
     * HTTP 错误
     */
    @NotNull
    public static final <T> Single<T> singleOnHttpError(@NotNull Single<T> single, @NotNull Function1<? super HttpException, Unit> error) {
        Intrinsics.checkParameterIsNotNull(single, "$this$onHttpError");
        Intrinsics.checkParameterIsNotNull(error, "error");
        return single.doOnError((Consumer)(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                // Only Retrofit HTTP failures (non-2xx responses) reach the callback; timeouts and
                // connection errors skip it but still go on to onError.
                HttpException msg = throwable instanceof HttpException ? (HttpException)throwable : null;
                if (msg != null) {
                    error.invoke(msg);
                }

            }
        }));
    }

    /**
     * io thread -> main thread
     */
    @NotNull
    public static final Completable completableIoMain(@NotNull Completable completable) {
        Intrinsics.checkParameterIsNotNull(completable, "$this$asyncIO");
        // Same IO-to-main switch as asyncIO; completion and error arrive on the main thread.
        completable = completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkExpressionValueIsNotNull(completable,"subscribeOn(Schedulers.i…dSchedulers.mainThread())");
        return completable;
    }

    /**
     * io thread -> main thread
     */
    @NotNull
    public static final <T> Observable<T> observableIoMain(@NotNull Observable<T> observable) {
        Intrinsics.checkParameterIsNotNull(observable, "$this$asyncIO");
        // Every item, not just the terminal event, is delivered on the main thread in its original
        // order.
        observable = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkExpressionValueIsNotNull(observable,"subscribeOn(Schedulers.i…dSchedulers.mainThread())");
        return observable;
    }
}
