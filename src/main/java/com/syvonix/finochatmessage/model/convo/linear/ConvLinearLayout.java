/*
 * Linear layout: shared layout fields plus params giving direction, widgets and border.
 */
package com.syvonix.finochatmessage.model.convo.linear;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;

/**
 * 线性布局数据《linear- 线性布局》
 */
public class ConvLinearLayout extends ConvoLayout {
    public LinearLayoutParams params;
}
