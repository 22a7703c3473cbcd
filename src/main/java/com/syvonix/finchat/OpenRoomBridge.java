package com.syvonix.finchat;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.syvonix.finochat.util.RxExtensionsKt;
import com.github.a.a.e_2;

import d.g.b.DefaultConstructorMarker;
import d.g.b.Intrinsics;

import io.b.Observable;
import io.b.d.Consumer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Exposes fin_openRoomWithRoomId to the web view. It opens the room only after the room becomes
 * enterable.
 */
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
     * Holds only the latest poll. A second call before the first finishes overwrites this
     * reference, so the earlier poll can no longer be disposed.
     */
    private io.b.b.Disposable disposable;
    private final AppCompatActivity activity;
    private final com.github.a.a.c_2 webView;

    public OpenRoomBridge(@NotNull AppCompatActivity activity, @NotNull com.github.a.a.c_2 webView) {
        Intrinsics.b(activity, "activity");
        Intrinsics.b(webView, "webView");
        this.activity = activity;
        this.webView = webView;
    }

    private final void openRoom(String roomId) {
        // Flag 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing room screen above the
        // stack is reused instead of another being stacked on it.
        com.alibaba.android.arouter.c.a_2.a()
                .a("/finoroom/roomActivity")
                .a("roomId", roomId)
                .a(67108864)
                .a((Context) this.activity);

    }

    public final void registerOpenRoomBridge() {
        this.webView.a("fin_openRoomWithRoomId", new com.github.a.a.a_2() {
            @Override
            public final void a(String params, final e_2 function) {
                Map paramMap;
                // Missing or unparsable params get error code 100 and no polling starts.
                if (params == null || (paramMap = JsonBridgeUtils.parseParams(params)) == null) {
                    JsonBridgeUtils.sendError$default(function, 100, null, 2, null);
                    return;
                }
                Object object = paramMap.get("roomId");
                if (object == null) {
                    // A missing roomId turns into an empty id, and polling still starts for it.
                    object = "";
                }
                final String targetRoomId = ((String) object);
                // Poll every 100 ms until the room can be entered, then open it once
                OpenRoomBridge.this.disposable = RxExtensionsKt.observableIoMain(Observable.interval(100L, TimeUnit.MILLISECONDS).filter(new RoomEnterPredicate(targetRoomId)))
                        .subscribe((Consumer)new Consumer() {
                            public final void onTick(Long tick) {
                                // Disposes before opening so later ticks that pass the filter
                                // cannot open the room a second time.
                                OpenRoomBridge.this.disposable.dispose();
                                OpenRoomBridge.this.openRoom(targetRoomId);
                            }

                            @Override
                            public void accept(Object o) {
                                onTick((Long) o);
                            }
                        }, (Consumer)RoomErrorLogger.INSTANCE);
                // Success is reported right after polling starts, before the room is opened. If
                // the room never becomes enterable, the poll continues and the page is not told.
                JsonBridgeUtils.sendSuccess$default(function, null, 1, null);
                return;
            }
        });
    }

    static {
        Companion = new Companion(null);
    }
}
