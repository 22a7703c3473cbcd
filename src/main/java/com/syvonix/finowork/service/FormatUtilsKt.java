/*
 * Formats numbers for display. formatAmount turns a double into a whole-number string with digit
 * grouping from 1000 up. formatMonthRange turns an optional pair of month counts into a single
 * term or a start-end range, using 年 for years and 月 for months.
 */
package com.syvonix.finowork.service;

import java.text.DecimalFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FormatUtilsKt {
    @NotNull
    public static final String formatAmount(double amount) {
        DecimalFormat df;
        // No pattern has fraction digits, so values round to whole numbers, e.g. 12.6 gives 13;
        // both grouped patterns group by three, so 1234567.0 gives 1,234,567 with the default
        // locale's separator.
        if (amount < (double)1000) {
            df = new DecimalFormat("##0");
        } else if (amount >= (double)1000 && amount <= (double)1000000) {
            df = new DecimalFormat("###,##0");
        } else {
            df = new DecimalFormat("###,###,##0");
        }

        String formatted = df.format(amount);
        return formatted;
    }

    // Whole positive years are shown in years, anything else in months
    @NotNull
    public static final String formatMonthRange(@Nullable Integer start, @Nullable Integer end) {
        String result;
        // One value is formatted when the other is missing or both are equal, with start taking
        // priority: (24, null) gives 2年, (6, 6) gives 6月, and (null, null) gives an empty string.
        if (start == null || end == null || end.equals(start)) {
            String text;
            if (start != null) {
                if (start % 12 == 0 && start > 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(start / 12).append('年');
                    text = builder.toString();
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(start).append('月');
                    text = builder.toString();
                }

                result = text;
            } else if (end != null) {
                if (end % 12 == 0 && end > 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(end / 12).append('年');
                    text = builder.toString();
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(end).append('月');
                    text = builder.toString();
                }

                result = text;
            } else {
                result = "";
            }
        } else {
            // Both bounds are non-null here; years are used only if both are whole positive years,
            // so (12, 36) gives 1年-3年 but (12, 18) gives 12月-18月.
            if (start % 12 == 0 && end % 12 == 0 && start > 0 && end > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(start / 12).append("年-").append(end / 12).append('年');
                result = builder.toString();
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(start).append("月-").append(end).append('月');
                result = builder.toString();
            }
        }

        return result;
    }
}
