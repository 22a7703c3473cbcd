/*
 * Completion callback of an upload: it deletes every stored statistics row, persists the current
 * time as the last successful report so the daily interval restarts, and clears the in-progress
 * flag.
 */
package com.syvonix.finochat.repository.statistics;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Action;

final class ReportSuccessAction implements Action {
    public static final ReportSuccessAction INSTANCE = new ReportSuccessAction();

    @Override
    public final void run() {
        AppLogger.logger.logInfo("StatisticsManager", "report success");
        StatisticsManager.accessStatisticsDao(StatisticsManager.INSTANCE).deleteAll();
        StatisticsManager.accessSetLastReport(StatisticsManager.INSTANCE, System.currentTimeMillis());
        StatisticsManager.accessSetReporting(StatisticsManager.INSTANCE, false);
    }
}
