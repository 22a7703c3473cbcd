/*
 * Maps stored statistics rows to the two upload shapes: aggregated count rows become Stat entries
 * keyed by calendar day, and other rows become Event entries with their id, referrer and full
 * millisecond timestamp.
 */
package com.syvonix.finochat.repository.statistics;

import com.syvonix.finochat.model.db.StatisticsEvent;
import com.syvonix.finochat.model.statistics.Event;
import com.syvonix.finochat.model.statistics.Stat;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class StatisticsConverter {
    /**
     * The pattern keeps only the day, in the default locale and time zone, so the time of day is
     * dropped from Stat timestamps.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @NotNull
    public static final Stat toStat(@NotNull StatisticsEvent statisticsEvent) {
        Number timestamp = statisticsEvent.getTimestamp();
        return new Stat(
                statisticsEvent.getEvent_type(),
                statisticsEvent.getEvent_name(),
                dateFormat.format(timestamp == null ? Integer.valueOf(0) : timestamp),
                statisticsEvent.getParams());
    }

    @NotNull
    public static final Event toEvent(@NotNull StatisticsEvent statisticsEvent) {
        long timestamp = statisticsEvent.getTimestamp();
        return new Event(
                statisticsEvent.getEvent_id(),
                statisticsEvent.getEvent_type(),
                statisticsEvent.getEvent_name(),
                timestamp,
                statisticsEvent.getReferrer(),
                statisticsEvent.getParams());
    }
}
