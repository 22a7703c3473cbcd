/*
 * Executor task that starts an upload straight away, without the timing, row-count or APM checks
 * of reportIfNeeded.
 */
package com.syvonix.finochat.repository.statistics;

final class ReportTask implements Runnable {
    public static final ReportTask INSTANCE = new ReportTask();

    @Override
    public final void run() {
        try {
            StatisticsManager.accessUpload(StatisticsManager.INSTANCE);
        } catch (Exception e) {
            // upload failures are ignored here
        }
    }
}
