/*
 * Menu action that offers QR code recognition for an image message. showIfNeeded decodes the
 * bitmap off the main thread, bound to the host fragment's lifecycle. On a non-empty result it
 * stores the text and shows the menu item, and execute then hands that text to QrCodeHandler.
 * Decoding is attempted only for "m.image" messages that have a bitmap, and only when the home
 * more-menu scan option is on.
 */
package com.syvonix.finochatmessage.chat.action;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.syvonix.finochat.modules.base.DisposableFragment;
import com.syvonix.finochat.modules.common.QrCodeHandler;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.R;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class QrCodeAction extends MenuAction {

    /**
     * Supplies the activity for execute and serves as the lifecycle provider that ends the decode
     * subscription.
     */
    private final DisposableFragment host;

    /**
     * May be null; a null bitmap keeps showIfNeeded from decoding.
     */
    private final Bitmap bitmap;

    private final int titleRes = R.id.recognize_qrcode;

    /**
     * Set by the scan in showIfNeeded. Execute runs only once the item is visible, and it becomes visible
     * only after this field is set.
     */
    private String scannedText;


    public QrCodeAction(@NotNull DisposableFragment activity, @NotNull Event event, @Nullable Bitmap bitmap,
                        @NotNull Message message) {
        super(event, message);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(message, "message");
        
        host = activity;
        this.bitmap = bitmap;
    }

    @Override
    public int getMenuItemId() {
        return titleRes;
    }

    @Override
    public void execute() {
        FragmentActivity activity = host.getActivity();
        if (activity == null) {
            // A fragment that is not attached has no activity, and throwNpe then raises a
            // NullPointerException.
            Intrinsics.throwNpe();
        }
        QrCodeHandler.INSTANCE.handleScanResult(activity, null, scannedText,
                                                        null, null, null);
    }

    @Override
    @SuppressLint({"CheckResult"})
    public void showIfNeeded() {
        // Example: an "m.text" message, or an image whose bitmap is null, gives false and nothing
        // is decoded.
        boolean canScan = Intrinsics.areEqual(getMessage().msgtype, "m.image") && bitmap != null;

        FinoChatOption option = ServiceLocator.getInstance().getOptions();
        boolean isScanQrCode = option.homeMoreMenu.isScanQrCode;
        
        if (canScan && isScanQrCode) {
            io.reactivex.Observable qrObservable = io.reactivex.Observable.fromCallable(
                    (Callable)(new Callable<String>() {
                        @NotNull
                        public final String decodeQrText() {
                            String decoded = QRCodeDecoder.syncDecodeQRCode(bitmap);
                            // A null decode result is mapped to the empty string, which the filter
                            // then drops, so no text reaches the subscriber.
                            return (String)(decoded != null ? decoded : "");
                        }

                        @Override
                        public String call() {
                            return decodeQrText();
                        }
                    })
            );
            Intrinsics.checkExpressionValueIsNotNull(qrObservable, "Observable.fromCallable \u2026RCode(bitmap).orEmpty() }");
            
            // Decoding runs on the io scheduler and the result is delivered on the main thread,
            // where the menu item can be changed. Any error goes to ErrorLogConsumer.
            com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(qrObservable, (com.trello.rxlifecycle2.LifecycleProvider) host)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .filter((io.reactivex.functions.Predicate) NonEmptyPredicate.NON_EMPTY)
                    .subscribe((io.reactivex.functions.Consumer) (new io.reactivex.functions.Consumer() {
                      public final void onScanned(String text) {
                          scannedText = text;
                          QrCodeAction.this.getMenuItem().setVisible(true);
                      }

                        @Override
                        public void accept(Object o) {
                            onScanned((String) o);
                        }
                    }), (io.reactivex.functions.Consumer) ErrorLogConsumer.LOGGER);
        }
    }
}
