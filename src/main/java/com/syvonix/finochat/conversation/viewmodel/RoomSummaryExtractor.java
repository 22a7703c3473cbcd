/*
 * Map step in the invite stream that keeps only the invite section of a loaded RoomSummaries and
 * drops favourites and common rooms.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.matrix.RoomSummaries;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

final class RoomSummaryExtractor<T, R> implements Function {

    public static final RoomSummaryExtractor INSTANCE = new RoomSummaryExtractor();

    @NotNull
    public final List<RoomSummary> extractSummaries(@NotNull RoomSummaries roomSummaries) {
        Intrinsics.checkParameterIsNotNull(roomSummaries, "it");
        List<RoomSummary> inviteSummaries = roomSummaries.getInviteSummaries();
        // A null invite section becomes an empty list, so InvitedSectionMapper always receives a
        // non-null list and then takes its early empty return.
        return inviteSummaries == null ? CollectionsKt.<RoomSummary>emptyList() : inviteSummaries;
    }

    RoomSummaryExtractor() {
    }

    @Override
    public Object apply(Object obj) {
        return this.extractSummaries((RoomSummaries) obj);
    }
}
