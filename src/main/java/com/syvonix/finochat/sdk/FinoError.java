/*
 * Integer codes for the code argument of FinoCallBack.onError: small values for general and
 * network failures, the 10000 range for invalid input, and 20000 for low storage.
 */
package com.syvonix.finochat.sdk;

/**
 * 错误码
 */
public class FinoError {

    /**
     * Zero marks the absence of an error; the failure codes start at one.
     */
    public static final int FINO_NO_ERROR = 0;
    public static final int GENERAL_ERROR = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int NETWORK_REQUEST_TOO_FREQUENT = 3;
    public static final int NO_HISTORY_TOKEN_FOUND = 4;


    /**
     * AppKey错误
     */
    public static final int INVALID_APP_KEY = 10000;


    /**
     * 登录 用户名不合法
     */
    public static final int INVALID_USER_NAME = 10001;

    /**
     * 登录 密码不合法
     */
    public static final int INVALID_PASSWORD = 10002;

    /**
     * 登录 URL不合法
     */
    public static final int INVALID_URL = 10003;

    /**
     * 传入TOKEN错误
     */
    public static final int INVALID_TOKEN = 10004;

    /**
     * 传入参数非法
     */
    public static final int INVALID_PARAMS = 10005;

    /**
     * 可用内部存储不足，SDK初始化失败。
     */
    public static final int AVAILABLE_INTERNAL_STORAGE_TOO_LOW = 20000;

}
