package com.syvonix.finochatmessage.model.convo.assist;

/**
 * 智慧咨询/操作卡片布局按钮操作参数数据结构
 */
public class AssistItemParams {
    /**
     * Click behaviour for an assist button, one of "command", "reply" or "openurl".
     */
    public String action;     // "command"/"reply"/"openurl"
    public String href; 	   //	可选	string	当type ==openurl时生效，点击按钮后跳转的url地址
    public boolean show_reply;
}
