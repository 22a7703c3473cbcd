/*
 * Lets a page in a BridgeWebView ask the app to open a chat room by id. registerOpenRoomBridge
 * installs a handler for "fin_openRoomWithRoomId". The handler parses the id and starts an
 * interval poll tested by RoomEnterPredicate. On the first passing tick it stops the poll and
 * routes to the room screen, and errors go to RoomErrorLogger. The page is answered with success
 * as soon as polling starts, not when the room opens.
 */
package com.syvonix.finchat;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.syvonix.finochat.util.RxExtensionsKt;
import com.alibaba.android.arouter.launcher.ARouter;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public final class OpenRoomBridge {

    public static final Companion Companion;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Holds the most recent poll subscription; each new request overwrites it.
     */
    private Disposable disposable;
    private final AppCompatActivity activity;
    private final BridgeWebView webView;

    public OpenRoomBridge(@NotNull AppCompatActivity activity, @NotNull BridgeWebView webView) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(webView, "webView");
        this.activity = activity;
        this.webView = webView;
    }

    private final void openRoom(String roomId) {
        // An existing room screen above the stack is reused instead of another being stacked on it.
        ARouter.getInstance()
                .build("/finoroom/roomActivity")
                .withString("roomId", roomId)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(this.activity);

    }

    public final void registerOpenRoomBridge() {
        this.webView.registerHandler("fin_openRoomWithRoomId", new BridgeHandler() {
            @Override
            public final void handler(String params, final CallBackFunction function) {
                Map paramMap;
                // Missing or unparsable parameters get code 100 with an empty error message, and
                // no poll is started.
                if (params == null || (paramMap = JsonBridgeUtils.parseParams(params)) == null) {
                    JsonBridgeUtils.sendError$default(function, 100, null, 2, null);
                    return;
                }
                Object object = paramMap.get("roomId");
                // An absent roomId becomes the empty string, so polling still starts, with that
                // empty id.
                if (object == null) {
                    object = "";
                }
                final String targetRoomId = ((String) object);
                // Poll every 100 ms until the room can be entered, then open it once
                final Disposable[] poll = new Disposable[1];
                OpenRoomBridge.this.disposable = poll[0] = RxExtensionsKt.observableIoMain(Observable.interval(100L, TimeUnit.MILLISECONDS).filter(new RoomEnterPredicate(targetRoomId)))
                        .subscribe(new Consumer() {
                            public final void onTick(Long tick) {
                                // Disposing before navigating stops further ticks, so the room is
                                // opened once even though the predicate would keep passing.
                                poll[0].dispose();
                                OpenRoomBridge.this.openRoom(targetRoomId);
                            }

                            @Override
                            public void accept(Object o) {
                                onTick((Long) o);
                            }
                        }, RoomErrorLogger.INSTANCE);
                JsonBridgeUtils.sendSuccess$default(function, null, 1, null);
                return;
            }
        });
    }

    static {
        Companion = new Companion(null);
    }
}
