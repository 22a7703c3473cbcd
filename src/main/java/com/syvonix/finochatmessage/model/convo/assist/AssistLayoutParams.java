/*
 * Assist layout parameters, holding the list of button items the card shows.
 */
package com.syvonix.finochatmessage.model.convo.assist;

import com.syvonix.finochatmessage.model.convo.models.LayoutParams;

import java.util.List;

/**
 * 智慧咨询/操作卡片布局数据参数结构
 */
public class AssistLayoutParams extends LayoutParams {
    public List<AssistItem> items;
}
