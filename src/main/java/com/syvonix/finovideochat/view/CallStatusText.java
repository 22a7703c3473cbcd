/*
 * Text view that shows the status text CallStatusFormatter builds for the held call. setCall
 * stores a call and shows its status at once. startUpdates starts a main-looper loop that rewrites
 * the text every second and attaches a listener that also refreshes it on state change, error and
 * view creation. stopUpdates ends the loop and detaches the listener from whichever call is held
 * when it runs.
 */
package com.syvonix.finovideochat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.syvonix.finochat.repository.call.CallStatusFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.IMXCall;
import org.gallarel.androidsdk.call.IMXCallListener;
import org.gallarel.androidsdk.util.Log;

public final class CallStatusText extends AppCompatTextView {
    /**
     * Created in the constructor and never reassigned, which is why its uses here skip a null
     * check.
     */
    private Handler handler;
    @Nullable
    private IMXCall call;
    /**
     * One listener object per view, so the add in startUpdates and the remove in stopUpdates pass
     * the same instance.
     */
    private final IMXCallListener callListener;
    public static final CallStatusText.Companion Companion = new CallStatusText.Companion();

    private final String formatStatus(Context context) {
        // Passes the held call, possibly null, straight to the formatter, which builds the text.
        return CallStatusFormatter.getCallStatusText(context, this.call);
    }

    public final void startUpdates() {
        Handler refreshHandler = this.handler;

        // Message 1 is sent only when none is queued, so a second startUpdates does not start a
        // second loop.
        if(!refreshHandler.hasMessages(1)) {
            Log.i("CallStatusText", "mHandler.sendEmptyMessage(MSG_AUTO_REFRESH)");
            refreshHandler = this.handler;

            refreshHandler.sendEmptyMessage(1);
        }

        IMXCall currentCall = this.call;
        if(currentCall != null) {
            currentCall.addListener(callListener);
        }

    }

    public final void setCall(@Nullable IMXCall call) {
        // Only the field and the text change here; a listener attached by startUpdates stays on
        // the previously held call.
        this.call = call;
        Context context = this.getContext();
        this.setText((CharSequence)this.formatStatus(context));
    }

    public final void stopUpdates() {
        Handler refreshHandler = this.handler;

        // Removing the pending tick ends the loop, since each tick is what queues the next one.
        if(refreshHandler.hasMessages(1)) {
            Log.i("CallStatusText", "mHandler.removeMessages(MSG_AUTO_REFRESH)");
            refreshHandler = this.handler;

            refreshHandler.removeMessages(1);
        }

        IMXCall currentCall = this.call;
        if(currentCall != null) {
            currentCall.removeListener(callListener);
        }

    }

    public CallStatusText(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        final Context context_final = context;
        this.handler = (Handler)(new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(@NotNull Message msg) {
                super.handleMessage(msg);
                // Each tick rewrites and invalidates the text, then queues the next tick 1000 ms
                // later, so the loop runs until stopUpdates.
                if(msg.what == 1) {
                    String status = CallStatusText.this.formatStatus(context_final);
                    CallStatusText.this.setText((CharSequence)status);
                    CallStatusText.this.invalidate();
                    Log.i("CallStatusText", "mHandler.sendEmptyMessageDelayed");
                    Handler refreshHandler = CallStatusText.this.handler;
                    refreshHandler.sendEmptyMessageDelayed(1, 1000L);
                }

            }
        });
        //初始化监听器
        this.callListener = (IMXCallListener)(new IMXCallListener() {
            public void onStateDidChange(@NotNull String state) {
                // State changes are posted to the main-looper handler, so this text is set on the
                // main thread. The error and view creation callbacks below set it on the calling
                // thread.
                Handler refreshHandler = CallStatusText.this.handler;
                refreshHandler.post((Runnable)(new Runnable() {
                    public final void run() {
                        CallStatusText.this.setText((CharSequence)CallStatusText.this.formatStatus(context_final));
                    }
                }));
            }

            public void onCallError(@NotNull String error) {
                String status = CallStatusText.this.formatStatus(context_final);
                CallStatusText.this.setText((CharSequence)status);
            }

            public void onCallViewCreated(@NotNull View view) {
                String status = CallStatusText.this.formatStatus(context_final);
                CallStatusText.this.setText((CharSequence)status);
            }

            // The remaining callbacks leave the text unchanged; the one-second loop still
            // refreshes it while updates run.
            public void onReady() {
            }

            public void onCallAnsweredElsewhere() {
            }

            public void onCallEnd(int aReasonId) {
            }

            public void onPreviewSizeChanged(int width, int height) {
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
