/*
 * Translates between the Chinese filter labels shown to users and the internal filter keys, in
 * both directions, through two static HashMaps built once when the class loads.
 */
package com.syvonix.finochat.finosearch.viewmodel;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class SearchFilterMapper {
    public static final SearchFilterMapper INSTANCE = new SearchFilterMapper();
    @NotNull
    private static final HashMap<String, String> cnToKey;
    @NotNull
    private static final HashMap<String, String> keyToCn;

    static {
        // Each of the nine label-to-key pairs must appear in both maps, swapped in the second;
        // adding a filter to one map alone makes lookups work one way only. Unknown input gets
        // null from HashMap.get.
        HashMap<String, String> map = new HashMap<>();
        map.put("全部", "none");
        map.put("消息", "message");
        map.put("通讯录", "contact");
        map.put("知识库", "knowledge_base");
        map.put("小程序", "applet");
        map.put("频道", "channel");
        map.put("网盘", "netdisk");
        map.put("标签", "tags");
        map.put("会话", "chat");
        cnToKey = map;

        HashMap<String, String> reverseMap = new HashMap<>();
        reverseMap.put("none", "全部");
        reverseMap.put("message", "消息");
        reverseMap.put("contact", "通讯录");
        reverseMap.put("knowledge_base", "知识库");
        reverseMap.put("applet", "小程序");
        reverseMap.put("channel", "频道");
        reverseMap.put("netdisk", "网盘");
        reverseMap.put("tags", "标签");
        reverseMap.put("chat", "会话");
        keyToCn = reverseMap;
    }

    private SearchFilterMapper() {}

    /**
     * Returns the shared map itself, so a put by any caller changes it for all.
     */
    @NotNull
    public final HashMap<String, String> getCnToKey() {
        return cnToKey;
    }

    @NotNull
    public final HashMap<String, String> getKeyToCn() {
        return keyToCn;
    }
}
