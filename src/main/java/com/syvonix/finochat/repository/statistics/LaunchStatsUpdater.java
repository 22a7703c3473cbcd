/*
 * Callback for the launch_count row that folds one launch duration in seconds into a stored count,
 * running mean, maximum and minimum, reading any missing param as zero.
 */
package com.syvonix.finochat.repository.statistics;

import com.syvonix.finochat.model.db.StatisticsEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class LaunchStatsUpdater extends Lambda implements Function1 {
    final double elapsedSeconds;

    LaunchStatsUpdater(double elapsedSeconds) {
        super(1);
        this.elapsedSeconds = elapsedSeconds;
    }

    public final void update(@NotNull StatisticsEvent event) {
        Number launchCountValue = (Number) event.getParams().get("launch_count");
        int launchCount = launchCountValue != null ? launchCountValue.intValue() : 0;
        Number launchTimeMeanValue = (Number) event.getParams().get("launch_time_mean");
        double launchTimeMean = launchTimeMeanValue != null ? launchTimeMeanValue.doubleValue() : 0.0;
        Number launchTimeMaxValue = (Number) event.getParams().get("launch_time_max");
        double launchTimeMax = launchTimeMaxValue != null ? launchTimeMaxValue.doubleValue() : 0.0;
        Number launchTimeMinValue = (Number) event.getParams().get("launch_time_min");
        double launchTimeMin = launchTimeMinValue != null ? launchTimeMinValue.doubleValue() : 0.0;
        // The mean is kept without storing each sample: with 2 launches, mean 3.0 and a new 6.0,
        // it becomes (3.0*2+6.0)/3 = 4.0; the first launch just takes the value.
        double newMean = launchCount > 0
                ? (launchTimeMean * launchCount + elapsedSeconds) / (launchCount + 1)
                : elapsedSeconds;
        // A missing maximum reads as 0.0, so the first launch sets it.
        double newMax = Math.max(launchTimeMax, elapsedSeconds);
        // A stored minimum of 0.0 counts as unset and takes the new value; otherwise, e.g., a
        // minimum of 2.5 and a new 1.5 gives 1.5.
        double newMin = launchTimeMin != 0.0 ? Math.min(launchTimeMin, elapsedSeconds) : elapsedSeconds;
        event.getParams().put("launch_count", launchCount + 1);
        event.getParams().put("launch_time_mean", newMean);
        event.getParams().put("launch_time_max", newMax);
        event.getParams().put("launch_time_min", newMin);
    }

    @Override
    public Object invoke(Object event) {
        update((StatisticsEvent) event);
        return Unit.INSTANCE;
    }
}
