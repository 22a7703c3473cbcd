/*
 * Assist layout: the shared layout fields plus params holding its button items.
 */
package com.syvonix.finochatmessage.model.convo.assist;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;

/**
 * 智慧咨询/操作卡片布局数据结构
 */
public class AssistLayout extends ConvoLayout {
    public AssistLayoutParams params;
}
