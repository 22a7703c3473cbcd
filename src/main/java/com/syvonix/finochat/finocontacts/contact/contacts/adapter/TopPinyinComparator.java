package com.syvonix.finochat.finocontacts.contact.contacts.adapter;

import com.syvonix.finochat.model.db.OrganizationUserWrapper;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

final class TopPinyinComparator implements Comparator {
    public TopPinyinComparator() {}

    @Override
    public int compare(Object o1, Object o2) {
        return compareTopThenPinyin((OrganizationUserWrapper) o1, (OrganizationUserWrapper) o2);
    }

    // Later topTime first; on a tie '@' entries lead, '#' entries trail, the rest by pinyin.
    public int compareTopThenPinyin(@NotNull OrganizationUserWrapper o1, @NotNull OrganizationUserWrapper o2) {
        // Later topTime sorts first, so pinned entries come before the others.
        if (o1.user.topTime < o2.user.topTime) {
            return 1;
        }
        if (o1.user.topTime > o2.user.topTime) {
            return -1;
        }
        // Assumes non-empty pinyin strings; an empty one throws StringIndexOutOfBoundsException.
        char oneLabel = o1.pinyin.charAt(0);
        char twoLabel = o2.pinyin.charAt(0);
        // Same first letters compare by the whole pinyin; otherwise '@' sorts first and '#' last.
        return oneLabel == twoLabel ? o1.pinyin.compareTo(o2.pinyin) : (oneLabel == '@' || twoLabel == '#')?-1:(oneLabel == '#' || twoLabel == '@')?1:o1.pinyin.compareTo(o2.pinyin);
    }
}
