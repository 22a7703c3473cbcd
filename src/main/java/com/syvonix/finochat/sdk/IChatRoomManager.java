/*
 * Declares the chat-room service. It covers a per-room MessageSender and sendMessage for outgoing
 * messages, room summaries, a replaceable RoomEventHandler, and a list of custom home-page
 * conversations with one click listener. CustomSummary is a plain mutable holder for one custom
 * conversation's display data. Its type string is what a CustomSummaryListener reads back to tell
 * clicked entries apart. Extending ARouter's IProvider lets an implementation be obtained as a
 * routed service.
 */
package com.syvonix.finochat.sdk;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.message.MessageSender;

import java.util.List;

import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.message.Message;

/**
 * IM 功能抽象模块
 */
public interface IChatRoomManager extends IProvider {

    /**
     * 自定义首页会话
     */
    public class CustomSummary {
        /**
         * Leaves every field at its Java default: references are null and unreadCount and
         * timestamp are 0, so setters must fill anything the list is meant to show.
         */
        public CustomSummary() {
        }

        /**
         * Copies all eight arguments straight into fields with no checks, so null strings or
         * images and a negative unreadCount are stored as given.
         */
        public CustomSummary(String id, Bitmap avatar, int unreadCount, String type, Drawable markIcon, String title, String message, long timestamp) {
            this.id = id;
            this.avatar = avatar;
            this.unreadCount = unreadCount;
            // type is the value a CustomSummaryListener reads through getType() to branch on which
            // entry was clicked, so give distinct entries distinct types.
            this.type = type;

            this.markIcon = markIcon;
            this.title = title;
            this.message = message;
            this.timestamp = timestamp;
        }

        /**
         * session id
         */
        private String id;

        /**
         * 会话头像
         */
        private Bitmap avatar;

        /**
         * 会话未读数量
         */
        private int unreadCount;

        /**
         * 会话类型，用于 CustomSummaryListener#onClick 中区分
         */
        private String type;

        public Bitmap getAvatar() {
            return avatar;
        }

        public String getId() {
            return id;
        }

        public Drawable getMarkIcon() {
            return markIcon;
        }

        public String getMessage() {
            return message;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setAvatar(Bitmap avatar) {
            this.avatar = avatar;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMarkIcon(Drawable markIcon) {
            this.markIcon = markIcon;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Stores any int, including negatives; no clamping happens here.
         */
        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        /**
         * 会话的标记图标
         */
        private Drawable markIcon;

        /**
         * 显示会话的标题
         */
        private String title;

        /**
         * 会话消息
         */
        private String message;

        /**
         * 会话的时间
         */
        private long timestamp;
    }

    /**
     * 自定义首页会话回调
     * <h3>
     * 用于监听自定义首页会话点击，通过{@link CustomSummary#getType()}可以区分点击的会话
     * </h3>
     */
    public static interface CustomSummaryListener {
        void onClick(CustomSummary summary);
    }

    /**
     * 用于处理远程推送消息
     * @param pushData 推送数据
     */
    void onPushNotification(String pushData);

    /**
     * 获取 room 的消息发送服务
     */
    MessageSender getMessageSendService(Room room);

    /**
     * 获取房间会话摘要信息
     */
    RoomSummaries getRoomSummary();
    /**
     * Takes a Room and a Message directly, unlike getMessageSendService, which hands back a
     * MessageSender for the room.
     */
    void sendMessage(Room room, Message message);

    RoomEventHandler getRoomEventHandler();
    /**
     * The handler's hooks all have no-op defaults, so a subclass that overrides nothing yields
     * null, 0 or false from every query.
     */
    void setRoomEventHandler(RoomEventHandler handler);

    /**
     * 获取自定义首页会话列表
     */
    List<CustomSummary> getCustomSummaries();

    /**
     * 是否将自定义首页会话置顶显示
     */
    boolean isShowCustomConversationsAtTop();

    /**
     * 设置点击自定义首页会话的回调
     */
    void setCustomSummaryListener(CustomSummaryListener listener);
    /**
     * Getter paired with setCustomSummaryListener; the interface does not say what it returns
     * before a listener is set.
     */
    CustomSummaryListener getCustomSummaryListener();

    /**
     * 设置自定义首页会话列表
     * @param summaries 会话列表
     * @param top 是否将自定义会话置顶
     */
    void setCustomSummaries(List<CustomSummary> summaries, boolean top);

    /**
     * 清空自定义首页会话列表
     */
    void clearCustomSummaries();

    /**
     * 创建群
     */
    void createRoom(String avatar, List<String> fileNames, ApiCallback<String> callback);
}
