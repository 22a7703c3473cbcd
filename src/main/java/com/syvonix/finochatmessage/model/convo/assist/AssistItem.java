/*
 * One assist card button: a type, a title and its action parameters.
 */
package com.syvonix.finochatmessage.model.convo.assist;

/**
 * 智慧咨询/操作卡片布局按钮数据结构
 */
public class AssistItem {
    public String type;
    public String title;
    public AssistItemParams params;
}
