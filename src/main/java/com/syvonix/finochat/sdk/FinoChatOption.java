/*
 * Holds the SDK's configurable settings: server address and path prefix, certificate pinning data,
 * app credentials, logging, theme, sharing and many feature switches grouped into nested holder
 * classes. Top-level values sit behind getters and setters, while most feature groups are public
 * fields preset with defaults that callers change in place. Most groups are inner classes, so new
 * instances need an enclosing option object, whereas ShareParams and ShareAppletParams are static
 * and can be built alone. Two getters normalise the stored URL and prefix, and setSslCertName in
 * Settings also writes global RestClient fields.
 */
package com.syvonix.finochat.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.syvonix.finochat.sdkcommon.R;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gallarel.androidsdk.RestClient;
import org.gallarel.androidsdk.ssl.Fingerprint;

/**
 * FinoChat配置类
 */
public class FinoChatOption {
    /**
     * APIURL
     */
    private String apiURL = "https://server.example";
    /**
     * Read through getApiPrefix, which appends a trailing slash the first time one is missing.
     */
    private String apiPrefix = "/api/v1";

    /**
     * 公钥指纹列表
     */
    private List<Fingerprint> allowedFingerprints = new ArrayList<>();

    /**
     * 是否启用公钥指纹校验
     */
    private boolean pin = false;

    /**
     * AppKey
     */
    private String appKey = "appKey可通过示例科技官网申请";
    /**
     * Starts with the same placeholder text as appKey until setAppId is called.
     */
    private String appId = "appKey可通过示例科技官网申请";
    /**
     * AppType
     */
    private String appType = "RETAIL";

    /**
     * 是否调试模式
     */
    private boolean isAppDebug = false;

    /**
     * SDKVersion
     */
    private String sdkVersion = "1.0.0";

    /**
     * 日志级别, 默认WARN
     */
    private int logLevel = Log.WARN;
    private String logTagPrefix = "";

    /**
     * Private and reached through its getter and setter. Because Notification is an inner class, a
     * replacement must be created from an option instance, as in option.new Notification().
     */
    private Notification notification = new Notification();
    /**
     * Defaults to a persistent foreground notification with an empty title and the
     * background-running subtitle.
     */
    public class Notification {
        /**
         * 是否常驻通知, 默认true
         */
        public boolean isNotificationEnable = true;
        /**
         * 常驻通知的标题
         */
        public String notificationTitle = "";
        /**
         * 常驻通知的副标题, 默认为“正在后台运行”
         */
        public String notificationSubtitle = "正在后台运行";

        /**
         * 是否为前台service
         */
        public boolean notificationForeground = true;

        /**
         * Has no initializer, so it is zero until a caller sets it.
         */
        public int notificationIcon;
    }

    /**
     * Zero until setThemeId is called.
     */
    private int themeId = 0;

    /**
     * Static, so it can be created without an option instance; the app id and key strings start
     * empty and every share flag starts false.
     */
    public static class ShareParams {
        /**
         * 是否支持微信分享
         */
        public boolean isShareToWeChatEnable;
        public String  wechatAppId = "";
        /**
         * 是否支持QQ分享
         */
        public boolean isShareToQQEnable;
        public String  qqAppId = "";
        /**
         * 是否支持微博分享
         */
        public boolean isShareToWeiBoEnable;
        public String  weiBoAppKey = "";
        /**
         * 小程序原始 id
         */
        public String miniProgramId = "";
        /**
         * Defaults to the bundled default applet avatar drawable.
         */
        public int appletAvatar = R.drawable.fc_default_applet_avatar;

        /**
         * 是否禁止外部分享
         */
        public boolean disableExternalShare;
    }

    private ShareParams shareParams = new ShareParams();

    /**
     * Plain static holder with no defaults: every field is null, zero or false until a caller
     * fills it. IShareWxAppletCallback.params returns one of these.
     */
    public static class ShareAppletParams {
        public String path;
        public String title;
        public String description;
        public int poster;
        public Bitmap icon;
        public String name;
        public String miniProgramId;
        public String type;
        public String shareType;
    }

    /**
     * 设置项
     */
    public class Settings {
        /**
         * 反馈
         */
        public boolean feedback = false;

        /**
         * 是否默认显示工作tab
         */
        public boolean isWorkTab = true;

        // Application Performance Monitoring
        public boolean apm = false;

        /**
         * 切换账号时，session为空打开launcher,而不是打开登录界面
         */
        public boolean nullSessionToLauncher = false;

        public boolean isRegistry=false;

        /**
         * 是否隐藏同步到公共的开关
         */
        public boolean isHideSyncToPublic = true;

        /**
         * 是否隐藏安全网盘
         */
        public boolean isHideSecurityNetDisk = false;

        /**
         * 是否使用sha256的方式加密密码
         */
        public boolean encryptPasswordWithSha256 = false;

        /**
         * 安全墙名称
         */
        public String securityWallName = "";

        /**
         * 是否是SaaS版
         */
        public boolean isSaas = false;

        /**
         * ssl cert name, passed to RestClient when set
         */
        public String sslCertName = null;
        
        public boolean isRecognizeInComingCall = true;
        /**
         * Changes nothing unless context is non-null and the name non-empty. When both hold, the
         * name is stored here and also in RestClient's static fields, so it affects every
         * RestClient user in the process, not only this option. Assigning sslCertName directly
         * skips the RestClient update.
         */
        public void setSslCertName(Context context, String sslCertName) {
            if (context != null && !TextUtils.isEmpty(sslCertName)) {
                this.sslCertName = sslCertName;
                RestClient.sContext = context;
                RestClient.sSslCertName = sslCertName;
            }
        }

        public boolean isCloudSecret = true;
    }

    /**
     * Replaceable through setSettings; since Settings is an inner class, a replacement must also
     * come from an option instance.
     */
    private Settings settings = new Settings();

    /**
     * Public field read and changed in place. Like the other feature groups below, it is created
     * with the option and is only null if a caller assigns null.
     */
    public FinoChatOption.Channel channel = new FinoChatOption.Channel();
    public class Channel {
        public String supportChannelType = "";
        public boolean channelWechatQrCode = false;
        public boolean noneShareChannelWechatQrCode = false;
        public boolean hideShareChannel = false;
    }

    /**
     * Mostly boolean switches; convUiHyperTextLines starts at zero and msgRedactLimit is a long
     * preset to 180_000.
     */
    public FinoChatOption.Chat chat = new FinoChatOption.Chat();
    public class Chat {
        public boolean isSecurityChatDisable = false;
        public boolean isGroupChatEnable = false;
        public boolean isVideoChatGroup = true;
        public boolean isVideoChatPrivate = true;
        public boolean isMultiSelectForward = false;
        public int convUiHyperTextLines = 0;
        public boolean isHideForward = false;
        public boolean isHideFavorite = false;
        public boolean isHideRoomDetail = false;
        public boolean isGroupChatTyping = true;
        public boolean isAudioToText = true;
        public long msgRedactLimit = 180_000;
        public boolean isCCzq = false;
    }

    public FinoChatOption.Conversation conversation = new FinoChatOption.Conversation();
    public class Conversation {
        public boolean isHideInvitedInfo = false;
    }

    public FinoChatOption.Watermark watermark = new FinoChatOption.Watermark();
    public class Watermark {
        public boolean isWatermarkChangeable = false;
        public boolean isWatermarkEnable = true;
        public String companyName = "示例科技";
    }

    public FinoChatOption.Mine mine = new FinoChatOption.Mine();
    public class Mine {
        public boolean isNicknameChangeable = true;
        public boolean showResetPassword = true;
        public boolean showAboutUs = true;
        public boolean scanQrCodeAddFriend = true;
        public boolean deviceManagement = true;
        public boolean updateCheck = false;
    }

    public FinoChatOption.Work work = new FinoChatOption.Work();
    public class Work {
        public String workCircleName = "工作圈";
        public boolean todo = true;
        public boolean task = true;
        public boolean notice = true;
    }

    public FinoChatOption.HomeMoreMenu homeMoreMenu = new FinoChatOption.HomeMoreMenu();
    public class HomeMoreMenu {
        public boolean isScanQrCode = true;
        public boolean isCreateGroupByTag = true;
        /**
         * 首页加号菜单里面的发起群聊入口显示控制
         */
        public boolean isGroupChat = true;

        /**
         * 首页加号菜单里面的添加朋友入口显示控制
         */
        public boolean isAddFriend = true;

        /**
         * 首页加号菜单里面的频道入口显示控制
         */
        public boolean isChannel = true;
    }

    public FinoChatOption.Swan swan = new FinoChatOption.Swan();

    /**
     * Implementations are stored by string key in Swan.shareAppletParams, and each returns a
     * ShareAppletParams from params().
     */
    public interface IShareWxAppletCallback {
        ShareAppletParams params();
    }

    /**
     * The largest group: besides its flags it holds the dispatch mode and consult hint text, the
     * nested TemplateParams labels, and the keyed share callback map, which starts empty.
     */
    public class Swan {
        /**
         * 是否是 SwanCloud用户
         */
        public boolean isSwanCloud = false;

        /**
         * 分配获取 session 的方式, 默认B
         */
        public String dispatchMode = "B";
        /**
         * 咨询提示
         */
        public String consultHint = "正在为你服务";
        public boolean isHideConsultEntrance = false;
        public boolean isCancelAutoKnowledge = false;
        @Deprecated public String positive = "";
        @Deprecated public String negative = "";
        public boolean isSkipGoRoom = false;
        public boolean isHideConsultCard = false;
        public boolean isDisableCustomerCard = false;
        public boolean isDisableConsultant = false;
        public boolean isDisableServiceBotRoomJump = false;
        public boolean isHideSwanWallet = false;
        @Deprecated
        public boolean isAHideRoom = true;
        public boolean notice = true;
        public boolean shareApplet = true;
        public boolean myZone = true;
        public boolean sensitiveWords = false;
        public boolean viewHistory = true;
        public boolean viewManagement = true;
        public boolean activityManagement = true;
        public boolean productManagement = true;
        public boolean visitorList = true;
        public boolean dispatchTrack = true;
        public boolean fissionRadar = true;
        public boolean knowledge = true;
        public boolean contentDispatch = true;
        public boolean signIn = true;

        /**
         * TemplateParams is an inner class of Swan, so new instances need a Swan instance, as in
         * swan.new TemplateParams().
         */
        public FinoChatOption.Swan.TemplateParams templateParams = new FinoChatOption.Swan.TemplateParams();
        public class TemplateParams {
            public String practiceNo = "执业编号";
            public String department = "营业部";
            public String telephone = "营业部电话";
            public boolean duration = true;
        }

        /**
         * 分享小程序参数回调
         */
        public Map<String, IShareWxAppletCallback> shareAppletParams = new HashMap<>();
    }

    public FinoChatOption.FinoWebView finoWebView = new FinoChatOption.FinoWebView();
    public class FinoWebView {
        public boolean isHideWebTitle = false;
        public boolean isWebFullScreen = false;
        public boolean isSkipWebHistory = false;
        public boolean isUrlPreview = true;
    }

    public FinoChatOption.RoomMenu roomMenu = new FinoChatOption.RoomMenu();
    public class RoomMenu {
        public boolean cameraVideo = true;
        public boolean file = true;
        public boolean applet = false;
        public boolean location = true;
        public boolean netDisk = true;
        public boolean leaveMessage = true;
        public boolean portfolio = false;
        public boolean invite = true;
        public boolean productsRecommend = false;
        public boolean quickReply = true;
        public boolean businessCard = true;
        public boolean stock = true;
        public boolean call = true;
    }

    public FinoChatOption.Contact contact = new FinoChatOption.Contact();
    public class Contact {
        public boolean showInvitationInContact = false;
        public boolean showContactRemark = true;
        //删除朋友
        public boolean isDeleteFriendEnable = false;
        //开启自动添加
        public boolean isAutoAddingEnable = true;
    }

    public FinoChatOption.GlobalSearch globalSearch = new FinoChatOption.GlobalSearch();
    public class GlobalSearch {
        public boolean globalSearchContact = true;
        public boolean globalSearchConversation = true;
        public boolean globalSearchMessage = true;
    }

    /**
     * 获取AppKey
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 根据官网申请的AppKey设置到此
     *
     * @param appKey
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isAppDebug() {
        return isAppDebug;
    }

    /**
     * FinoChatClient.init reads this value, and true turns on ARouter logging and debug mode
     * there.
     */
    public void setAppDebug(boolean isTestIns) {
        this.isAppDebug = isTestIns;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Returns the primitive field boxed as an Integer.
     */
    public Integer getLogLevel() {
        return logLevel;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException; the default is Log.WARN.
     */
    public void setLogLevel(Integer logLevel) {
        this.logLevel = logLevel;
    }

    public String getLogTagPrefix() {
        return logTagPrefix;
    }

    public void setLogTagPrefix(String logTagPrefix) {
        this.logTagPrefix = logTagPrefix;
    }

    public String getApiURL() {
        return apiURL;
    }

    public void setApiURL(String apiURL) {
        this.apiURL = apiURL;
    }

    /**
     * API的Url, 处理结尾的 /
     *
     * @return API的Url
     */
    public String getApiURLTrimmed() {
        // Removes only one trailing slash: an apiURL of "x/" gives "x", while "x//" gives "x/". A
        // URL without a trailing slash is returned unchanged, and a null apiURL throws
        // NullPointerException.
        return this.apiURL.endsWith("/") ? StringsKt.substringBeforeLast(apiURL, "/", apiURL) : this.apiURL;
    }

    public int getThemeId() {
        return themeId;
    }

    /**
     * 设置自定义Theme
     *
     * @param themeId
     */
    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }


    /**
     * Null until setThemeMap is called, so callers of getThemeMap must handle null.
     */
    private Map<String, Integer> themeMap;

    /**
     * 提供重新定制皮肤的方式
     *
     * @return
     */
    public Map<String, Integer> getThemeMap() {
        return themeMap;
    }

    public void setThemeMap(Map<String, Integer> themeMap) {
        this.themeMap = themeMap;
    }

    public ShareParams getShareParams() {
        return shareParams;
    }

    public void setShareParams(ShareParams shareParams) {
        this.shareParams = shareParams;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Assigns the argument as given, including null, with no copy.
     */
    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Returns the stored list itself, which starts empty; setAllowedFingerprints replaces it and
     * accepts null.
     */
    public List<Fingerprint> getAllowedFingerprints() {
        return allowedFingerprints;
    }

    public void setAllowedFingerprints(List<Fingerprint> allowedFingerprints) {
        this.allowedFingerprints = allowedFingerprints;
    }

    public boolean isPin() {
        return pin;
    }

    public void setPin(boolean pin) {
        this.pin = pin;
    }

    /**
     * 前缀默认是 /api/v1
     *
     * @return
     */
    public String getApiPrefix() {
        // Appends the slash and stores the result, so the default "/api/v1" comes back as
        // "/api/v1/" and later calls find it already ending in a slash. A null prefix from
        // setApiPrefix throws NullPointerException here.
        if (!apiPrefix.endsWith("/")) {
            apiPrefix = apiPrefix.concat("/");
        }
        return apiPrefix;
    }

    /**
     * Stores the value as given; getApiPrefix adds the trailing slash later.
     */
    public void setApiPrefix(String apiPrefix) {
        this.apiPrefix = apiPrefix;
    }
}
