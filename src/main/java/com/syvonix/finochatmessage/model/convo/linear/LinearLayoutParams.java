/*
 * Linear layout parameters: a direction flag, the widgets in list order, and a border value.
 */
package com.syvonix.finochatmessage.model.convo.linear;

import com.syvonix.finochatmessage.model.convo.widget.BaseWidget;

import java.util.List;

/**
 * 线性布局数据参数《linear- 线性布局》
 */
public class LinearLayoutParams {
    public boolean horizontal;
    public List<BaseWidget> widgets;

    public int border;
}
