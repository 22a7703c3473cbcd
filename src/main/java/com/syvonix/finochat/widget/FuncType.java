/*
 * Enumerates the kinds of panel function an entry can stand for; each FuncItem carries one, and it
 * takes part in FuncItem equality and hashing.
 */
package com.syvonix.finochat.widget;

public enum FuncType {
    ALBUM,
    CAMERA,
    CAMERA_VIDEO,
    FILE,
    STOCK,
    CALL,
    PLUGIN,
    TEST,
    QUOTE,
    LOCATION,
    VOICE_CALL,
    VIDEO_CALL,
    NET_DISK,
    TRANS_ORDER,
    REQUEST_EVALUATE,
    LEAVE_MSG,
    PORTFOLIO,
    INVITE,
    PRODUCTS_RECOMMEND,
    APPLET,
    TRANSFER,
    RED_PACKET,
    QUICK_REPLY,
    BUSINESS_CARD,
    HOTLINE,
    TODO,
    TASK
}
