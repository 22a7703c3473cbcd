package com.syvonix.finochat.sdk;

/**
 * FinoCallBack with empty bodies, so a caller overrides only the results it cares about.
 */
public abstract class SimpleCallBack<T> implements FinoCallBack<T> {

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onProgress(int downProgress, String message) {
    }
}
