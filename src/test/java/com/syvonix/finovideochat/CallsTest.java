package com.syvonix.finovideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.repository.widgets.Widget;
import com.syvonix.finochat.repository.widgets.WidgetManager;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.services.ICallsManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finovideochat.activity.JitsiCallActivity;
import com.syvonix.finovideochat.activity.JitsiIncomingCallActivity;
import com.syvonix.finovideochat.activity.SingleCallActivity;
import com.syvonix.finovideochat.widget.manager.CallFloatingManager;
import com.syvonix.finovideochat.widget.manager.CallManager;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.call.IMXCall;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.jitsi.meet.sdk.JitsiMeetView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Calls between two sessions of one process on the in-process homeserver: the app's logged-in
 * session and a second session of another user, both attached to the calls manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class CallsTest {

    private static int run;

    private Application app;
    private ICallsManager callsManager;
    private MXSession me;
    private MXSession peer;
    private String roomId;
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        run++;
        Sdk.loginNewUser("vc_me" + run);
        me = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        peer = secondSession("vc_peer" + run);
        callsManager = ServiceLocator.getInstance().getCallsManager();
        callsManager.addSession(me);
        callsManager.addSession(peer);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        // every sound plays (a second long), and the test sees each player the app makes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        JsonObject params = new JsonObject();
        params.addProperty("is_direct", true);
        JsonArray invite = new JsonArray();
        invite.add(peer.getMyUserId());
        params.add("invite", invite);
        // every member may start a conference (its widget is a state event)
        JsonObject powerLevels = new JsonObject();
        powerLevels.addProperty("state_default", 0);
        params.add("power_level_content_override", powerLevels);
        roomId = Sdk.homeserver().createRoom(me.getCredentials().accessToken, params);
        Sdk.homeserver().joinRoom(peer.getCredentials().accessToken, roomId);
        assertTrue(Sdk.await(() -> joined(me) == 2 && joined(peer) == 2));
    }

    @After
    public void tearDown() {
        callsManager.release();
        peer.stopEventStream();
        Sdk.endServices();
    }

    private int joined(MXSession session) {
        Room room = session.getDataHandler().getRoom(roomId, false);
        return room != null ? room.getJoinedMembers().size() : 0;
    }

    /** A second user's session, made and kept by the session manager as the app makes its sessions. */
    private static MXSession secondSession(String user) throws InterruptedException {
        Sdk.homeserver().registerUser(user, "secret", user);
        Credentials credentials = Sdk.homeserver().login(user, "secret", null);
        HomeServerConnectionConfig config = new HomeServerConnectionConfig(
                Uri.parse(Sdk.client().getOptions().getApiURL()), null, credentials, null, false);
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession session = sessionManager.createSession(config);
        sessionManager.setSession(session);
        session.startEventStream(null);
        Sdk.await(() -> session.getDataHandler().isInitialSyncComplete());
        return session;
    }

    /** The next screen the app started of that class, once it starts one. */
    private <T extends Activity> ActivityController<T> nextScreen(Class<T> screen) throws InterruptedException {
        AtomicReference<Intent> found = new AtomicReference<>();
        Sdk.await(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                    found.set(intent);
                }
            }
            return found.get() != null;
        });
        assertNotNull("no " + screen.getSimpleName() + " started", found.get());
        return Robolectric.buildActivity(screen, found.get()).setup();
    }

    private IMXCall callOf(MXSession session, String callId) {
        return session.getDataHandler().getCallsManager().getCallWithCallId(callId);
    }

    private boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE && ((View) view.getParent()).getVisibility() == View.VISIBLE;
    }

    /** Whether the app is playing that sound now. */
    private boolean playing(int sound) {
        for (ShadowMediaPlayer player : players) {
            if (player.getSourceResId() == sound && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    private boolean silent() {
        for (ShadowMediaPlayer player : players) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                return false;
            }
        }
        return true;
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
    }

    @Test
    public void aVoiceCallRingsOnTheOtherSessionWhichAnswersAndTheButtonsDriveTheCall() throws Exception {
        callsManager.startVoiceCall(roomId, me.getMyUserId());

        ActivityController<SingleCallActivity> caller = nextScreen(SingleCallActivity.class);
        String callId = caller.getIntent().getStringExtra("callId");
        assertEquals(me.getMyUserId(), caller.getIntent().getStringExtra("matrixId"));
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_INVITE_SENT.equals(callOf(me, callId).getCallState())));
        assertFalse(callOf(me, callId).isVideo());
        assertTrue("the caller sees the in-call buttons", shown(caller.get(), R.id.rl_audio_onReady_btn));
        assertTrue("the caller hears the ringback", playing(R.raw.ringback));

        ActivityController<SingleCallActivity> callee = nextScreen(SingleCallActivity.class);
        assertEquals(peer.getMyUserId(), callee.getIntent().getStringExtra("matrixId"));
        assertEquals(callId, callee.getIntent().getStringExtra("callId"));
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_RINGING.equals(callOf(peer, callId).getCallState())));
        assertTrue(callOf(peer, callId).isIncoming());
        assertTrue("the callee sees answer and refuse", shown(callee.get(), R.id.rl_audio_onIncoming_btn));
        assertTrue("the callee's phone rings", playing(R.raw.ring));

        callee.get().findViewById(R.id.audioAnswerBtn).performClick();
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_CONNECTED.equals(callOf(peer, callId).getCallState())
                && IMXCall.CALL_STATE_CONNECTED.equals(callOf(me, callId).getCallState())));
        Sdk.await(() -> shown(callee.get(), R.id.rl_audio_onReady_btn));
        assertTrue("connected, the callee sees the in-call buttons", shown(callee.get(), R.id.rl_audio_onReady_btn));
        assertTrue("the ringing stops once connected", silent());

        // mic and speaker
        boolean muted = audio().isMicrophoneMute();
        callee.get().findViewById(R.id.audioMicBtn).performClick();
        assertEquals(!muted, audio().isMicrophoneMute());
        boolean speaker = audio().isSpeakerphoneOn();
        callee.get().findViewById(R.id.audioSpeakerBtn).performClick();
        assertEquals(!speaker, audio().isSpeakerphoneOn());

        // hang-up ends the call on both sides and closes the caller's screen
        caller.get().findViewById(R.id.audioHangUpBtn).performClick();
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_ENDED.equals(callOf(peer, callId).getCallState())));
        assertEquals(IMXCall.CALL_STATE_ENDED, callOf(me, callId).getCallState());
        assertTrue(Sdk.await(() -> caller.get().isFinishing() && callee.get().isFinishing()));
        assertFalse(callsManager.isInCall());
        assertTrue("the other side hears the end tone", playing(R.raw.callend));
    }

    @Test
    public void aVideoCallIsAnsweredWithItsVideoViewsAndTheCameraButtonsMuteTheVideo() throws Exception {
        callsManager.startVideoCall(roomId, me.getMyUserId());

        ActivityController<SingleCallActivity> caller = nextScreen(SingleCallActivity.class);
        String callId = caller.getIntent().getStringExtra("callId");
        assertTrue(callOf(me, callId).isVideo());
        assertTrue("the video panel shows", shown(caller.get(), R.id.videoCallViewLayout));
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_INVITE_SENT.equals(callOf(me, callId).getCallState())));

        // the camera button of the in-call row mutes and unmutes the recording
        caller.get().findViewById(R.id.video_onReady_cameraOnOff).performClick();
        assertTrue(callOf(me, callId).isVideoRecordingMuted());
        caller.get().findViewById(R.id.video_onReady_cameraOnOff).performClick();
        assertFalse(callOf(me, callId).isVideoRecordingMuted());

        ActivityController<SingleCallActivity> callee = nextScreen(SingleCallActivity.class);
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_RINGING.equals(callOf(peer, callId).getCallState())));
        assertTrue(callOf(peer, callId).isVideo());
        assertTrue(shown(callee.get(), R.id.rl_video_onIncoming_btn));
        android.view.ViewGroup videos = callee.get().findViewById(R.id.video_callViewLayout);
        assertEquals("the local preview and the remote video are placed", 2, videos.getChildCount());

        // the camera goes off before answering, and stays off once connected
        callee.get().findViewById(R.id.video_onIncoming_cameraOnOff).performClick();
        assertTrue(callOf(peer, callId).isVideoRecordingMuted());
        callee.get().findViewById(R.id.video_onIncoming_answerBtn).performClick();
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_CONNECTED.equals(callOf(me, callId).getCallState())
                && shown(callee.get(), R.id.rl_video_onReady_btn)));
        assertTrue(callOf(peer, callId).isVideoRecordingMuted());
        assertFalse(shown(callee.get(), R.id.rl_video_onIncoming_btn));

        callee.get().findViewById(R.id.video_onReady_hangUpBtn).performClick();
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_ENDED.equals(callOf(me, callId).getCallState())));
        assertTrue(Sdk.await(() -> caller.get().isFinishing() && callee.get().isFinishing()));
        assertTrue("the caller hears the end tone", playing(R.raw.callend));
    }

    @Test
    public void anIncomingCallCanBeDeclined() throws Exception {
        callsManager.startVoiceCall(roomId, me.getMyUserId());
        ActivityController<SingleCallActivity> caller = nextScreen(SingleCallActivity.class);
        String callId = caller.getIntent().getStringExtra("callId");
        ActivityController<SingleCallActivity> callee = nextScreen(SingleCallActivity.class);
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_RINGING.equals(callOf(peer, callId).getCallState())));
        assertTrue(playing(R.raw.ring));

        callee.get().findViewById(R.id.audioRefuseBtn).performClick();
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_ENDED.equals(callOf(me, callId).getCallState())));
        assertEquals(IMXCall.CALL_STATE_ENDED, callOf(peer, callId).getCallState());
        assertTrue(Sdk.await(() -> caller.get().isFinishing() && callee.get().isFinishing()));
        assertNull(callsManager.getActiveCall());
        assertTrue("the caller hears the busy tone", playing(R.raw.busy));
        assertFalse(playing(R.raw.ring));
    }

    /** The peer's screen of the call that minimisedCall() placed. */
    private ActivityController<SingleCallActivity> callee;

    /** I call the peer, who answers; then I minimise the call, whose screen goes. The call's id. */
    private String minimisedCall() throws Exception {
        callsManager.startVoiceCall(roomId, me.getMyUserId());
        ActivityController<SingleCallActivity> caller = screenOf(me);
        String callId = caller.getIntent().getStringExtra("callId");
        callee = screenOf(peer);
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_RINGING.equals(callOf(peer, callId).getCallState())));
        callee.get().findViewById(R.id.audioAnswerBtn).performClick();
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_CONNECTED.equals(callOf(me, callId).getCallState())));
        caller.get().findViewById(R.id.audio_minimizeBtn).performClick();
        assertTrue(Sdk.await(() -> caller.get().isFinishing()));
        caller.pause().stop().destroy();
        return callId;
    }

    @Test
    public void aCallMinimisesToTheFloatingWindowAndTheWindowBringsItBack() throws Exception {
        // the connected call is minimised: its screen goes, the floating window shows
        String callId = minimisedCall();
        assertTrue("the floating window shows", CallFloatingManager.INSTANCE.isFloatingShowing());
        assertTrue(callsManager.isInCall());

        // a tap on the floating window opens this call's screen again
        tap(floatingAudio());
        ActivityController<SingleCallActivity> restored = screenOf(me);
        assertNotNull("the tap brings the call screen back", restored);
        assertEquals(callId, restored.getIntent().getStringExtra("callId"));
        assertTrue(shown(restored.get(), R.id.rl_audio_onReady_btn));
        assertFalse("the floating window goes", CallFloatingManager.INSTANCE.isFloatingShowing());
        callsManager.hangup("test over");
        callee.pause().stop().destroy();
        restored.pause().stop().destroy();
    }

    /** The next call screen the app started for that session, or null. */
    private ActivityController<SingleCallActivity> screenOf(MXSession session) throws InterruptedException {
        AtomicReference<Intent> found = new AtomicReference<>();
        Sdk.await(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && SingleCallActivity.class.getName().equals(intent.getComponent().getClassName())
                        && session.getMyUserId().equals(intent.getStringExtra("matrixId"))) {
                    found.set(intent);
                }
            }
            return found.get() != null;
        });
        return found.get() != null ? Robolectric.buildActivity(SingleCallActivity.class, found.get()).setup() : null;
    }

    private static void tap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void aCallPlacedRightAfterAMinimisedCallWasHungUpOpensItsScreens() throws Exception {
        String callId = minimisedCall();

        // hung up, and the other member calls back at once, before either side has heard the end
        callsManager.hangup("user hangup");
        callsManager.startVoiceCall(roomId, peer.getMyUserId());
        ActivityController<SingleCallActivity> callBack = screenOf(peer);
        assertNotNull("the new call's screen opens", callBack);
        String callId2 = callBack.getIntent().getStringExtra("callId");
        ActivityController<SingleCallActivity> incoming = screenOf(me);
        assertNotNull("the incoming call's screen opens", incoming);
        assertEquals(callId2, incoming.getIntent().getStringExtra("callId"));
        assertTrue(Sdk.await(() -> IMXCall.CALL_STATE_RINGING.equals(callOf(me, callId2).getCallState())));
        assertTrue(shown(incoming.get(), R.id.rl_audio_onIncoming_btn));
        assertEquals(IMXCall.CALL_STATE_ENDED, callOf(me, callId).getCallState());
        callsManager.hangup("test over");
        for (ActivityController<SingleCallActivity> screen : java.util.Arrays.asList(callee, callBack, incoming)) {
            screen.pause().stop().destroy();
        }
    }

    private View floatingAudio() throws Exception {
        java.lang.reflect.Field field = CallFloatingManager.class.getDeclaredField("audioLayout");
        field.setAccessible(true);
        return (View) field.get(CallFloatingManager.INSTANCE);
    }

    /** The Jitsi widget the room's members create, as the room screen creates it. */
    private Widget createConference(MXSession owner, boolean isVideo) throws InterruptedException {
        AtomicReference<Widget> created = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();
        Room room = owner.getDataHandler().getRoom(roomId, false);
        String other = owner == me ? peer.getMyUserId() : me.getMyUserId();
        WidgetManager.getInstance().createWidget(owner, room, isVideo, true, owner.getMyUserId(), room.getState().getMemberName(owner.getMyUserId()),
                Collections.singletonList(other), null, new ApiCallback<Widget>() {
                    public void onSuccess(Widget widget) {
                        created.set(widget);
                    }

                    public void onNetworkError(Exception e) {
                        failed.set(e.toString());
                    }

                    public void onMatrixError(MatrixError e) {
                        failed.set(e.getMessage());
                    }

                    public void onUnexpectedError(Exception e) {
                        failed.set(e.toString());
                    }
                });
        assertTrue("no conference: " + failed.get(), Sdk.await(() -> created.get() != null || failed.get() != null) && created.get() != null);
        return created.get();
    }

    private boolean hasMessage(String text) {
        for (Event event : Sdk.homeserver().messages(me.getCredentials().accessToken, roomId, null, "b", 50).chunk) {
            if (event.getContent() != null && event.getContentAsJsonObject().has("body")
                    && event.getContentAsJsonObject().get("body").getAsString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aGroupConferenceOpensThroughJitsiAndTheOwnerLeavingEndsIt() throws Exception {
        Widget widget = createConference(me, false);
        ARouter.getInstance().build("/finovideochat/jitsi").withSerializable("widgetId", widget).navigation(app);

        ActivityController<JitsiCallActivity> screen = nextScreen(JitsiCallActivity.class);
        assertTrue(Sdk.await(() -> screen.get().findViewById(R.id.tvConnecting).getVisibility() == View.GONE));
        android.view.ViewGroup rlCall = screen.get().findViewById(R.id.rlCall);
        JitsiMeetView view = (JitsiMeetView) rlCall.getChildAt(0);
        assertEquals("https://meet.videochat.example/" + widget.getConferenceId(), view.getUrl());
        assertTrue("an audio conference starts with the video muted", view.isVideoMuted());
        assertTrue(callsManager.isInCall());
        assertTrue(Sdk.await(() -> hasMessage(app.getString(R.string.finovideochat_sb_start_group_conference, "").trim())));

        // the owner hangs up: the conference ends for the room
        view.getHangupButton().performClick();
        assertTrue(Sdk.await(() -> WidgetManager.getInstance().findJitsiWidget(me, me.getDataHandler().getRoom(roomId, false)) == null));
        assertTrue(Sdk.await(() -> screen.get().isFinishing()));
        screen.pause().stop();
        assertFalse(callsManager.isInCall());

        // once it has ended, a conference another member starts there rings
        createConference(peer, true);
        ActivityController<JitsiIncomingCallActivity> invitation = nextScreen(JitsiIncomingCallActivity.class);
        assertFalse(invitation.get().isFinishing());
        invitation.get().findViewById(R.id.rlRefuse).performClick();
        invitation.pause().stop().destroy();
        screen.destroy();
    }

    @Test
    public void anIncomingConferenceInvitationRingsAndAnsweringJoinsIt() throws Exception {
        Widget widget = createConference(peer, true);

        ActivityController<JitsiIncomingCallActivity> invitation = nextScreen(JitsiIncomingCallActivity.class);
        assertTrue(callsManager.isInCall());
        android.widget.TextView name = invitation.get().findViewById(R.id.tvCalleeName);
        assertEquals("the caller is named by display name", "vc_peer" + run, name.getText().toString());

        invitation.get().findViewById(R.id.rlAnswer).performClick();
        assertTrue(invitation.get().isFinishing());
        ActivityController<JitsiCallActivity> screen = nextScreen(JitsiCallActivity.class);
        Widget opened = (Widget) screen.getIntent().getSerializableExtra("widgetId");
        assertEquals(widget.getWidgetId(), opened.getWidgetId());
        // joining writes this member into the conference's joined members
        assertTrue(Sdk.await(() -> {
            Widget now = WidgetManager.getInstance().findJitsiWidget(me, me.getDataHandler().getRoom(roomId, false));
            Object joined = now != null ? now.getWidgetContent().data.get("joinedMembers") : null;
            return joined instanceof java.util.List && ((java.util.List<?>) joined).contains(me.getMyUserId());
        }));
        screen.pause().stop().destroy();
        CallManager.INSTANCE.release();
    }

    @Test
    public void aRefusedConferenceInvitationTellsTheRoom() throws Exception {
        createConference(peer, false);
        ActivityController<JitsiIncomingCallActivity> invitation = nextScreen(JitsiIncomingCallActivity.class);
        invitation.get().findViewById(R.id.rlRefuse).performClick();
        assertTrue(invitation.get().isFinishing());
        assertFalse(callsManager.isInCall());
        assertTrue(Sdk.await(() -> hasMessage(app.getString(R.string.finovideochat_sb_refused_to_join_conference, "").trim())));
    }
}
