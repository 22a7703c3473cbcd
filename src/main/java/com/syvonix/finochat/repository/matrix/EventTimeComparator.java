/*
 * Compares events by origin server timestamp for descending sorts, handling nulls before any
 * timestamp is read.
 */
package com.syvonix.finochat.repository.matrix;

import java.util.Comparator;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

/**
 * 事件比较器
 * 根据事件发送时间比较事件
 * 新事件排在前面，旧事件排在后面，空事件排在最后
 * 相等时返回0
 */
public final class EventTimeComparator implements Comparator<Event> {

    @Override
    public int compare(@Nullable Event p0, @Nullable Event p1) {
        if (p0 == null && p1 == null) {
            return 0;
        } else if (p0 == null) {
            return 1;
        } else if (p1 == null) {
            return -1;
        } else {
            long diff = p0.getOriginServerTs() - p1.getOriginServerTs();
            // For example, p0 at 1000 and p1 at 2000 give a diff of -1000, so 1 is returned and
            // the later p1 sorts first.
            if (diff < 0L) {
                return 1;
            } else if (diff > 0L) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
