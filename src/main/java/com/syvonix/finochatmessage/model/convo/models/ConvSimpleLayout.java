/*
 * Simple layout: shared fields plus nullable params with style, message and timing.
 */
package com.syvonix.finochatmessage.model.convo.models;

import org.jetbrains.annotations.Nullable;

/**
 * 简单布局，支持普通/错误/提示信息三种展示样式
 */
public final class ConvSimpleLayout extends ConvoLayout {
    @Nullable
    public SimpleLayoutParams params;
}
