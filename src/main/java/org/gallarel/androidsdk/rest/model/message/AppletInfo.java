/*
 * Gson-mapped description of an applet: ids, title, avatar, thumbnail, description, free-form info
 * kept as a raw JsonElement, and start parameters. Each JSON key matches its Java field name.
 */
package org.gallarel.androidsdk.rest.model.message;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class AppletInfo {
    /* 小程序id */
    @SerializedName("appId")
    public String appId;

    /* 小程序名字 */
    @SerializedName("appTitle")
    public String appTitle;

    /* 小程序的用户id */
    @SerializedName("userId")
    public String userId;

    /* 小程序图标 */
    @SerializedName("appAvatar")
    public String appAvatar;

    /* 小程序缩略图 */
    @SerializedName("appThumbnail")
    public String appThumbnail;

    /* 小程序信息 */
    @SerializedName("appInfo")
    public JsonElement appInfo;

    /* 小程序描述 */
    @SerializedName("appDescription")
    public String appDescription;

    /* 小程序启动时的参数 */
    @SerializedName("appStartParams")
    public AppStartParams appStartParams;

    /**
     * Nested start parameters, read by Gson from the appStartParams object; only pageURL is
     * mapped.
     */
    public static class AppStartParams {
        @SerializedName("pageURL")
        public String pageURL;
    }
}
