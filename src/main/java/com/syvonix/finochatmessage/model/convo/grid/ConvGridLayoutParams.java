/*
 * Grid widgets as a list of rows, each row a list of widgets; the outer list is nullable.
 */
package com.syvonix.finochatmessage.model.convo.grid;

import com.syvonix.finochatmessage.model.convo.widget.BaseWidget;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * 网格布局数据参数，按行排列的组件
 */
public final class ConvGridLayoutParams {
    @Nullable
    public ArrayList<ArrayList<BaseWidget>> widgets;
}
