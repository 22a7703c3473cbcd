/*
 * Composite layout: shared layout fields plus nullable params listing nested child layouts, which
 * may themselves be composite.
 */
package com.syvonix.finochatmessage.model.convo.composite;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;

import org.jetbrains.annotations.Nullable;

/**
 * 组合布局数据《composite- 混合布局》
 */
public final class ConvCompositeLayout extends ConvoLayout {
    @Nullable
    public ConvCompositeLayoutParams params;
}
