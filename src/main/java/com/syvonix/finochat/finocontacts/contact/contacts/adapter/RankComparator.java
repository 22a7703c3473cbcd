/*
 * Orders OrganizationUserWrapper entries by user rank, highest first. The raw compare casts both
 * arguments, so any other element type throws ClassCastException.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.adapter;

import com.syvonix.finochat.model.db.OrganizationUserWrapper;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

final class RankComparator implements Comparator {
    public RankComparator() {}

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareRank((OrganizationUserWrapper) o1, (OrganizationUserWrapper) o2);
    }

    // Higher rank first.
    public int compareRank(@NotNull OrganizationUserWrapper o1, @NotNull OrganizationUserWrapper o2) {
        // For example, ranks 3 and 5 give 1, which puts the rank-5 user ahead; equal ranks give 0
        // and keep their relative order under a stable sort.
        return o1.user.rank < o2.user.rank ? 1:
                o1.user.rank > o2.user.rank?-1:0;
    }
}
