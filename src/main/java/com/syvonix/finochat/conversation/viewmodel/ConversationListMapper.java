/*
 * Maps a loaded RoomSummaries into the single flat list the normal conversation screen shows.
 * buildConversations converts the room sections with ConversationRooms.toSummaryModels and wraps
 * each custom summary from the chat room manager in a CustomSummaryModel. It then joins the two
 * groups, and the manager's isShowCustomConversationsAtTop flag chooses which group comes first.
 * apply is the RxJava entry point and only casts its input before delegating.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.conversation.model.CustomSummaryModel;
import com.syvonix.finochat.conversation.rooms.ConversationRooms;
import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.IChatRoomManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ConversationListMapper<T, R> implements Function {

    public static final ConversationListMapper INSTANCE = new ConversationListMapper();

    @NotNull
    public final List<ConversationItemModel> buildConversations(@NotNull RoomSummaries roomSummaries) {
        Intrinsics.checkParameterIsNotNull(roomSummaries, "roomSummaries");
        List entries = (List) (new ArrayList());
        List summaryModels = ConversationRooms.toSummaryModels(roomSummaries);
        IChatRoomManager manager = FinoChatClient.getInstance().chatRoomManager();
        Intrinsics.checkExpressionValueIsNotNull(manager, "chatRoomManager");
        List<IChatRoomManager.CustomSummary> customSummaries = manager.getCustomSummaries();
        Intrinsics.checkExpressionValueIsNotNull(customSummaries, "chatRoomManager.customSummaries");
        Iterable<IChatRoomManager.CustomSummary> iterable = customSummaries;

        // Presized to the custom summary count, or to 10 if the iterable is not a Collection; the
        // models keep the manager's order.
        Collection collection = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10)));
        for (IChatRoomManager.CustomSummary customSummary : iterable) {
            Intrinsics.checkExpressionValueIsNotNull(customSummary, "customSummary");
            collection.add(new CustomSummaryModel(customSummary));
        }

        List customModelList = (List) collection;
        // Example: with room rows A and B and custom entry C, the result is C, A, B when the flag
        // is set and A, B, C otherwise; no header rows are added here.
        if (manager.isShowCustomConversationsAtTop()) {
            entries.addAll((Collection) customModelList);
            entries.addAll((Collection) summaryModels);
        } else {
            entries.addAll((Collection) summaryModels);
            entries.addAll((Collection) customModelList);
        }
        return entries;
    }

    ConversationListMapper() {
    }

    @Override
    public Object apply(Object obj) {
        return this.buildConversations((RoomSummaries) obj);
    }
}
