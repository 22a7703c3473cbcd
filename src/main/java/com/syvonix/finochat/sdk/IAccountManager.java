package com.syvonix.finochat.sdk;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.modules.base.BaseActivity;

/**
 * This is an ARouter IProvider, so implementations can also be looked up through ARouter as well
 * as the ServiceLocator. Most operations report their result through FinoCallBack instead of
 * return values, so onSuccess or onError arrives later.
 */
public interface IAccountManager extends IProvider {
    /**
     * Register with username, password, phone, and sms verification code
     * @param activity
     * @param username 用户名
     * @param pwd 密码
     * @param phone 手机号
     * @param smsCode 验证码
     * @param callback 注册结果回调
     */
    void accountRegister(BaseActivity activity, String username, String pwd, String phone, String smsCode, FinoCallBack<Void> callback);

    /**
     * Check whether the username is available
     * @param activity
     * @param username 用户名
     * @param callback 检查结果回调
     */
    void isUsernameAvailable(BaseActivity activity, String username, FinoCallBack<Integer> callback);

    /**
     * Register with phone number, generate and get sms verification code
     * @param activity
     * @param phone 手机号
     * @param callback 获取验证码结果回调
     */
    void getRegisterSms(BaseActivity activity, String phone, FinoCallBack<Void> callback);

    /**
     * How many bytes the cache takes up
     * @param context
     * @param callback 总的字节数
     */
    void getCacheSize(Context context, FinoCallBack<Long> callback);

    /**
     * Reset password with verification code
     * @param phone 手机号
     * @param newPwd 新密码
     * @param smsCode 验证码
     * @param callback 回调
     */
    void resetPassword(String phone, String newPwd, String smsCode, FinoCallBack<Void> callback);

    /**
     * 设置用户昵称
     * @param nickname 昵称
     * @param callback 设置昵称结果回调
     */
    void setDisplayName(String nickname, FinoCallBack<Void> callback);

    /**
     * Clear cache data
     * @param context
     * @param callback 清除结果回调
     */
    void clearCacheSize(Context context, FinoCallBack<Void> callback);

    /**
     * 在线查询密码是否存在
     * @param userId 用户名
     * @param callback 是否存在的回调
     */
    void isPasswordExists(String userId, FinoCallBack<Boolean> callback);

    /**
     * 登录
     *
     * @param userIdentifier login user name or phone number
     * @param password user's password
     * @param callBack call back
     */
    void login(String userIdentifier, String password, FinoCallBack callBack)
            throws IllegalArgumentException;

    /**
     * 登录
     *
     * @param userIdentifier login user name or phone number
     * @param password user's password
     * @param verificationCode user's verification code
     * @param callBack call back
     */
    void login(String userIdentifier, String password, String verificationCode, FinoCallBack callBack)
            throws IllegalArgumentException;

    /**
     * 登录
     *
     * @param userIdentifier login user name or phone number
     * @param password user's password
     * @param verificationCode user's verification code
     * @param encryptionPowder
     * @param callBack call back
     */
    void login(String userIdentifier, String password, String verificationCode, String encryptionPowder, FinoCallBack callBack)
            throws IllegalArgumentException;

    /**
     * 获取登录凭证
     *
     * @param userName login user name or phone number
     * @param password user's password
     * @param callBack callback
     */
    void loginGetCredential(String userName, String password, String phoneNum, String verifyCode, FinoCallBack callBack)
            throws IllegalArgumentException;

    /***
     * 登出
     */
    void logout();

    /**
     * 登出
     *
     * @param callBack call back
     */
    void logout(FinoCallBack callBack);


    /**
     *
     * @param userid
     * @param verifyCode
     * @param phoneNum
     * @param nickName
     * @param callBack
     * @throws IllegalArgumentException
     */
    void loginWithSms(String userid, String verifyCode, String phoneNum, String nickName,
                      FinoCallBack callBack)
            throws IllegalArgumentException;
    /**
     *
     * @param userid
     * @param verifyCode
     * @param phoneNum
     * @param nickName
     * @param encryptionPowder
     * @param callBack
     * @throws IllegalArgumentException
     */
    void loginWithSms(String phone, String verifyCode, String accountName,
                      FinoCallBack callBack)
            throws IllegalArgumentException;



    /**
     * 根据token登录
     *
     * @param token access token
     * @param callBack call back
     */
    void loginWithToken(String token, FinoCallBack callBack)
            throws IllegalArgumentException;

    /**
     * 根据token登录
     *
     * @param token access token
     * @param md5Key key for md5
     * @param callBack call back
     */
    void loginWithToken(String token, String md5Key, FinoCallBack callBack)
            throws IllegalArgumentException;

    /**
     * 匿名登录
     *
     * @param callBack call back
     */
    void loginAnonymous(FinoCallBack callBack);

    /**
     * @param callback 是否验证成功的回调
     */
    void verifyPhoneNumber(BaseActivity activity, String phoneNumber, String verificationCode, FinoCallBack<Void> callback);

    /**
     * 登录用户的id
     * @return login user id
     */
    String loginUserId();

    /**
     * 判断登陆状态
     * @return true表示登陆成功
     */
    boolean isLogin();

    /**
     * @param callback 手机号是否可用的回调
     */
    void isPhoneAvailable(BaseActivity activity, String phone , FinoCallBack<Integer> callback);

    /**
     * 开启关闭消息通知
     */
    void setNotificationEnabled(boolean enabled);

    /**
     * 是否开启通知推送
     */
    boolean isNotificationEnabled();
}
