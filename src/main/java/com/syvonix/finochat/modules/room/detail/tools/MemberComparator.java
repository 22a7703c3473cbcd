/*
 * Orders room member items by first letter, putting the "@" group before all others and the "#"
 * group after them, and uses the pinyin name within a group. compare casts its raw arguments, so
 * it accepts only RoomMemberItem values.
 */
package com.syvonix.finochat.modules.room.detail.tools;

import android.text.TextUtils;

import java.util.Comparator;

import com.syvonix.finochat.modules.room.detail.holder.RoomMemberItem;

public class MemberComparator implements Comparator {

    public int compareItems(RoomMemberItem o1, RoomMemberItem o2) {
        String firstLetter = o1.getFirstLetter();
        String otherFirstLetter = o2.getFirstLetter();
        if (TextUtils.equals(firstLetter, otherFirstLetter)) {
            // Both items are in the same group, so the pinyin name decides.
            return o1.getPinyinName().compareTo(o2.getPinyinName());
        }
        // For example, "@" against "A" gives -1, and so does "B" against "#".
        if (TextUtils.equals(firstLetter, "@") || TextUtils.equals(otherFirstLetter, "#")) {
            return -1;
        }
        if (TextUtils.equals(firstLetter, "#") || TextUtils.equals(otherFirstLetter, "@")) {
            return 1;
        }

        // Two ordinary groups are ordered by the full pinyin name, not by the letter alone.
        return o1.getPinyinName().compareTo(o2.getPinyinName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((RoomMemberItem) o1, (RoomMemberItem) o2);
    }

}
