package com.syvonix.finochat.util;

import com.syvonix.finochat.model.CommonRsp;
import com.h.a.LifecycleProvider;
import com.h.a.d.a_2;

import d.Unit;
import d.g.a.Function1;
import d.g.b.Intrinsics;

import io.b.Completable;
import io.b.Observable;
import io.b.Single;
import io.b.a.b.AndroidSchedulers;
import io.b.b.Disposable;
import io.b.d.Action;
import io.b.d.Consumer;
import io.b.d.Function;
import io.b.j.Schedulers;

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
        Intrinsics.b(e, "e");
        HttpException msg = e instanceof HttpException ? (HttpException)e : null;
        if (msg != null) {
            Response response = msg.response();
            if (response != null) {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    CommonRsp commonRsp = null;
                    // Parse failures are ignored on purpose, so a non-JSON error body yields null
                    // rather than a new exception.
                    try {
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
    public static final <T> Single<T> asyncIO(@NotNull Single<T> $receiver) {
        Intrinsics.b($receiver, "$this$asyncIO");
        // Work is subscribed on the IO scheduler and results are observed on the Android main
        // thread, so callbacks may touch views.
        $receiver = $receiver.b(Schedulers.b()).a(AndroidSchedulers.a());
        Intrinsics.a($receiver, "subscribeOn(Schedulers.i…dSchedulers.mainThread())");
        return $receiver;
    }

    /**
     * 在cancel时防止cancel操作关联的异常进入到onError
     */
    @NotNull
    public static final <T> Single<T> bindLifecycleSafely(@NotNull Single<T> $receiver, @NotNull LifecycleProvider<?> provider) {
        Intrinsics.b($receiver, "$this$bindToLifecycleSafely");
        Intrinsics.b(provider, "provider");
        // Order matters: the lifecycle binding must come first so the cancellation error it raises
        // passes through CancelSafeMapper and is swallowed instead of reaching onError.
        return a_2.a($receiver, provider).e((Function)CancelSafeMapper.INSTANCE);
    }

    /**
     * loading 状态
     */
    @NotNull
    public static final <T> Single<T> singleWithLoading(@NotNull Single<T> $receiver, @NotNull Function1<? super Boolean, Unit> loading) {
        Intrinsics.b($receiver, "$this$onLoading");
        Intrinsics.b(loading, "loading");
        // The first callback fires with true on subscribe and the second with false once the
        // Single ends, by success, error or disposal, so the loading flag is reset even if the
        // subscription is cancelled.
        return $receiver.a((Consumer)(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable it) {
                loading.invoke(true);
            }
        })).a((Action)(new Action() {
            public final void run() {
                loading.invoke(false);
            }
        }));
    }

    /**
     * loading 状态
     */
    @NotNull
    public static final Completable completableWithLoading(@NotNull Completable $receiver, @NotNull Function1<? super Boolean, Unit> loading) {
        Intrinsics.b($receiver, "$this$onLoading");
        Intrinsics.b(loading, "loading");
        // Same start and end pairing as the Single variant, applied to a Completable.
        return $receiver.b((Consumer)(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable it) {
                loading.invoke(true);
            }
        })).b((Action)(new Action() {
            public final void run() {
                loading.invoke(false);
            }
        }));
    }

    /**
     * loading 状态
     */
    @NotNull
    public static final <T> Observable<T> observableWithLoading(@NotNull Observable<T> $receiver, @NotNull Function1<? super Boolean, Unit> loading) {
        Intrinsics.b($receiver, "$this$onLoading");
        Intrinsics.b(loading, "loading");
        // doFinally runs once after completion, error or dispose, so the false call follows every
        // true call.
        return $receiver.doOnSubscribe((Consumer)(new Consumer<Disposable>() {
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
    public static final <T> Single<T> singleOnCommonError(@NotNull Single<T> $receiver,
            @NotNull Function1<? super CommonRsp, Unit> commonError) {
        Intrinsics.b($receiver, "$this$onError");
        Intrinsics.b(commonError, "commonError");
        // Side effect only: the error still flows downstream. The callback runs only when the body
        // parses and carries a non-null error field, so plain network failures do not trigger it.
        return $receiver.c((Consumer)(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.a(throwable, "throwable");
                CommonRsp commonRsp = parseCommonRsp(throwable);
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
    public static final Completable completableOnCommonError(@NotNull Completable $receiver,
            @NotNull Function1<? super CommonRsp, Unit> commonError) {
        Intrinsics.b($receiver, "$this$onError");
        Intrinsics.b(commonError, "commonError");
        // Completable counterpart of the common-error hook; the error is not consumed.
        return $receiver.a((Consumer)(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.a(throwable, "throwable");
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
    public static final <T> Single<T> singleOnHttpError(@NotNull Single<T> $receiver, @NotNull Function1<? super HttpException, Unit> error) {
        Intrinsics.b($receiver, "$this$onHttpError");
        Intrinsics.b(error, "error");
        // Only HttpException reaches the callback; other throwables pass on silently, and the
        // error is still delivered to the subscriber.
        return $receiver.c((Consumer)(new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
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
    public static final Completable completableIoMain(@NotNull Completable $receiver) {
        Intrinsics.b($receiver, "$this$asyncIO");
        $receiver = $receiver.b(Schedulers.b()).a(AndroidSchedulers.a());
        Intrinsics.a($receiver,"subscribeOn(Schedulers.i…dSchedulers.mainThread())");
        return $receiver;
    }

    /**
     * io thread -> main thread
     */
    @NotNull
    public static final <T> Observable<T> observableIoMain(@NotNull Observable<T> $receiver) {
        Intrinsics.b($receiver, "$this$asyncIO");
        $receiver = $receiver.subscribeOn(Schedulers.b()).observeOn(AndroidSchedulers.a());
        Intrinsics.a($receiver,"subscribeOn(Schedulers.i…dSchedulers.mainThread())");
        return $receiver;
    }
}
