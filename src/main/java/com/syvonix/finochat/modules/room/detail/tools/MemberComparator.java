package com.syvonix.finochat.modules.room.detail.tools;

import android.text.TextUtils;

import java.util.Comparator;

import com.syvonix.finochat.modules.room.detail.holder.RoomMemberItem;

public class MemberComparator implements Comparator {

    public int compareItems(RoomMemberItem o1, RoomMemberItem o2) {
        String str1 = o1.getFirstLetter();
        String str2 = o2.getFirstLetter();
        // Sort keys "@" and "#" pin items to the start and end; everything else is ordered by
        // name, not by sort key.
        if (TextUtils.equals(str1, str2)) {
            return o1.getPinyinName().compareTo(o2.getPinyinName());
        }
        if (TextUtils.equals(str1, "@") || TextUtils.equals(str2, "#")) {
            return -1;
        }
        if (TextUtils.equals(str1, "#") || TextUtils.equals(str2, "@")) {
            return 1;
        }

        return o1.getPinyinName().compareTo(o2.getPinyinName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((RoomMemberItem) o1, (RoomMemberItem) o2);
    }

}
