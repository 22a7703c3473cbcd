/*
 * Pages a room's media events outward from an anchor event, in two directions, through the current
 * session's contextMoreSearch. Each successful response is reversed, converted event by event to
 * MediaViewerData, and passed to onDataLoad together with the direction string "up" or "down". The
 * two finished flags are set only by responses, and once one is true that direction stops sending
 * requests. Errors are only logged: onDataLoad is not called and the flags stay as they were.
 */
package com.syvonix.finochatmessage.chat.widget;

import android.annotation.SuppressLint;

import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.repository.matrix.MessageExtensionsKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.search.ContextMoreSearchResponse;

public final class RoomImageVideoLoader {

    public static final Companion Companion = new Companion();

    private final String roomId;
    /**
     * Gets the converted batch and the direction tag, either "up" or "down", so one handler can
     * tell where to put the items.
     */
    private final Function2<List<MediaViewerData>, String, Unit> onDataLoad;
    /**
     * Set only from the server's reply to an up search. While it is true, searchUp returns before
     * any request, whatever the eventId.
     */
    private boolean upFinished;
    private boolean downFinished;

    public RoomImageVideoLoader(@NotNull String roomId,
                                @NotNull Function2<? super List<MediaViewerData>, ? super String, Unit> onDataLoad) {
        this.roomId = roomId;
        // The cast only narrows the wildcard generic type. Because of erasure, no check happens at
        // runtime.
        this.onDataLoad = (Function2<List<MediaViewerData>, String, Unit>) onDataLoad;
    }

    @SuppressLint("CheckResult")
    public final void searchUp(@Nullable String eventId) {
        AppLogger.logInfo("RoomImageVideoLoader", "searchUp : " + eventId);
        // The finished check comes before the eventId check, so a finished direction returns
        // quietly even for a valid anchor.
        if (this.upFinished) {
            AppLogger.logInfo("RoomImageVideoLoader", "upFinished");
            return;
        }

        // A null or empty anchor sends no request and never calls onDataLoad.
        if (eventId == null || eventId.length() == 0) {
            return;
        }

        AppLogger.logInfo("RoomImageVideoLoader", "searchUp");
        ServiceLocator instance = ServiceLocator.getInstance();
        ISessionManager sessionManager = instance.getSessionManager();
        MXSession session = sessionManager.getCurrentSession();

        // Asks the session for media events above eventId, passing 10 as the count. The answer
        // comes back asynchronously through the callback below.
        session.contextMoreSearch(this.roomId, "media", eventId, "up", 10, new ApiCallback() {
            // Helper on the anonymous callback, called only from onSuccess once the payload has
            // been cast.
            public void onSearchUpResponse(@Nullable ContextMoreSearchResponse res) {
                AppLogger.logInfo("RoomImageVideoLoader", "searchUp response : " + res);
                if (res != null) {
                    // The flag is updated before the batch is delivered, so a searchUp issued from
                    // inside onDataLoad already sees the new finished state.
                    upFinished = res.upFinished;
                    StringBuilder sb = (new StringBuilder()).append("searchUp : ");
                    Iterable<Event> upEvents = res.upEvents;
                    // Builds the list of event ids only for logging. collectionSizeOrDefault
                    // presizes it to the source size, or to 10 when the source is not a
                    // Collection.
                    Collection<String> eventIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(upEvents, 10));
                    for (Event event : upEvents) {
                        eventIds.add(event.eventId);
                    }
                    AppLogger.logInfo("RoomImageVideoLoader", sb.append((List) eventIds).toString());

                    // Events are delivered in the reverse of server order. Events that don't
                    // convert are dropped: from server events [e1, e2, e3] where e2 gives null,
                    // the list [d3, d1] is delivered. A list that ends up empty is still
                    // delivered.
                    Iterable<Event> events = (Iterable<Event>) CollectionsKt.reversed((Iterable) res.upEvents);
                    Collection<MediaViewerData> mediaList = new ArrayList<>();
                    for (Event event : events) {
                        MediaViewerData data = MessageExtensionsKt.toMediaViewerData(event);
                        if (data != null) {
                            mediaList.add(data);
                        }
                    }

                    onDataLoad.invoke((List<MediaViewerData>) mediaList, "up");
                }
            }

            public void onSuccess(Object info) {
                // contextMoreSearch hands back an untyped result, which is cast here to the search
                // response.
                this.onSearchUpResponse((ContextMoreSearchResponse) info);
            }

            // Failures are only logged. upFinished is unchanged, so calling searchUp again with
            // the same eventId retries.
            public void onNetworkError(@Nullable Exception e) {
                AppLogger.logVerbose("RoomImageVideoLoader", "searchUp onNetworkError : " + (e != null ? e.getLocalizedMessage() : null));
            }

            public void onMatrixError(@Nullable MatrixError e) {
                AppLogger.logVerbose("RoomImageVideoLoader", "searchUp onMatrixError : " + (e != null ? e.getLocalizedMessage() : null));
            }

            public void onUnexpectedError(@Nullable Exception e) {
                AppLogger.logVerbose("RoomImageVideoLoader", "searchUp onUnexpectedError : " + (e != null ? e.getLocalizedMessage() : null));
            }
        });
    }

    @SuppressLint("CheckResult")
    public final void searchDown(@Nullable String eventId) {
        AppLogger.logInfo("RoomImageVideoLoader", "searchDown eventId : " + eventId);

        if (this.downFinished) {
            AppLogger.logInfo("RoomImageVideoLoader", "downFinished");
            return;
        }

        if (eventId == null || eventId.length() == 0) {
            return;
        }

        AppLogger.logInfo("RoomImageVideoLoader", "searchDown");
        ServiceLocator instance = ServiceLocator.getInstance();
        ISessionManager sessionManager = instance.getSessionManager();
        MXSession session = sessionManager.getCurrentSession();

        session.contextMoreSearch(this.roomId, "media", eventId, "down", 10, new ApiCallback() {
            // Mirrors the up handler for "down" events, except that it doesn't log the event ids.
            public void onSearchDownResponse(@Nullable ContextMoreSearchResponse res) {
                AppLogger.logInfo("RoomImageVideoLoader", "searchDown response : " + res);
                if (res != null) {
                    downFinished = res.downFinished;
                    // Also reversed, so both directions deliver batches in the reverse of server
                    // order.
                    Iterable<Event> events = (Iterable<Event>) CollectionsKt.reversed((Iterable) res.downEvents);
                    Collection<MediaViewerData> mediaList = new ArrayList<>();
                    for (Event event : events) {
                        MediaViewerData data = MessageExtensionsKt.toMediaViewerData(event);
                        if (data != null) {
                            mediaList.add(data);
                        }
                    }

                    onDataLoad.invoke((List<MediaViewerData>) mediaList, "down");
                }

            }

            public void onSuccess(Object info) {
                this.onSearchDownResponse((ContextMoreSearchResponse) info);
            }

            public void onNetworkError(@Nullable Exception e) {
                AppLogger.logVerbose("RoomImageVideoLoader", "searchDown onNetworkError : " + (e != null ? e.getLocalizedMessage() : null));
            }

            public void onMatrixError(@Nullable MatrixError e) {
                AppLogger.logVerbose("RoomImageVideoLoader", "searchDown onMatrixError : " + (e != null ? e.getLocalizedMessage() : null));
            }

            public void onUnexpectedError(@Nullable Exception e) {
                AppLogger.logVerbose("RoomImageVideoLoader", "searchDown onUnexpectedError : " + (e != null ? e.getLocalizedMessage() : null));
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
