/*
 * Declares the wallet feature as an ARouter provider that other modules can look up and call. It
 * is initialized with a Context, can open the wallet, a transfer screen or a red packet, and has a
 * logout call. The nested DefaultImpls helper lets a caller of viewRedPacket leave out its two
 * trailing nullable arguments by flagging them in a bit mask.
 */
package com.syvonix.finowalletapi;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WalletService extends IProvider {

    /**
     * 初始化钱包
     *
     * @param context
     *            Context
     */
    void initialize(@NotNull Context context);

    /**
     * 退出登录
     * 
     */
    void logout();

    /**
     * 启动钱包
     *
     * @param context
     *            Context
     * @param userId
     *            用户Id
     * @param nick
     *            用户昵称
     * @param avatar
     *            用户头像url
     */
    void openWallet(@NotNull Context context, @NotNull String userId, @NotNull String nick, @NotNull String avatar);

    /**
     * 查看红包
     *
     * @param context
     *            Context
     * @param redPacketId
     *            红包ID
     * @param userId
     *            用户ID
     */
    void viewRedPacket(@NotNull Context context, @NotNull String redPacketId, @NotNull String userId,
            @NotNull String sendImPid, @NotNull String headUrl, @NotNull String transactionId,
            @Nullable String imgUrl, @Nullable Boolean isOriginal);

    /**
     * 转账
     *
     * @param context
     *            Context
     * @param userId
     *            用户id
     * @param nick
     *            用户昵称
     * @param avatar
     *            用户头像url
     */
    void openTransfer(@NotNull Context context, @NotNull String userId, @NotNull String nick, @NotNull String avatar);

    /**
     * 启动钱包
     *
     * @param context
     *            Context
     */
    void startWallet(@NotNull Context context);

    /**
     * Static helper that calls viewRedPacket with defaults. Each bit of i marks one argument,
     * counting from context as bit 1, so imgUrl is bit 64 and isOriginal is bit 128.
     */
    final class DefaultImpls {
        public static void viewRedPacket(WalletService service, Context context, String redId,
                                         String sendId, String sendImPid, String headUrl, String transactionId, String imgUrl, Boolean isOriginal, int i, Object o) {
            // A non-null trailing argument is rejected, so callers pass null there.
            if (o != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: viewRedPacket");
            } else {
                // Example: i = 192 sets both bits, so imgUrl becomes null and isOriginal becomes
                // false; i = 64 keeps the caller's isOriginal.
                if ((i & 64) != 0) {
                    imgUrl = (String) null;
                }

                if ((i & 128) != 0) {
                    isOriginal = false;
                }

                // The first six arguments are forwarded unchanged whatever their bits; only imgUrl
                // and isOriginal can be replaced.
                service.viewRedPacket(context, redId, sendId, sendImPid, headUrl, transactionId, imgUrl, isOriginal);
            }
        }
    }
}
