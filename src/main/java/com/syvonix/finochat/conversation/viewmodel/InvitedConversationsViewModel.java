/*
 * Loads only pending invitations for the invite list, and does not call the base refreshSummaries.
 * refreshSummaries chains three steps on one Observable. RoomSummariesLoader reads the current
 * session's room sections, RoomSummaryExtractor keeps the invite summaries, and
 * InvitedSectionMapper groups them under dated headers. The result is posted to the conversations
 * LiveData; failures are logged by InvitedLoadErrorLogger and leave the previous list untouched.
 */
package com.syvonix.finochat.conversation.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;

import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.util.RxExtensionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

public final class InvitedConversationsViewModel extends BaseConversationsViewModel {

    public static final Companion Companion = new Companion(null);

    @SuppressLint("CheckResult")
    @Override
    public void refreshSummaries() {
        // fromCallable defers the session read until subscription, and an exception thrown there,
        // such as a missing session, arrives at the error logger instead of being thrown from this
        // method.
        Observable observable = Observable.fromCallable((Callable) RoomSummariesLoader.INSTANCE)
                .map((Function) RoomSummaryExtractor.INSTANCE)
                .map((Function) InvitedSectionMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable …      }\n                }");
        RxExtensionsKt.observableIoMain(observable)
                .subscribe(new Consumer() {
                    private final void publishSections(List sections) {
                        InvitedConversationsViewModel.this.getConversations().postValue(sections);
                    }

                    @Override
                    public void accept(Object obj) {
                        this.publishSections((List<? extends ConversationItemModel>) obj);
                    }
                }, InvitedLoadErrorLogger.INSTANCE);
    }

    public InvitedConversationsViewModel(@NotNull Application application) {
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
