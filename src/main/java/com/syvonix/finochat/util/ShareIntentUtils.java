/*
 * Builds the share choices offered for an image file. It asks the package manager which activities
 * accept an image send intent, keeps only three fixed activity names, and wraps an explicit intent
 * for each with an icon and a label. The in-app target takes its icon and label from its own
 * package, while the other two use bundled drawables and fixed labels. Targets that are not
 * installed are simply absent, so the result may be empty, and it keeps the order the package
 * manager returned.
 */
package com.syvonix.finochat.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.syvonix.finochat.model.share.ShareIntentWrapper;
import com.syvonix.finochat.sdkcommon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ShareIntentUtils {

    @NotNull
    public static final List<ShareIntentWrapper> getShareIntents(@NotNull final Context context,
                                                                 @NotNull String filePath) {
        File file = new File(filePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileUtils.getFileUri(context, file);
        } else {
            uri = Uri.fromFile(file);
        }

        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        // The generic intent serves only this query; each chosen target gets its own explicit
        // intent below.
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        List<ShareIntentWrapper> intents = new ArrayList<>();
        final List<String> unsupportedApps = CollectionsKt.listOf(new String[]{
                "com.syvonix.finochat.share.ShareToFriendActivity",
                "com.tencent.mm.ui.tools.ShareImgUI",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI"
        });

        // Keep only the listed share targets.
        List<ResolveInfo> matchedInfo = new ArrayList<>();
        for (ResolveInfo info : resolveInfo) {
            if (unsupportedApps.contains(info.activityInfo.name)) {
                matchedInfo.add(info);
            }
        }

        for (ResolveInfo info : matchedInfo) {
            Intent packageIntent = new Intent();
            packageIntent.setAction(Intent.ACTION_SEND);
            packageIntent.putExtra(Intent.EXTRA_STREAM, uri);
            packageIntent.setType("image/*");
            String packageName = info.activityInfo.packageName;
            // Setting the class name makes the intent explicit, so launching it opens that
            // activity directly.
            packageIntent.setClassName(packageName, info.activityInfo.name);

            if (Intrinsics.areEqual(info.activityInfo.name, "com.syvonix.finochat.share.ShareToFriendActivity")) {
                Drawable icon = AppUtils.getAppIcon(context, packageName);
                String packageLabel = AppUtils.getAppLabel(context, packageName);
                intents.add(new ShareIntentWrapper(packageIntent, icon, packageLabel));
            }

            if (Intrinsics.areEqual(info.activityInfo.name, "com.tencent.mm.ui.tools.ShareImgUI")) {
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.fc_sys_ic_wechat);
                intents.add(new ShareIntentWrapper(packageIntent, icon, "微信"));
            }

            if (Intrinsics.areEqual(info.activityInfo.name, "com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.fc_sys_ic_pyq);
                intents.add(new ShareIntentWrapper(packageIntent, icon, "朋友圈"));
            }
        }

        return intents;
    }
}
