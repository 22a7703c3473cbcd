/*
 * Child layouts of a composite layout, typed as the base layout class; the list itself may be
 * null.
 */
package com.syvonix.finochatmessage.model.convo.composite;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * 组合布局数据参数，包含若干子布局
 */
public final class ConvCompositeLayoutParams {
    @Nullable
    public ArrayList<ConvoLayout> layouts;
}
