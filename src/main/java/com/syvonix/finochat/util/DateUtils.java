package com.syvonix.finochat.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    public static final TimeFormatter timeFormatter = new TimeFormatter();

    private DateUtils() {
    }

    /** The time a list row shows for a timestamp (ms): the clock time for today, otherwise the date. */
    public static String formatTimestamp(Context context, long timestamp) {
        return TimeFormatter.formatTime(context, timestamp);
    }

    /**
     * A work item's time (ms): ymd gives the date alone; otherwise today reads "今天" when today is
     * asked for, a date in the current year drops its year when currentYear is set, and hourMinute
     * adds the clock time.
     */
    public static String format(long time, boolean ymd, boolean today, boolean currentYear, boolean hourMinute) {
        Date date = new Date(time);
        if (ymd) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(date);
        }
        Calendar now = Calendar.getInstance();
        Calendar at = Calendar.getInstance();
        at.setTime(date);
        String day;
        if (today && TimeFormatter.format(date).equals(TimeFormatter.format(now.getTime()))) {
            day = "今天";
        } else if (currentYear && at.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            day = new java.text.SimpleDateFormat("MM-dd", java.util.Locale.getDefault()).format(date);
        } else {
            day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(date);
        }
        return hourMinute ? day + " " + new java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(date) : day;
    }

    /** Turns a moment into its day: the same date at 00:00:00.000 local time. */
    public static final class TimeFormatter {
        private TimeFormatter() {
        }

        public static Date format(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        }

        public Date startOfDay(Date date) {
            return format(date);
        }

        /** The time a list row shows for a moment: the clock time for today, otherwise the date. */
        public static String formatTime(Context context, long timestamp) {
            Date date = new Date(timestamp);
            if (format(date).equals(format(new Date()))) {
                return android.text.format.DateFormat.getTimeFormat(context).format(date);
            }
            return android.text.format.DateFormat.getDateFormat(context).format(date);
        }
    }
}
