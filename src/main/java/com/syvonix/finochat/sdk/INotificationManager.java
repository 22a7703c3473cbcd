package com.syvonix.finochat.sdk;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

/**
 * 事件通知模块
 */
public interface INotificationManager extends IProvider {
    /**
     * Event names are plain strings, so an observer must use exactly these constants to receive
     * them.
     */
    static String EVENT_LOGOUT = "fino.logout";
    static String EVENT_REFRESH_CONTACTS = "fino.refresh.contacts";

    /**
     * args is a read-only-typed map (Map<String, ?>); values must be cast by the observer to the
     * expected type.
     */
    interface Observer {
        void onEvent(String event, Map<String, ?> args);
    }

    /**
     * 新增 Observer 关注特定的事件
     * @param event 事件名称
     * @param observer 事件回调
     */
    public void addObserver(String event, Observer observer);

    /**
     * 是否有关注该事件的 Observer
     */
    public boolean hasObserver(String event);

    /**
     * 移除 Observer
     * @param event 事件名
     * @param observer 回调
     */
    public void removeObserver(String event, Observer observer);

    /**
     * 发起通知
     * @param event 事件名
     * @param args 通知的信息
     */
    void notifyEvent(String event, Map<String, ?> args);

}
