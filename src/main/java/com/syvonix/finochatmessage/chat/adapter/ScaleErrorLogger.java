/*
 * The error consumer for displayImage's bitmap decode. It logs the throwable's message under the
 * adapter's tag, so a failed decode ends quietly.
 */
package com.syvonix.finochatmessage.chat.adapter;

import org.gallarel.androidsdk.util.Log;

final class ScaleErrorLogger<T> implements io.reactivex.functions.Consumer {
    public static final ScaleErrorLogger INSTANCE = new ScaleErrorLogger();

    public final void logScaleError(Throwable it) {
        Log.e("ImageVideoViewerAdapter", "scaleAndDisplayImage : " + it.getLocalizedMessage());
    }

    @Override
    public void accept(Object o) {
        logScaleError((Throwable) o);
    }
}
