/*
 * Grid layout: shared layout fields plus nullable params holding its widgets as rows.
 */
package com.syvonix.finochatmessage.model.convo.grid;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;

import org.jetbrains.annotations.Nullable;

/**
 * 网格布局数据《grid- 网格布局》
 */
public final class ConvGridLayout extends ConvoLayout {
    @Nullable
    public ConvGridLayoutParams params;
}
