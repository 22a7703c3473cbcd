/*
 * Handles errors from the favorite request by showing a toast on the stored context and logging
 * the throwable under the FavoriteOption tag. Only an HttpException with code 406 gets its own
 * message. Every other throwable, including failures that are not HttpException, shows the generic
 * favorite-failed string resource.
 */
package com.syvonix.finochat.repository.netdisk;

import android.content.Context;

import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;

import retrofit2.HttpException;

final class FavoriteFailureConsumer<T> implements Consumer {
    FavoriteFailureConsumer(Context context) {
        this.context = context;
    }

    final Context context;

    public final void showFavoriteFailure(@NotNull Throwable e) {
        HttpException httpException = e instanceof HttpException ? (HttpException) e : null;
        // 406 means the user's storage space is full
        if (httpException != null && httpException.code() == 406) {
            // This message is inline text rather than a resource id, and SaveFailureConsumer
            // carries the same literal, so change both together.
            ToastsKt.toast(this.context, (CharSequence) "您的存储空间已满，请联系管理员或删除部分文件");
        } else {
            ToastsKt.toast(this.context, R.string.favorite_failed);
        }

        AppLogger.LogDelegate logger = AppLogger.logger;
        Intrinsics.checkExpressionValueIsNotNull(e, "e");
        logger.logErrorWithThrowable("FavoriteOption", "", e);
    }

    @Override
    public void accept(Object o) {
        showFavoriteFailure((Throwable) o);
    }
}
