/*
 * Base class of hooks that customise room events: which events show, their view types and
 * ViewHolders, parsing, preprocessing, clicks, summaries and notifications. Every hook has a
 * default body that returns null, 0 or false, or does nothing, so a subclass overrides only what
 * it needs. isDisplayableEvent returns a Boolean object, so null is a third answer besides true
 * and false.
 */
package com.syvonix.finochat.sdk;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.google.gson.JsonElement;

import kotlin.jvm.functions.Function1;

import java.util.List;

import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.bingrules.BingRule;
import org.gallarel.androidsdk.rest.model.message.Message;

/**
 * 对 Event 操作句柄，用于执行一系列操作
 * 继承 {@link RoomEventHandler}，并通过 IChatRoomManager#setRoomEventHandler 注册使用
 */
public abstract class RoomEventHandler {
    /**
     * 判断 event 是否在房间中展示
     */
    public Boolean isDisplayableEvent(Event event, RoomState roomState) {return null;}

    /**
     * 通过 event 来获取 event 在 message 列表中的显示类型
     */
    public int getMessageViewType(Event event, RoomState roomState) {return 0;}

    /**
     * 注册房间消息 ViewHolder，对应{@link #getMessageViewType(Event, RoomState)}返回的 ViewType
     */
    public List<RoomMessageViewHolder> onRegisterMessageViewHolder() {return null;}
    /**
     * Turns a raw JSON element into a Message; the default returns null.
     */
    public Message onParseEvent(JsonElement element) {return null;}

    /**
     * 消息预处理
     */
    public Message preProcessMessage(Room room, Message m) { return null; }


    /**
     * 处理消息的点击事件
     * @return 是否已经处理点击
     */
    public boolean onMessageClick(Context context, Event event, Message msg) {return false;}

    /**
     * 处理消息的长按事件
     * @return 是否已经处理长按事件
     */
    public boolean onMessageLongClick(Context context, Menu menu, Room room, Event event, RoomState roomState) {return false;}

    /**
     * 获取用于展示 event 在会话中的 summary
     */
    public CharSequence getTextualDisplay(Context context, Event event, RoomState roomState) { return null;}

    /**
     * 消息推送
     */
    public boolean onMessageNotify(Event event, RoomState roomState, BingRule bingRule) {return false;}
    /**
     * Empty by default; receives the room, the Message and the Event.
     */
    public void onMessageSended(Room room, Message m, Event event) {}
    public void onReceivedEvent(Event event, RoomState roomState) {}

    /**
     * 用于标记房间消息列表的 ViewHolder，以达到显示多样式的效果
     */
    public class RoomMessageViewHolder {
        public int viewType;
        /**
         * Layout resource id stored beside the viewType; the viewHolder function gets a View and
         * builds the RecyclerView.ViewHolder.
         */
        public int layoutRes;

        /**
         * 根据 View 创建 ViewHolder
         */
        public Function1<View, RecyclerView.ViewHolder> viewHolder;

        /**
         * As a non-static inner class, creating one needs an enclosing RoomEventHandler instance.
         * That instance is implicit when the holder is built inside a subclass's
         * onRegisterMessageViewHolder.
         */
        public RoomMessageViewHolder(int viewType, int layoutRes, Function1<View, RecyclerView.ViewHolder> viewHolder) {
            this.viewType = viewType;
            this.layoutRes = layoutRes;
            this.viewHolder = viewHolder;
        }

    }
}
