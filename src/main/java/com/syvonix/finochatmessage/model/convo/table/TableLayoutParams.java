/*
 * Table layout parameters: optional text plus a nullable list of rows, each row a list of widgets.
 */
package com.syvonix.finochatmessage.model.convo.table;

import com.syvonix.finochatmessage.model.convo.widget.BaseWidget;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * params 字段内参数说明
 *
 * text：要展示的文字内容
 * widgets：其余组件
 */
public final class TableLayoutParams {
    @Nullable
    public String text;

    @Nullable
    public ArrayList<ArrayList<BaseWidget>> widgets;
}
