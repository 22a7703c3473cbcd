/*
 * The error consumer for the QR decode chain behind the long-press menu. It logs the throwable,
 * with its stack trace, under the adapter's tag.
 */
package com.syvonix.finochatmessage.chat.adapter;

import org.gallarel.androidsdk.util.Log;

final class SheetErrorLogger<T> implements io.reactivex.functions.Consumer {
    public static final SheetErrorLogger INSTANCE = new SheetErrorLogger();

    public final void logSheetError(Throwable it) {
        Log.e("ImageVideoViewerAdapter", "showSheetMenu:", it);
    }

    @Override
    public void accept(Object o) {
        logSheetError((Throwable) o);
    }
}
