/*
 * Launches driving directions to a coordinate. It tries a bdapp-scheme intent URI, then an
 * androidamap route URI, then a generic geo: URI, starts the first one an installed app resolves,
 * and shows a toast when none resolves.
 */
package com.syvonix.finochat.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;

public final class MapNavigationKt {
    /**
     * 打开百度地图导航，若未安装则打开高德地图
     */
    public static final void openMap(@NotNull Context context,
                                     final double lat,
                                     final double lon,
                                     @NotNull final String name) {
        try {
            // Encoded once and reused in all three URIs, so spaces, '|' or '&' in the name cannot
            // break the query.
            String encodedName = Uri.encode(name);
            // With lat 31.2 and lon 121.5 the destination reads latlng:31.2,121.5, using Double's
            // default text form.
            String url = "intent://map/direction" +
                    "?destination=latlng:" + lat + "," + lon + "|name:" + encodedName +
                    "&mode=driving&src=SampleApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
            Intent intent = Intent.parseUri(url, 0);
            // resolveActivity returns null when no installed activity handles the intent, which
            // moves on to the next fallback.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent().setData(Uri.parse("androidamap://route" +
                        "?sourceApplication=SampleApp" +
                        "&dlat=" +lat +
                        "&dlon=" + lon +
                        "&dname=" + encodedName +
                        "&dev=0&m=0&t=1&showType=1"));
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat +","+lon+"?q="+encodedName));
            }
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                ToastsKt.toast(context, (CharSequence)"没有地图应用");
            }
        } catch (Throwable throwable) {
            // Intent.parseUri throws the checked URISyntaxException; it and any other failure
            // propagate unchanged.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
