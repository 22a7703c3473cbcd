/*
 * Rebuilds the channel conversation list. refreshSummaries runs the base refresh, then subscribes
 * to ConversationRooms.getAllChannels(). A SummaryCollector merges every emitted RoomSummaries
 * into three fresh lists. Only when the stream completes are the merged lists converted with
 * ConversationRooms.toSummaryModels and posted to the conversations LiveData. Errors go to
 * ChannelLoadErrorLogger, and a stream that errors does not complete, so nothing is posted in that
 * case.
 */
package com.syvonix.finochat.conversation.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;

import com.syvonix.finochat.conversation.rooms.ConversationRooms;
import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.util.RxExtensionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

public final class ChannelConversationsViewModel extends BaseConversationsViewModel {

    public static final Companion Companion = new Companion(null);

    @SuppressLint("CheckResult")
    @Override
    public void refreshSummaries() {
        super.refreshSummaries();
        // The three lists are new on every call and shared by the collector and the completion
        // action below, so summaries never carry over from an earlier refresh.
        final ArrayList<RoomSummary> inviteSummaries = new ArrayList();
        final ArrayList<RoomSummary> favouriteSummaries = new ArrayList();
        final ArrayList<RoomSummary> commonSummaries = new ArrayList();
        RxExtensionsKt.observableIoMain(ConversationRooms.getAllChannels())
                .subscribe(new SummaryCollector(inviteSummaries, favouriteSummaries, commonSummaries),
                        ChannelLoadErrorLogger.INSTANCE, new Action() {
                            @Override
                            public final void run() {
                                // Runs once, after the last emission; if the stream completes
                                // without emitting, the lists stay empty and are still wrapped and
                                // posted.
                                ChannelConversationsViewModel.this.getConversations()
                                        .postValue((List) ConversationRooms.toSummaryModels(
                                                new RoomSummaries(
                                                        (List<RoomSummary>) inviteSummaries,
                                                        (List<RoomSummary>) favouriteSummaries,
                                                        (List<RoomSummary>) commonSummaries)));
                            }
                        });
    }

    public ChannelConversationsViewModel(@NotNull Application application) {
        super(application);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
