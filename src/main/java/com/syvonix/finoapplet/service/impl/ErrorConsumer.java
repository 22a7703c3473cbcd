/*
 * Handles errors from openApplet's room polling by disposing the subscription held in the shared
 * ref; the throwable is neither logged nor passed on.
 */
package com.syvonix.finoapplet.service.impl;

import kotlin.jvm.internal.Ref;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

final class ErrorConsumer<T> implements Consumer<Throwable> {
    final Ref.ObjectRef disposableRef;

    ErrorConsumer(Ref.ObjectRef disposableRef) {
        this.disposableRef = disposableRef;
    }

    public final void onLoadError(Throwable it) {
        Disposable disposable = (Disposable) disposableRef.element;
        // Null when the error arrives before subscribe has returned; nothing is disposed then.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void accept(Throwable tick) {
        onLoadError(tick);
    }
}
