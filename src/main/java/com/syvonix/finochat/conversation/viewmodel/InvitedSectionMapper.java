/*
 * Turns a flat list of invite summaries into a list of header and row items. buildSections
 * resolves each invite's latest event and counts whole days from the start of that event's day to
 * now. An invite of three days or less goes into a recent bucket; anything older goes into an
 * older bucket. Each non-empty bucket becomes a CategoryModel header with a localized title
 * followed by its SummaryModel rows, recent bucket first. It needs a current session with a data
 * handler; without one it throws NullPointerException.
 */
package com.syvonix.finochat.conversation.viewmodel;

import android.content.Context;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.model.CategoryModel;
import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.conversation.model.SummaryModel;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.repository.matrix.RoomUtilsKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.DateUtils;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.model.Event;

final class InvitedSectionMapper<T, R> implements Function {

    public static final InvitedSectionMapper INSTANCE = new InvitedSectionMapper();

    @NotNull
    public final List<ConversationItemModel> buildSections(@NotNull List<? extends RoomSummary> list) {
        Intrinsics.checkParameterIsNotNull(list, "it");
        // An empty input returns at once, so no session is needed and no headers are produced.
        if (list.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        ArrayList olderEntries = new ArrayList();
        ArrayList recentEntries = new ArrayList();
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        // The store read from this first session lookup serves every room in the loop below.
        if (session == null) Intrinsics.throwNpe();
        MXDataHandler dataHandler = session.getDataHandler();
        if (dataHandler == null) Intrinsics.throwNpe();
        IMXStore store = dataHandler.getStore();
        // Invitations older than three days go into a separate section
        for (RoomSummary roomSummary : list) {
            ISessionManager sessionManager1 = ServiceLocator.getInstance().getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager1, "ServiceLocator.getInstance().sessionManager");
            MXSession session1 = sessionManager1.getCurrentSession();
            if (session1 == null) Intrinsics.throwNpe();
            // The room comes from the store fetched before the loop, while the session passed
            // alongside it is looked up again on each pass.
            Room room = store.getRoom(roomSummary.getRoomId());
            // If no latest event resolves, the invite is counted as recent.
            Event resolveLatestEvent = RoomSummaryUtils.resolveLatestEvent(session1, room, roomSummary);
            // Integer division by 86,400,000 ms (one day) drops partial days. If the event's day
            // began 98 hours ago, days is 4 and the invite is older; at 95 hours, days is 3 and it
            // stays recent. A future event time gives zero or less and also counts as recent.
            long days = resolveLatestEvent == null ? 0 : (new Date().getTime()
                    - DateUtils.timeFormatter.startOfDay(new Date(resolveLatestEvent.originServerTs)).getTime())
                    / 86400000;
            // The bound is strict, so exactly three whole days still counts as recent.
            if (days > ((long) 3)) {
                // Within each bucket, rows keep the input order, and both buckets pass the same
                // false flag.
                olderEntries.add(new SummaryModel(roomSummary, false, RoomUtilsKt.getRoomDisplayName(roomSummary)));
            } else {
                recentEntries.add(new SummaryModel(roomSummary, false, RoomUtilsKt.getRoomDisplayName(roomSummary)));
            }
        }
        ArrayList sections = new ArrayList();
        Collection recentCollection = recentEntries;
        // Headers are added only for non-empty buckets, so a list with only old invites starts
        // directly with the older header.
        if (!recentCollection.isEmpty()) {
            ISessionManager sessionManager1 = ServiceLocator.getInstance().getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager1, "ServiceLocator.getInstance().sessionManager");
            Context applicationContext = sessionManager1.getContext();
            Intrinsics.checkExpressionValueIsNotNull(applicationContext, "ServiceLocator.getInstan…anager.applicationContext");
            String string = applicationContext.getString(com.syvonix.finochat.conversation.R.string.fino_conversation_last_three_days);
            Intrinsics.checkExpressionValueIsNotNull(string, "applicationContext.getSt…ersation_last_three_days)");
            sections.add(new CategoryModel(string));
            sections.addAll(recentCollection);
        }
        Collection olderCollection = olderEntries;
        if (!olderCollection.isEmpty()) {
            ISessionManager sessionManager1 = ServiceLocator.getInstance().getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager1, "ServiceLocator.getInstance().sessionManager");
            Context applicationContext = sessionManager1.getContext();
            Intrinsics.checkExpressionValueIsNotNull(applicationContext, "ServiceLocator.getInstan…anager.applicationContext");
            String string = applicationContext.getString(com.syvonix.finochat.conversation.R.string.fino_conversation_three_days_ago);
            Intrinsics.checkExpressionValueIsNotNull(string, "applicationContext.getSt…versation_three_days_ago)");
            sections.add(new CategoryModel(string));
            sections.addAll(olderCollection);
        }
        return sections;
    }

    InvitedSectionMapper() {
    }

    @Override
    public Object apply(Object obj) {
        return this.buildSections((List) obj);
    }
}
