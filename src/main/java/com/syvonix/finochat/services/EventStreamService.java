package com.syvonix.finochat.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.syvonix.finochat.repository.ActivityTracker;
import com.syvonix.finochat.repository.AppSettings;
import com.syvonix.finochat.repository.matrix.RoomUserHolder;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.RoomEventHandler;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.util.AppUtils;
import com.syvonix.finochat.util.NotificationHelper;
import com.syvonix.finochat.widget.IncomingPhoneCallNoticeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.data.store.MXStoreListener;
import org.gallarel.androidsdk.listeners.MXEventListener;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.bingrules.BingRule;
import org.gallarel.androidsdk.util.BingRulesManager;
import org.gallarel.androidsdk.util.Log;

/**
 * Keeps the Matrix sessions' event streams running and turns bing events into system
 * notifications.
 */
public class EventStreamService extends Service {

    public enum CallState {
        NONE,
        INITIAL_SYNCING,
        LISTENING_FOR_EVENTS,
        DISPLAYING_EVENTS_NOTIFICATIONS,
        INCOMING_CALL,
        CALL_IN_PROGRESS
    }

    /**
     * Static, so call state is shared by every service object and survives a service restart in
     * the same process.
     */
    private static CallState callState = CallState.NONE;

    public enum StreamAction {
        IDLE,
        STOP,
        START,
        PAUSE,
        RESUME,
        CATCHUP,
        AUTO_RESTART
    }

    /**
     * Set only when handleStart does a fresh start and cleared in shutdownStream, so the static
     * helpers do nothing outside that window.
     */
    private static EventStreamService instance;

    public static EventStreamService getInstance() {
        return instance;
    }

    /**
     * A missing instance counts as stopped.
     */
    public static void stop() {
        if (null != instance) {
            instance.stopSelf();
        }
    }

    public static boolean isStopped() {
        return getInstance() == null || getInstance().getState() == StreamAction.STOP;
    }

    //==============================================================================================================
    // Default rule used when an event comes without one
    //==============================================================================================================

    private static final BingRule defaultBingRule = new BingRule("ruleKind", "aPattern", true, true, false);

    public boolean foregroundNotification = true;
    public int notificationIcon = R.drawable.fc_ic_logo_square;
    public String notificationTitle;
    public String notificationSubTitle;
    /**
     * -1 until the foreground notification is started; any other value keeps
     * startForegroundNotification from running again.
     */
    private int foregroundId = -1;

    private StreamAction state = StreamAction.IDLE;

    private static HandlerThread notificationsThread = null;
    private static Handler notificationsHandler = null;

    public static void clearActiveNotifications() {
        if (null != instance) {
            instance.clearNotifications();
        }
    }

    public static void cancelReadNotification(String sessionId, String roomId) {
        if (null != instance) {
            instance.cancelRoomNotification(sessionId, roomId);
        }
    }

    /** The user left the room: its notification goes away. */
    public static void leaveRoom(String userId, String roomId) {
        if (null != instance) {
            instance.cancelRoomNotification(userId, roomId);
        }
    }

    /**
     * Tag roomId and id 60 must match the pair prepareNotification posts with, or the room's
     * notification stays.
     */
    private void cancelRoomNotification(String sessionId, String roomId) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.cancel(roomId, 60);
    }

    private void setState(StreamAction newState) {
        state = newState;
    }

    /**
     * Keyed by event id; emptied on the notifications thread after every processed live chunk.
     */
    private final LinkedHashMap<String, NotificationHelper.NotificationItem> pendingEvents = new LinkedHashMap<>();
    private Map<String, List<NotificationHelper.NotificationItem>> roomEvents = null;
    private Map<String, NotificationHelper.NotificationGroup> roomNotifications;
    private final List<CharSequence> notificationMessages = new ArrayList<>();
    private final Set<String> displayedEventIds = new HashSet<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private IncomingPhoneCallNoticeManager callIndicator;

    @Override
    public void onCreate() {
        super.onCreate();
        // The incoming phone call indicator exists only when the client settings enable
        // recognising incoming calls.
        boolean isRecognizeInComingCall = FinoChatClient.getInstance().getOptions().getSettings().isRecognizeInComingCall;
        if (callIndicator == null && isRecognizeInComingCall) {
            callIndicator = new IncomingPhoneCallNoticeManager(this);
        }
    }

    //==============================================================================================================
    // Service
    //==============================================================================================================

    /**
     * Shuts the stream down and asks for a restart while the user is still logged in
     */
    @Override
    public void onDestroy() {
        Log.d("EventStreamService", "onDestroy()");
        shutdownStream();
        if (ServiceLocator.getInstance().getAccountManager().isLogin()) {
            Log.d("EventStreamService", "restartEventStreamService");
            ServiceLocator.getInstance().getSessionManager().release();
        }
        if (callIndicator != null) {
            callIndicator.release();
        }
    }

    /**
     * Pass start command
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The platform redelivers a sticky service with a null intent; returning START_NOT_STICKY
        // here stops that restart loop.
        if (null == intent) {
            return START_NOT_STICKY;
        }
        // Only the first intent carrying ids fills the lists; later ids must go through
        // startSessions. Ids with no session are skipped, so sessions can be shorter than
        // matrixIds.
        if (intent.hasExtra("EVENT_STREAM_SERVICE_MATRIX_IDS")) {
            if (null == matrixIds) {
                matrixIds = new ArrayList<String>(Arrays.asList(intent.getStringArrayExtra("EVENT_STREAM_SERVICE_MATRIX_IDS")));
                sessions = new ArrayList<>();
                for (String matrixId : matrixIds) {
                    MXSession session = ServiceLocator.getInstance().getSessionManager().getSession(matrixId);
                    if (null != session) {
                        sessions.add(session);
                    }
                }
            }
        }

        // Overwritten on every command, so a command without a title sets it to null.
        notificationTitle = intent.getStringExtra("EXTRA_NOTIFICATION_SERVICE_TITLE");
        notificationSubTitle = intent.getStringExtra("NOTIFICATION_SERVICE_SUB_TITLE");
        foregroundNotification = intent.getBooleanExtra("EXTRA_NOTIFICATION_FOREGROUND", true);
        notificationIcon = intent.getIntExtra("EXTRA_NOTIFICATION_ICON", R.drawable.fc_ic_logo_square);

        // The action travels as an ordinal, so reordering StreamAction changes its meaning; an
        // out-of-range value throws ArrayIndexOutOfBoundsException. IDLE and AUTO_RESTART do
        // nothing.
        int action = intent.getIntExtra("EVENT_STREAM_SERVICE_STREAM_ACTION", StreamAction.IDLE.ordinal());
        final StreamAction streamAction = StreamAction.values()[action];
        switch (streamAction) {
            case START:
            case RESUME:
                handleStart();
                break;
            case PAUSE:
                handlePause();
                break;
            case STOP:
                // stopSelf leads to onDestroy, which shuts the stream down and asks for a restart
                // if the user is still logged in.
                stopSelf();
                break;
            case CATCHUP:
                catchup(true);
                break;
            default:
                break;
        }
        return START_STICKY;
    }

    /**
     * Needs matrixIds and sessions set by an earlier start command. Ids already known, or with no
     * session, are skipped.
     */
    public void startSessions(List<String> matrixIds) {
        for (String mId : matrixIds) {
            if (!this.matrixIds.contains(mId)) {
                MXSession session = ServiceLocator.getInstance().getSessionManager().getSession(mId);
                if (null != session) {
                    sessions.add(session);
                    this.matrixIds.add(mId);
                    registerSession(session);
                    session.startEventStream(null);
                }
            }
        }
    }

    private StreamAction getState() {
        return state;
    }

    /**
     * Registers the listeners and the calls manager, then starts the stream now or once the store
     * is ready.
     */
    private void registerSession(final MXSession session) {
        // register a listener
        session.getDataHandler().addListener(eventListener);
        // reset the caches when the bing rules are updated
        session.getDataHandler().getBingRulesManager().addBingRulesUpdateListener(bingRulesListener);

        final ICallsManager callsManager = ServiceLocator.getInstance().getCallsManager();
        if(callsManager != null)
            callsManager.addSession(session);

        // start the event stream when the store is initialized
        IMXStore store = session.getDataHandler().getStore();
        // A ready store also runs a pending catch-up at once; otherwise both wait for the store
        // listener.
        if (store.isReady()) {
            startStream(session, store);
            if (catchupPending) {
                catchup(false);
            }
        } else {
            store.addMXStoreListener(new MXStoreListener() {
                @Override
                public void onStoreReady(String accountId) {
                    startStream(session, store);
                    if (catchupPending) {
                        catchup(false);
                    }
                }

                @Override
                public void onStoreCorrupted(String accountId, String description) {
                    // With no saved stream token there is nothing to resume, so a fresh sync is
                    // started; with a token the session manager handles the failure.
                    if (null == store.getEventStreamToken()) {
                        startStream(session, store);
                    } else {
                        ServiceLocator.getInstance().getSessionManager().stopSync();
                    }
                }

                @Override
                public void onStoreOOM(final String accountId, final String description) {
                    // Posted to the main looper so the Toast runs on a thread with a Looper,
                    // whatever thread this callback comes on.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), accountId + " : " + description, Toast.LENGTH_LONG).show();
                            ServiceLocator.getInstance().getSessionManager().stopSync();
                        }
                    });
                }
            });
        }
    }

    /**
     * A null stored token starts a full sync. The data handler is told the store is ready only
     * after the stream has started.
     */
    private void startStream(MXSession session, IMXStore store) {
        session.getDataHandler().checkPermanentStorageData();
        // events thread : start syncing server.
        session.startEventStream(store.getEventStreamToken());
        session.getDataHandler().onStoreReady();

    }

    /**
     * START only refreshes the network, PAUSE or CATCHUP resumes, and any other state does a full
     * start.
     */
    private void handleStart() {
        StreamAction currentState = getState();
        if (currentState == StreamAction.START) {
            for (MXSession session : sessions) {
                session.refreshNetworkConnection();
            }
        } else if (currentState == StreamAction.PAUSE || currentState == StreamAction.CATCHUP) {
            handleResume();
        } else {
            // Without sessions from an intent, nothing starts and the state stays unchanged.
            if (null == sessions) {
                return;
            }

            instance = this;
            // starts all the sessions
            for (MXSession session : sessions) {
                if (null == session) {
                    continue;
                }
                MXDataHandler dataHandler = session.getDataHandler();
                // Aborts the whole start, not just this session: state is not set to START, and
                // sessions registered earlier in the loop stay registered.
                if (null == dataHandler || null == dataHandler.getStore()) {
                    return;
                }

                registerSession(session);
            }
            startForegroundNotification();
            setState(StreamAction.START);
        }
    }

    /**
     * Pauses only from START or RESUME; any other state is left untouched.
     */
    private void handlePause() {
        StreamAction currentState = getState();
        if ((StreamAction.START == currentState) || (StreamAction.RESUME == currentState)) {
            if (null != sessions) {
                for (MXSession session : sessions) {
                    session.pauseEventStream();
                }

                setState(StreamAction.PAUSE);
            }
        }
    }

    /**
     * Always ends in START, even with no sessions.
     */
    private void handleResume() {
        if (null != sessions) {
            for (MXSession session : sessions) {
                session.resumeEventStream();
            }
        }
        setState(StreamAction.START);
    }

    /**
     * Dead sessions are skipped, so their listeners are not removed. Clearing the lists lets the
     * next start command take new ids.
     */
    private void shutdownStream() {
        stopForeground(true);
        if (null != sessions) {
            for(MXSession session : sessions) {
                // stop the stream and remove the listeners
                if (session.isAlive()) {
                    session.stopEventStream();
                    session.getDataHandler().removeListener(eventListener);
                    session.getDataHandler().getBingRulesManager().removeBingRulesUpdateListener(bingRulesListener);
                }
            }
        }
        setState(StreamAction.STOP);
        matrixIds = null;
        sessions = null;
        instance = null;
    }

    /**
     * Needs a current session. Before Android 7.1 the service always goes foreground; from 7.1
     * only when foregroundNotification is set.
     */
    private void startForegroundNotification() {
        if (null == ServiceLocator.getInstance().getSessionManager().getCurrentSession()) {
            return;
        }
        if (foregroundId == -1 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || foregroundNotification)) {
            Notification notice = buildNotification();
            startForeground(61, notice);
            foregroundId = 42;
            // HideNoticeService posts its own foreground notification under the same id 61 and
            // then removes it.
            Intent intent = new Intent(EventStreamService.this, HideNoticeService.class);
            startService(intent);
        }
    }

    /**
     * The thread and handler are static, so every service object shares one notifications thread.
     */
    private Handler getNotificationsHandler() {
        // create the bg thread only it is really required
        if (null == notificationsThread) {
            try {
                notificationsThread = new HandlerThread("NotificationsService_" + System.currentTimeMillis(), Thread.MIN_PRIORITY);
                notificationsThread.start();
            } catch (Exception e) {
                Log.e("EventStreamService", "getNotificationsHandler() failed: " + e.getMessage());
            }
        }

        // create the handler only once
        if (null == notificationsHandler) {
            // If the thread failed to start, getLooper throws here; the catch leaves the handler
            // null, and the main looper is used.
            try {
                notificationsHandler = new Handler(notificationsThread.getLooper());
            } catch (Exception e) {
                Log.e("EventStreamService", "getNotificationsHandler() failed: " + e.getMessage());
            }
        }

        // fall back to the main thread when the bg handler could not be created
        return (null == notificationsHandler) ? new Handler(getMainLooper()) : notificationsHandler;
    }

    /**
     * Cancels the app's notifications at once; cache clearing follows later on the notifications
     * thread.
     */
    private void clearNotifications() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            try {
                notificationManager.cancelAll();
            } catch (Exception e) {
                Log.e("EventStreamService", "## clearNotification() failed " + e.getMessage());
            }
        }

        getNotificationsHandler().post(new Runnable() {
            @Override
            public void run() {
                clearCaches();
            }
        });
    }

    /**
     * roomEvents and roomNotifications may still be null, so they are checked before clearing.
     */
    private void clearCaches() {
        pendingEvents.clear();

        if (null != roomEvents) roomEvents.clear();
        if (null != roomNotifications) roomNotifications.clear();
    }

    private final BingRulesManager.onBingRulesUpdateListener bingRulesListener = new BingRulesManager.onBingRulesUpdateListener() {
        @Override
        public void onBingRulesUpdate() {
            scheduleCacheReset();
        }
    };

    /**
     * Runs on the same thread as clearCaches, so resetting and clearing never interleave.
     */
    private void scheduleCacheReset() {
        // post to the notifications thread
        getNotificationsHandler().post(new Runnable() {
            @Override
            public void run() {
                resetRoomEvents();
            }
        });
    }

    private void resetRoomEvents() {
        roomEvents = null;
    }

    private ArrayList<MXSession> sessions;
    private ArrayList<String> matrixIds;

    @SuppressLint("NewApi")
    public Notification buildNotification() {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse and update the same
        // PendingIntent.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, AppUtils.createLaunchIntent(this), PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel is created before building, so the channel id used below exists on Android 8
        // and later.
        NotificationHelper.createNotificationChannel(this);
        Notification notice = new NotificationCompat.Builder(this, "LISTEN_FOR_EVENTS_NOTIFICATION_CHANNEL_ID")
                .setSmallIcon(notificationIcon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(notificationTitle)
                .setContentText(notificationSubTitle)
                .setPriority(1)
                .setContentIntent(contentIntent)
                .build();

        // keep the notification ongoing and not clearable
        notice.flags |= Notification.FLAG_ONGOING_EVENT;
        notice.flags |= Notification.FLAG_NO_CLEAR;
        return notice;
    }

    /**
     * Allows one incoming or in-progress call at a time. This only records the call id and state;
     * no notification is posted here.
     */
    public void displayIncomingCallNotification(MXSession session, Room room, Event event, String callId, BingRule rule) {
        Log.d("EventStreamService", "displayIncomingCallNotification : " + callId + " in " + room.getRoomId());

        if(!TextUtils.isEmpty(incomingCallId)) {
            Log.d("EventStreamService", "displayIncomingCallNotification : the incoming call in progress is already displayed");
            return;
        }

        if(!TextUtils.isEmpty(callInProgressId)) {
            Log.d("EventStreamService", "displayIncomingCallNotification : a 'call in progress' notification is displayed");
            return;
        }

        boolean callIsActive = session.getDataHandler().getCallsManager() != null && session.getDataHandler().getCallsManager().hasActiveCalls();
        // The call is recorded only when no other call is active; otherwise nothing changes.
        if (!callIsActive) {
            callState = CallState.INCOMING_CALL;
            incomingCallId = callId;
        } else {
            Log.d("EventStreamService", "displayIncomingCallNotification : do not display the incoming call notification because there is a pending call");
        }
    }

    /**
     * Drops the event if notifications are off, it was seen already, or it lacks a body
     * (membership events excepted), is from the open room, or its room or session is missing.
     */
    public void prepareNotification(final Event event, final RoomState roomState, final BingRule rule) {
        if (!AppSettings.INSTANCE.isShowNotification()) {
            return;
        }

        if(!FinoChatClient.getInstance().getOptions().getNotification().isNotificationEnable) {
            return;
        }

        if (pendingEvents.containsKey(event.eventId)) {
            // ignore this event, it's already processed
            return;
        }

        if (event.isCallEvent()) {
            prepareCallNotification(event, rule);
            return;
        }

        if (!event.getContent().getAsJsonObject().has("body") && !"m.room.member".equals(event.getType()) && !event.isCallEvent()) {
            return;
        }

        if (event.roomId != null && event.roomId.equals(RoomUserHolder.getInstance().getRoomId())) {
            // DON'T bing when it is the currently opened room
            Log.d("EventStreamService", "prepareNotification : don't bing because it is the currently opened room");
            return;
        }

        if (!event.getContent().getAsJsonObject().has("body") && !"m.room.member".equals(event.getType())) {
            return;
        }

        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        if (session == null || !session.isAlive()) {
            return;
        }

        // only notify for rooms known to the session
        final Room room = session.getDataHandler().getRoom(event.roomId);
        if (room == null) {
            return;
        }

        // An event with no rule falls back to the default rule.
        final BingRule bingRule = (rule != null) ? rule : defaultBingRule;

        RoomEventHandler roomEventHandler = ServiceLocator.getInstance().getChatRoomManager().getRoomEventHandler();
        // A room event handler that handles the event stops the system notification.
        boolean notifHandled = roomEventHandler != null && roomEventHandler.onMessageNotify(event, roomState, bingRule);
        if (notifHandled) {
            return;
        }

        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        Map<String, List<NotificationHelper.NotificationItem>> roomNotifications = new HashMap<>();
        // A one-item map for this room, so only this event is grouped and posted.
        roomNotifications.put(event.roomId, Collections.singletonList(new NotificationHelper.NotificationItem(event.roomId, event.eventId, bingRule)));
        Map<String, NotificationHelper.NotificationGroup> notificationGroups = NotificationHelper.getNotificationGroups(getApplicationContext(), roomNotifications, false);
        for (Map.Entry<String, NotificationHelper.NotificationGroup> entry : notificationGroups.entrySet()) {
            NotificationHelper.NotificationGroup group = entry.getValue();

            if (TextUtils.equals(RoomUserHolder.getInstance().getRoomId(), event.roomId) && !ActivityTracker.Companion.isInBackground()) {
                // skip
            } else {
                // Tag roomId with id 60 keeps at most one notification per room; a newer event
                // replaces the older one.
                notificationManagerCompat.notify(event.roomId, 60, group.notification);
            }
        }
    }

    /**
     * Does nothing unless a call is incoming or in progress. Only the id matching the current
     * state is cleared.
     */
    public void cancelCallNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if ((CallState.CALL_IN_PROGRESS != callState) && (CallState.INCOMING_CALL != callState)) {
            return;
        }

        if (CallState.CALL_IN_PROGRESS == callState) {
            callInProgressId = null;
        } else {
            incomingCallId = null;
        }

        notificationManager.cancel(123);
        // Also removes the service's own foreground notification.
        stopForeground(true);
        callState = CallState.NONE;
    }

    private String callInProgressId = null;
    private String incomingCallId = null;

    /**
     * Only call invites go further; other call events are dropped.
     */
    private void prepareCallNotification(Event event, BingRule rule) {
        if(!event.getType().equals(Event.EVENT_TYPE_CALL_INVITE)) {
            Log.d("EventStreamService", "prepareCallNotification : don't bing - Call invite");
            return;
        }

        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        if (session == null || !session.isAlive()) {
            Log.d("EventStreamService", "prepareCallNotification : don't bing - no session");
            return;
        }

        final Room room = session.getDataHandler().getRoom(event.roomId);
        if(room == null) {
            Log.d("EventStreamService", "prepareCallNotification : don't bing - the room does not exist");
            return;
        }

        // A missing or non-string call_id throws, leaving callId null, so no call is recorded.
        String callId = null;
         try {
             callId = event.getContentAsJsonObject().get("call_id").getAsString();
        } catch (Exception e) {
            Log.e("EventStreamService", "prepareNotification : getContentAsJsonObject " + e.getMessage());
        }

        if(!TextUtils.isEmpty(callId)) {
            displayIncomingCallNotification(session, room, event, callId, rule);
        }
    }

    private boolean paused = false;

    private boolean catchupPending = false;

    /**
     * With checkState false, catch-up runs from any state. CATCHUP is set even when there are no
     * sessions.
     */
    private void catchup(boolean checkState) {
        final StreamAction currentState = getState();
        // with checkState set, only catch up from an active stream state
        boolean isCatchupPermitted =
                !checkState ||
                        (currentState == StreamAction.CATCHUP) ||
                        (currentState == StreamAction.PAUSE) ||
                        (StreamAction.START == currentState);

        if(isCatchupPermitted) {
            if (null != sessions) {
                for (MXSession session : sessions) {
                    session.catchupEventStream();
                }
            }

            setState(StreamAction.CATCHUP);
        }
    }

    private final MXEventListener eventListener = new MXEventListener() {

        private void clearPendingEvents() {
            pendingEvents.clear();
        }

        @Override
        public void onBingEvent(Event event, RoomState roomState, BingRule bingRule) {
            prepareNotification(event, roomState, bingRule);
        }

        @Override
        public void onLiveEventsChunkProcessed(String fromToken, String toToken) {
            getNotificationsHandler().post(this::clearPendingEvents);

            // Catch-up repeats while any session has an active call; with no call during CATCHUP,
            // all calls end and the state drops back to PAUSE.
            if ((StreamAction.CATCHUP == state) || (StreamAction.PAUSE == state)) {
                boolean hasActiveCalls = false;

                for (MXSession session : sessions) {
                    hasActiveCalls |= (null != session.mCallsManager) && session.mCallsManager.hasActiveCalls();
                }

                if (hasActiveCalls) {
                    Log.d("EventStreamService", "onLiveEventsChunkProcessed : Catchup again because there are active calls");
                    catchup(false);
                } else if (StreamAction.CATCHUP == state) {
                    Log.d("EventStreamService", "onLiveEventsChunkProcessed : no Active call");
                    ICallsManager callsManager = ServiceLocator.getInstance().getCallsManager();
                    if(callsManager != null) callsManager.release();
                    setState(StreamAction.PAUSE);
                }
            }
        }

        @Override
        public void onReceiptEvent(String roomId, List<String> senderIds) {
            // The user's own receipt means the room was read, so its notification is removed.
            String myUserId = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId();
            if(senderIds.contains(myUserId)) {
                cancelRoomNotification(myUserId, roomId);
            }
        }
    };
}
