/*
 * Declares the UI service. It supplies the Fragments for the conversation, discover, work,
 * contacts and mine tabs, plus a web view for a URL. It opens chats and other screens from a
 * Context or Activity, and it handles QR code scanning and its result. Besides IProvider it
 * inherits IBaseUIManager.
 */
package com.syvonix.finochat.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * IM UI 交互抽象模块，提供 IM 相关的 Fragment 和 Activity
 */
public interface IChatUIManager extends IBaseUIManager, IProvider {

    String SCAN_RESULT = "SCAN_RESULT";
    /**
     * SCAN_RESULT is a string key and 1245 is a request code; both are matched by value, so
     * changing either breaks any code that compares against the old value.
     */
    int REQUEST_CODE_SCAN_QR_CODE = 1245;
    /**
     * 消息会话列表
     */
    Fragment conversationFragment();

    /**
     * 发现 Fragment
     */
    Fragment discoverFragment();

    /**
     * 工作 Fragment
     */
    Fragment workFragment();

    /**
     * 好友列表 Fragment
     */
    Fragment contactFragment();

    /**
     * 个人设置 Fragment
     */
    Fragment mineFragment();

    /**
     * 基于 URL 打开一个 WebView Fragment
     */
    Fragment webViewFragment(String url);

    /**
     * 在 session 初始化后打开对应房间的聊天
     */
    void startRoomChatOnSessionInit(Context context, String roomId);
    /**
     * Unlike startRoomChatOnSessionInit, nothing in this signature asks for the session to be
     * ready first.
     */
    void startRoomChat(Context context, String roomId);
    void startAdviserZone(Context context, String fromUserId);

    /**
     * 定位到下一个有未读消息的会话
     */
    void locateToNextChatWithUnreadMessages(Fragment fragment);

    /**
     * 刷新会话列表
     */
    void notifyConversationDataChanged(Fragment fragment);

    /**
     * 处理扫描二维码的结果
     */
    void handleQrCodeScanResult(Context context, int requestCode, int resultCode, Intent data);

    void inflateAppletDrawerView(DrawerLayout drawerLayout, ViewGroup parentView);

    void startPrivateNetDisk(Context context, String userId);


    void addFriend(Activity activity);



    void createGroupChat(Activity activity);

    void createChannel(Activity activity);



    void scanQrCode(Activity activity, boolean finishOnResult);

    void startSearch(Activity activity);

    void createHomeChatPopupWindow(Activity activity, int xOff);
}
