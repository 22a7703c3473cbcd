/*
 * Declares the sharing operations the app exposes as an ARouter provider, plus a result callback
 * type. The operations cover activity results, app, text, image, location, web page, mini program
 * and room sharing. ShareApiDefaults fills in omitted arguments for four of the methods: it resets
 * parameters chosen by a bit mask, then calls the interface method. Companion is an empty
 * singleton reachable through the companion field.
 */
package com.syvonix.finochat.share.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.alibaba.android.arouter.facade.template.IProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ShareApi extends IProvider {
    /**
     * Interface fields are implicitly public static final, so every implementation shares this
     * reference to Companion.INSTANCE.
     */
    ShareApi.Companion companion = ShareApi.Companion.INSTANCE;

    /**
     * data is nullable, so implementations must handle a result without an Intent.
     */
    void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    void shareApp(@NotNull Activity activity);

    void shareText(@NotNull Activity activity, @NotNull String text);

    void shareImageTextToQQ(@NotNull Activity activity, @Nullable String title, @Nullable String summary, @Nullable String imageUrl, @Nullable String targetUrl);

    void shareToQZone(@NotNull Activity activity, @Nullable ArrayList<String> imageUrls, @Nullable String title, @Nullable String summary, @Nullable String targetUrl);

    void shareLocation(@NotNull Context context, double lat, double lon, int type);

    void shareImage(@NotNull Context context, @NotNull Bitmap image, int scene);

    /**
     * The outcome is reported through ShareCallback with an Integer result.
     */
    void shareImageWithCallback(@NotNull Context context, @NotNull Bitmap image, int scene, @NotNull ShareApi.ShareCallback<Integer> callback);

    /**
     * The callback is a Kotlin Function1 that takes a String and returns Unit, so Java callers
     * must return Unit.INSTANCE.
     */
    void shareImageWithUrl(@NotNull Context context, @NotNull Bitmap image, @NotNull Function1<? super String, Unit> callback);

    void shareTextWithType(@NotNull Context context, @NotNull String text, int scene);

    void shareWebPageToWechat(@NotNull Context context, @NotNull String title, @NotNull String summary, @NotNull String picUrl, @NotNull Bitmap image, int scene);

    /**
     * Unlike shareWebPageToWechat, this variant takes app credentials, a path, a mini program type
     * and an hdImageData flag, and reports through a callback.
     */
    void shareWebPageToWechatWithCallback(@NotNull Context context, @NotNull String title, @NotNull String desc, @NotNull String url, @NotNull Bitmap image, @NotNull String appId, @NotNull String appSecret, @NotNull String path, @NotNull String miniProgramType, boolean hdImageData, @NotNull ShareApi.ShareCallback<Object> shareCallback);

    void shareMiniProgram(@NotNull Context context, @NotNull String userId, @NotNull String groupName, @NotNull String groupId, @NotNull String groupType, @NotNull Bitmap groupImage, @NotNull String groupWebUrl);

    void shareRoomToWechat(@NotNull Context context, @NotNull String title, @NotNull String summary, @NotNull String userId, @NotNull String groupType, @NotNull String groupId, @NotNull String groupWebUrl, @NotNull String miniProgramType);

    void shareRoomWithCallback(@NotNull Context context, @NotNull String groupName, @NotNull String groupId, @NotNull List<String> groupImages, @NotNull String userId, @NotNull String groupType, @NotNull String groupWebUrl, @NotNull Bitmap groupImage, @NotNull ShareApi.ShareCallback<Object> shareCallback);

    /**
     * Of all the methods, only this one takes no Context or Activity.
     */
    void shareMessageToWeiBo(@NotNull String text, @NotNull String title, @Nullable String imageUrl, @Nullable Bitmap image, @Nullable List<String> images, @Nullable String imageData);

    // Fills in the default arguments of the methods above for callers that omit them
    public static final class ShareApiDefaults {
        /**
         * Bit 1 << i resets the i-th parameter after api, counting activity as 0; bit 1 (activity)
         * is never reset. Example: mask 6 (2 | 4) makes title and summary null, while imageUrl and
         * targetUrl keep the values passed in. A non-null handler always throws instead of
         * delegating.
         */
        public static void shareImageTextToQQ(ShareApi api, Activity activity, String title, String summary, String imageUrl, String targetUrl, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: shareImageTextToQQ");
            } else {
                if ((mask & 2) != 0) {
                    title = (String)null;
                }

                if ((mask & 4) != 0) {
                    summary = (String)null;
                }

                if ((mask & 8) != 0) {
                    imageUrl = (String)null;
                }

                if ((mask & 16) != 0) {
                    targetUrl = (String)null;
                }

                api.shareImageTextToQQ(activity, title, summary, imageUrl, targetUrl);
            }
        }

        /**
         * Bit 2 clears imageUrls and bits 4, 8 and 16 clear title, summary and targetUrl. For
         * example, mask 16 nulls only targetUrl.
         */
        public static void shareToQZone(ShareApi api, Activity activity, ArrayList imageUrls, String title, String summary, String targetUrl, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: shareToQZone");
            } else {
                if ((mask & 2) != 0) {
                    imageUrls = (ArrayList)null;
                }

                if ((mask & 4) != 0) {
                    title = (String)null;
                }

                if ((mask & 8) != 0) {
                    summary = (String)null;
                }

                if ((mask & 16) != 0) {
                    targetUrl = (String)null;
                }

                api.shareToQZone(activity, imageUrls, title, summary, targetUrl);
            }
        }

        /**
         * Only bit 128 (index 7, miniProgramType) has a default, which is "trial"; every other bit
         * is ignored. For example, mask 129 replaces only the type, and the other seven arguments
         * pass through unchanged.
         */
        public static void shareRoomToWechat(ShareApi api, Context context, String title, String summary, String userId, String groupType, String groupId, String groupWebUrl, String miniProgramType, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: shareRoomToWechat");
            } else {
                String type = miniProgramType;
                if ((mask & 128) != 0) {
                    type = "trial";
                }

                api.shareRoomToWechat(context, title, summary, userId, groupType, groupId, groupWebUrl, type);
            }
        }

        /**
         * Here text and title come first, so bits 1 and 2 select them, and they default to empty
         * strings rather than null. The bits from 4 to 32 null the image arguments in order. For
         * example, mask 3 keeps every image argument as passed.
         */
        public static void shareMessageToWeiBo(ShareApi api, String text, String title, String imageUrl, Bitmap image, List images, String imageData, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: shareMessageToWeiBo");
            } else {
                if ((mask & 1) != 0) {
                    text = "";
                }

                if ((mask & 2) != 0) {
                    title = "";
                }

                if ((mask & 4) != 0) {
                    imageUrl = (String)null;
                }

                if ((mask & 8) != 0) {
                    image = (Bitmap)null;
                }

                if ((mask & 16) != 0) {
                    images = (List)null;
                }

                if ((mask & 32) != 0) {
                    imageData = (String)null;
                }

                api.shareMessageToWeiBo(text, title, imageUrl, image, images, imageData);
            }
        }
    }

    /**
     * The constructor is private and the single instance is created in the static initializer. The
     * class declares no other members.
     */
    public static final class Companion {
        static final Companion INSTANCE;

        static {
            Companion instance = new Companion();
            INSTANCE = instance;
        }

        private Companion() {
        }
    }

    /**
     * onSuccess carries a typed result, while onError carries no error detail.
     */
    public interface ShareCallback<T> {
        void onSuccess(T result);

        /**
         * RemoteException is checked, so code calling onError must catch it or declare it.
         */
        void onError() throws RemoteException;
    }
}
