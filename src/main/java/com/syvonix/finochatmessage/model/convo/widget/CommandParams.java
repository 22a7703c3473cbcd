package com.syvonix.finochatmessage.model.convo.widget;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 按钮的动作类型为 command 即机器人命令，params参数中除 action 外，还有value 字段及 payload 列表。
 *
 * value：点击按钮后 发出的 机器人命令名
 * payload：机器人命令的参数列表
 */
public final class CommandParams extends ButtonParams {
    /**
     * Name of the bot command the button sends.
     */
    @Nullable
    public String value;
    /**
     * Arguments passed with the command, in order.
     */
    @Nullable
    public List<String> payload;
}
