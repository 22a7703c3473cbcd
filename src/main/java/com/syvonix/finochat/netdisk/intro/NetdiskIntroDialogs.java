/*
 * Shows fixed introduction dialogs for two file-protection features. The first is a
 * confidentiality wall that limits access, forwarding, favoriting, visibility and lifetime of
 * shared files. The second is operation monitoring, which records what other users do with a
 * shared file. Each entry point null-checks its context, passes a multi-line text through
 * SecurityWallHelper.INSTANCE.replaceSecurityWallName, and hands the result to
 * TipDialog.showTipDialog. Nothing is stored between calls, so the methods can be called in any
 * order.
 */
package com.syvonix.finochat.netdisk.intro;

import android.content.Context;

import com.syvonix.finochat.util.SecurityWallHelper;
import com.syvonix.finochat.util.TipDialog;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static methods and no fields, and being final it cannot be subclassed.
 */
public final class NetdiskIntroDialogs {

    public static final void showSecretWallIntro(@NotNull Context context) {
        // Through the Kotlin runtime check, a null context throws before any text is built or any
        // dialog is requested.
        Intrinsics.checkParameterIsNotNull(context, "context");
        // List lines begin with alternating no-break and ordinary spaces to indent them. The name
        // replacement runs on the whole text, so the title and body are handled together.
        TipDialog.showTipDialog(context, SecurityWallHelper.INSTANCE.replaceSecurityWallName("保密墙介绍\n\n"
                + "保密墙的文件保密功能为您提供文件操作控制及流转控制服务。\n"
                + "通过保密墙，用户可以控制其他用户对其发送文件的访问、转发、收藏等操作，还可以设置文件的可见范围、阅读时效、访问密码等。\n\n"
                + "保密墙的主要功能：\n"
                + "\u00a0 \u00a0 \u00a0 \u00a01.开启保密墙：文件被禁止下载，并自动打开操作监控\n"
                + "\u00a0 \u00a0 \u00a0 \u00a02.可见范围：只有选中的用户可查看文件\n"
                + "\u00a0 \u00a0 \u00a0 \u00a03.访问密码：访问该文件需要输入相应密码\n"
                + "\u00a0 \u00a0 \u00a0 \u00a04.禁止收藏：文件被禁止收藏\n"
                + "\u00a0 \u00a0 \u00a0 \u00a05.禁止他人转发：文件被禁止他人转发\n"
                + "\u00a0 \u00a0 \u00a0 \u00a06.文件过期：过期后其他人无法查看该文件\n\n"
                + "使用保密墙的限制：\n"
                + "\u00a0 \u00a0 \u00a0 \u00a01.文件只有上传、收藏到私人空间后，转发时才能开启保密墙\n"
                + "\u00a0 \u00a0 \u00a0 \u00a02.打开保密墙后不可关闭\n"
                + "\u00a0 \u00a0 \u00a0 \u00a03.访问保密墙文件受保密墙权限影响\n\n"
                + "当您收藏设置了保密墙的文件：\n"
                + "\u00a0 \u00a0 \u00a0 \u00a01.文件的所有人仍是文件上传人\n"
                + "\u00a0 \u00a0 \u00a0 \u00a02.如果文件被上传人删除，您将无法打开文件\n"
                + "\u00a0 \u00a0 \u00a0 \u00a03.访问权限会随着上传人的调整而动态变化\n"
                + "\u00a0 \u00a0 \u00a0 \u00a04.保密墙文件无法被同步到共享空间\n"
                + "\u00a0 \u00a0 \u00a0 \u00a05.转发该文件不会影响原有的保密墙设置"));
    }

    public static final void showOperationMonitorIntro(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Unlike the first dialog, the numbered questions sit at the left edge and only their
        // answers are indented. The closing PS line ties monitoring to the wall being opened.
        TipDialog.showTipDialog(context, SecurityWallHelper.INSTANCE.replaceSecurityWallName("操作监控介绍\n\n"
                + "1.什么是操作监控？ \n"
                + "\u00a0 \u00a0 \u00a0 \u00a0操作监控为您的文件提供的可视化操作留痕。 \n\n"
                + "2.操作监控能做什么？ \n"
                + "\u00a0 \u00a0 \u00a0 \u00a0通过该功能，用户在分享文件后，可以看到其他用户对该文件的访问、转发、收藏、下载和截屏的记录。 \n"
                + "\u00a0 \u00a0 \n"
                + "3.操作监控怎么用？ \n"
                + "\u00a0 \u00a0 \u00a0 \u00a0在转发/设为共享文件的过程中，可选择是否开启保密墙。在文件详情页，可查看监控日志及开关监控功能。 \n"
                + "\u00a0 \u00a0 \u00a0 \u00a0PS.打开保密墙，操作监控自动开启。文件一旦打开保密墙，操作监控不可关闭。"));
    }

}
