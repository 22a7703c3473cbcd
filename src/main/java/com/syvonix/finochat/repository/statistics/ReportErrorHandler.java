/*
 * Error callback of an upload: it logs the failure, clears the in-progress flag and stamps the
 * in-memory failure time, which makes reportIfNeeded wait an hour before retrying; stored rows are
 * kept for that retry.
 */
package com.syvonix.finochat.repository.statistics;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

final class ReportErrorHandler<T> implements Consumer {
    public static final ReportErrorHandler INSTANCE = new ReportErrorHandler<>();

    public final void handleError(Throwable error) {
        AppLogger.logger.logErrorWithThrowable("StatisticsManager", "report", error);
        StatisticsManager.accessSetReporting(StatisticsManager.INSTANCE, false);
        StatisticsManager.accessSetLastReportTime(StatisticsManager.INSTANCE, System.currentTimeMillis());
    }

    @Override
    public void accept(Object error) {
        handleError((Throwable) error);
    }
}
