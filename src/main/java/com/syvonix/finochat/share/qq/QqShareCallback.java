/*
 * Listener handed to each QQ share or Qzone publish call that shows the outcome as a toast on the
 * application context from the service locator: a success message on completion, a failure message
 * on error, and nothing on cancel.
 */
package com.syvonix.finochat.share.qq;

import android.content.Context;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.share.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.Nullable;

public final class QqShareCallback implements IUiListener {

    @Override
    public void onComplete(@Nullable Object o) {
        ISessionManager manager = ServiceLocator.getInstance().getSessionManager();
        Context context = manager.getApplicationContext();
        ToastsKt.toast(context, R.string.fino_share_share_success);
    }

    @Override
    public void onError(@Nullable UiError error) {
        ISessionManager manager = ServiceLocator.getInstance().getSessionManager();
        Context context = manager.getApplicationContext();
        ToastsKt.toast(context, R.string.fino_share_share_failure);
    }

    /**
     * Cancelling shows no toast, so the user gets no feedback on backing out.
     */
    @Override
    public void onCancel() {
    }

}
