/*
 * Runs on the statistics executor to store one non-aggregated event as its own row, with a fresh
 * random id, the current time in milliseconds and the given key/value pairs as params. It then
 * logs the event and asks the manager whether a report is due.
 */
package com.syvonix.finochat.repository.statistics;

import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.model.db.StatisticsEvent;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.MapsKt;

final class EventInsertTask implements Runnable {
    final String eventType;
    final String eventName;
    final Pair[] params;

    EventInsertTask(String eventType, String eventName, Pair[] params) {
        this.eventType = eventType;
        this.eventName = eventName;
        this.params = params;
    }

    @Override
    public final void run() {
        StatisticsEvent event = new StatisticsEvent(
                StatisticsManager.accessUuid(StatisticsManager.INSTANCE),
                eventType,
                eventName,
                Long.valueOf(System.currentTimeMillis()),
                null,
                MapsKt.mutableMapOf(params));
        StatisticsManager.accessStatisticsDao(StatisticsManager.INSTANCE).insert(event);
        StringBuilder builder = new StringBuilder().append("onEvent: name:").append(eventName).append(",params:");
        // The log lists pairs as key:value, e.g. name msg_send with room_id r1 and res 0 logs
        // onEvent: name:msg_send,params:[room_id:r1, res:0].
        List<String> entries = new ArrayList<>(params.length);
        for (Pair pair : params) {
            entries.add(pair.getFirst() + ":" + pair.getSecond());
        }
        AppLogger.logger.logInfo("StatisticsManager", builder.append(entries).toString());
        StatisticsManager.accessReportIfNeeded(StatisticsManager.INSTANCE);
    }
}
