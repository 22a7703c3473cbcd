/*
 * Table layout: shared layout fields plus nullable params holding text and widget rows.
 */
package com.syvonix.finochatmessage.model.convo.table;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;

import org.jetbrains.annotations.Nullable;

/**
 * 表格布局数据《table- 表格布局》
 */
public final class ConvTableLayout extends ConvoLayout {
    @Nullable
    public TableLayoutParams params;
}
