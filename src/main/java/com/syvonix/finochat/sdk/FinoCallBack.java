package com.syvonix.finochat.sdk;

/**
 * FinoChat返回调用
 */
public interface FinoCallBack<T> {
    /**
     * 成功回调
     */
    void onSuccess(T t);

    /**
     * 错误回调
     */
    void onError(int code, String message);

    /**
     * 进度回调
     */
    void onProgress(int downProgress, String message);
}
