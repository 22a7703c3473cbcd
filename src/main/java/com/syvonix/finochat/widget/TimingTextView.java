/*
 * A text view that works as a 60-second countdown button: a click disables it, tells the listener
 * the countdown started, then ticks once a second through an Rx interval and enables the view
 * again when the interval completes. The subscription is kept in dispose so onDetachedFromWindow
 * can cancel a running countdown, and both the normal end and that cancellation report
 * onTimingFinished and re-enable the view. The listener is read afresh at each event, so one set
 * or cleared mid-countdown takes effect from the next tick.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.RxExtensionsKt;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimingTextView extends AppCompatTextView {

    public static final Companion Companion = new Companion(null);

    /**
     * Handle of the latest countdown subscription; setDispose replaces it without disposing the
     * previous one.
     */
    @Nullable
    private Disposable dispose;

    @Nullable
    private OnTimingListener onTimingListener;

    @Nullable
    public final Disposable getDispose() {
        return this.dispose;
    }

    public final void setDispose(@Nullable Disposable dispose) {
        this.dispose = dispose;
    }

    @Nullable
    public final OnTimingListener getOnTimingListener() {
        return this.onTimingListener;
    }

    public final void setOnTimingListener(@Nullable OnTimingListener listener) {
        this.onTimingListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running countdown when the view leaves the window, so no tick callbacks run
        // afterwards, and finishes it here so the view is enabled again.
        Disposable disposable = this.dispose;
        // The isDisposed check keeps a subscription already cancelled through this handle from
        // being finished a second time.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            OnTimingListener listener = this.onTimingListener;
            if (listener != null) {
                listener.onTimingFinished();
            }
            this.setEnabled(true);
        }

    }

    // Disables the view and counts down 60 seconds before enabling it again.
    private final void startTiming(boolean fromClick) {
        // A disabled view ignores touch clicks, so tapping cannot start a second countdown while
        // this one runs.
        this.setEnabled(false);
        OnTimingListener listener = this.onTimingListener;
        if (listener != null) {
            listener.onTimingStart(fromClick);
        }

        // Emits the values 1 to 60, the first after one second and each next one a second later,
        // then completes; onTick therefore receives 1, 2, ... 60 and the finish follows the 60th
        // tick.
        Observable<Long> observable = Observable.intervalRange(1L, 60L, 1L, 1L, TimeUnit.SECONDS);
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.intervalRange… 1L, 1, TimeUnit.SECONDS)");
        // doOnComplete runs only on normal completion; a disposed subscription never reaches it,
        // which is why onDetachedFromWindow runs the finish steps itself.
        this.dispose = RxExtensionsKt.observableIoMain(observable).doOnComplete(new Action() {
            @Override
            public final void run() {
                OnTimingListener listener = TimingTextView.this.getOnTimingListener();
                if (listener != null) {
                    listener.onTimingFinished();
                }

                TimingTextView.this.setEnabled(true);
            }
        }).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long it) {
                AppLogger.logger.logError("TimingTextView", "tick " + it);
                OnTimingListener listener = TimingTextView.this.getOnTimingListener();
                if (listener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    listener.onTick(it.longValue());
                }

            }
        });
    }

    public TimingTextView(@NotNull Context context) {
        this(context, null, 0, 6, null);
    }

    public TimingTextView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public TimingTextView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // startTiming is private and called only here, so a click is the only way to start a
        // countdown and onTimingStart always receives true.
        this.setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                TimingTextView.this.startTiming(true);
            }
        }));
    }

    // Fills in the default arguments selected by the mask.
    public TimingTextView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Called in this order: onTimingStart once, onTick once per elapsed second, then
     * onTimingFinished once, either on completion or on detach.
     */
    public interface OnTimingListener {
        void onTimingStart(boolean fromClick);

        void onTick(long tick);

        void onTimingFinished();
    }
}
