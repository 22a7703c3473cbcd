/*
 * Runs on the statistics executor to read, change and write one aggregated count row. It looks up
 * the row for this event name and the current formatted timestamp, or creates an empty one if none
 * exists. It then lets the callback change the row's params, saves the row and asks the manager
 * whether a report is due.
 */
package com.syvonix.finochat.repository.statistics;

import com.syvonix.finochat.util.DateUtils;
import com.syvonix.finochat.model.db.StatisticsEvent;
import com.syvonix.finochat.model.db.StatisticsEventDao;

import java.util.Date;
import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;

final class CountEventUpdater implements Runnable {
    final String eventName;
    final Function1 block;

    CountEventUpdater(String eventName, Function1 block) {
        this.eventName = eventName;
        this.block = block;
    }

    @Override
    public final void run() {
        // The formatted timestamp is part of the lookup key, so calls that format to the same
        // value update one shared row.
        long timestamp = DateUtils.TimeFormatter.format(new Date()).getTime();
        StatisticsEvent event = StatisticsManager.accessStatisticsDao(StatisticsManager.INSTANCE).queryBuilder()
                .where(StatisticsEventDao.Properties.Event_type.eq("count"),
                        StatisticsEventDao.Properties.Event_name.eq(eventName),
                        StatisticsEventDao.Properties.Timestamp.eq(timestamp))
                .unique();
        if (event == null) {
            // A new row gets a fixed id, e.g. name msg_count at timestamp 1000 gives
            // countmsg_count1000, and an empty insertion-ordered params map for the callback to
            // fill.
            event = new StatisticsEvent(
                    "count" + eventName + timestamp,
                    "count",
                    eventName,
                    Long.valueOf(timestamp),
                    null,
                    new LinkedHashMap<>());
        }
        block.invoke(event);
        StatisticsManager.accessStatisticsDao(StatisticsManager.INSTANCE).insertOrReplace(event);
        StatisticsManager.accessReportIfNeeded(StatisticsManager.INSTANCE);
    }
}
