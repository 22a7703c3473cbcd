/*
 * Consumer for the channel stream that appends each emitted RoomSummaries into three lists
 * supplied by its creator. A section is added only when it is non-null, so an absent section adds
 * nothing. The lists grow across emissions in arrival order rather than being replaced.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.matrix.RoomSummaries;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

final class SummaryCollector<T> implements Consumer {

    /**
     * The caller owns these lists and reads them after the stream completes; the collector never
     * clears them, so a room emitted twice appears twice.
     */
    final ArrayList invites;
    final ArrayList favourites;
    final ArrayList commons;

    public final void appendSummaries(RoomSummaries roomSummaries) {
        List inviteSummaries = roomSummaries.getInviteSummaries();
        if (null != inviteSummaries) {
            invites.addAll(inviteSummaries);
        }
        List favouriteSummaries = roomSummaries.getFavouriteSummaries();
        if (null != favouriteSummaries) {
            favourites.addAll(favouriteSummaries);
        }
        List commonSummaries = roomSummaries.getCommonSummaries();
        if (null != commonSummaries) {
            commons.addAll(commonSummaries);
        }
    }

    SummaryCollector(ArrayList invites, ArrayList favourites, ArrayList commons) {
        this.invites = invites;
        this.favourites = favourites;
        this.commons = commons;
    }

    @Override
    public void accept(Object obj) {
        this.appendSummaries((RoomSummaries) obj);
    }
}
