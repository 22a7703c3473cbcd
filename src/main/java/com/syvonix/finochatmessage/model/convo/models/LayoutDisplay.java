/*
 * Display settings of a layout: a type string, with five mode names given as constants, and a
 * params object whose class declares no fields.
 */
package com.syvonix.finochatmessage.model.convo.models;

public class LayoutDisplay {
    public static final String TYPE_FIXED = "fixed";
    public static final String TYPE_INPLACE = "inplace";
    @SuppressWarnings("unused")
    public static final String TYPE_POPUP = "popup";
    @SuppressWarnings("unused")
    public static final String TYPE_NOTICE = "notice";

    @SuppressWarnings("unused")
    public static final String TYPE_REPLACE = "replace";

    public String type;
    public DisplayParams params;
}
