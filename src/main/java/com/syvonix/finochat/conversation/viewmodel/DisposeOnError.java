/*
 * Error consumer for a polling subscription that keeps its Disposable in a shared one-slot array:
 * on an error it disposes the subscription stored in the slot, then logs the error's localized
 * message.
 */
package com.syvonix.finochat.conversation.viewmodel;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class DisposeOnError<T>
implements Consumer<Throwable> {
    final Disposable[] disposableRef;

    DisposeOnError(Disposable[] disposableRef) {
        this.disposableRef = disposableRef;
    }

    public final void disposeAndLog(Throwable error) {
        Disposable disposable = this.disposableRef[0];
        if (disposable != null) {
            disposable.dispose();
        }
        Log.e("ConversationsVM", error.getLocalizedMessage());
    }

    @Override
    public void accept(Throwable throwable) {
        this.disposeAndLog(throwable);
    }
}
