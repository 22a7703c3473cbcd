/*
 * Shows a banner for the group conference held in a room's active widget, with the joined-member
 * count and avatars, and lets the user join it or hang up. bindSession() must run before attach(),
 * because refresh2() does nothing without a room and a session. attach() refreshes once and then
 * follows WidgetManager updates until detach(). Each refresh fetches the active widget, notifies
 * the CallClickListener when the widget object changes, and fades the view in or out depending on
 * the widget content. Tapping the info bar opens a join prompt whose Join button opens the widget
 * through an ARouter route, while the hang-up bar asks the calls manager to hang up.
 */
package com.syvonix.finochatmessage.chat.ui.call.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jakewharton.rxbinding2.view.RxView;
import com.syvonix.finochat.modules.room.detail.adapter.RoomMemberAdapter;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.repository.widgets.Widget;
import com.syvonix.finochat.repository.widgets.WidgetManager;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochat.services.ICallsManager;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.util.Log;

/**
 * A view representing the active Widget to show the ongoing conference call.
 */
public class VectorOngoingConferenceCallView extends RelativeLayout {
    private static final String TAG = VectorOngoingConferenceCallView.class.getSimpleName();

    private RelativeLayout conferenceInfoLayout;
    private RelativeLayout hangUpLayout;
    /**
     * Join prompt shown over the banner; it is toggled by fading its alpha and then setting its
     * visibility.
     */
    private RelativeLayout whetherJoinTipLayout;
    private TextView conferenceInfoText;
    private RecyclerView avatarList;
    private View joinDivider;
    private RoomMemberAdapter avatarAdapter;

    /**
     * Height of conferenceInfoLayout, captured at the end of the fade-in and reset to 0 by
     * hideView().
     */
    private int minHeight;

    /**
     * Height of the join prompt, captured when its fade-in ends and reset to 0 by hideView().
     */
    private int maxHeight;

    // data source
    private Room room;
    private MXSession session;

    /**
     * Fired from refresh2() whenever the active widget object changes, not on clicks.
     */
    public interface CallClickListener {
        void onCall();
    }

    // notified when the active widget changes
    private CallClickListener callClickListener;

    /**
     * Every constructor calls initViews(), so each inflation path builds the same layout and click
     * bindings.
     */
    public VectorOngoingConferenceCallView(final Context context) {
        super(context);
        initViews();
    }

    public VectorOngoingConferenceCallView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VectorOngoingConferenceCallView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    // current conference widget
    private Widget activeWidget;

    // conferenceWidgetListener
    private final WidgetManager.WidgetUpdateListener widgetListener = this::onWidgetChanged;

    /**
     * Ignores the passed widget and rereads this room's active widget, so an update for any room
     * triggers a full re-evaluation here.
     */
    private void onWidgetChanged(Widget widget) {
        refresh2();
    }

    /**
     * Inflates the layout and binds the click handlers.
     */
    @SuppressLint("CheckResult")
    private void initViews() {
        View.inflate(getContext(), R.layout.fc_ongoing_conference_call, this);
        conferenceInfoLayout = findViewById(R.id.rlConferenceInfo);
        whetherJoinTipLayout = findViewById(R.id.rlWhetherJoinTip);
        // throttleFirst lets the first click through and drops further clicks for 2 s, so a double
        // tap acts once. The error consumer only logs.
        RxView.clicks(conferenceInfoLayout).throttleFirst(2, TimeUnit.SECONDS).subscribe(this::onConferenceInfoClicked, VectorOngoingConferenceCallView::logConferenceInfoError);
        TextView tvCancel = findViewById(R.id.tvCancel);
        RxView.clicks(tvCancel).throttleFirst(2, TimeUnit.SECONDS).subscribe(this::onCancelClicked, VectorOngoingConferenceCallView::logCancelError);
        joinDivider = findViewById(R.id.dividerJoin);
        RelativeLayout rlJoin = findViewById(R.id.rlJoin);
        RxView.clicks(rlJoin).throttleFirst(2, TimeUnit.SECONDS).subscribe(this::onJoinClicked, VectorOngoingConferenceCallView::logJoinError);
        hangUpLayout = findViewById(R.id.rlHangUp);
        RxView.clicks(hangUpLayout).throttleFirst(2, TimeUnit.SECONDS).subscribe(this::onHangUpClicked, VectorOngoingConferenceCallView::logHangUpError);
        conferenceInfoText = findViewById(R.id.tvConferenceInfo);
        avatarList = findViewById(R.id.rvAvatars);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        avatarList.setLayoutManager(layoutManager);
        // Requires an Activity context, since any other context makes this cast throw
        // ClassCastException. The value 20 is passed to RoomMemberAdapter as is.
        avatarAdapter = new RoomMemberAdapter((Activity) getContext(), 20);
        avatarList.setAdapter(avatarAdapter);
    }

    /**
     * The join prompt opens only in a direct room and only when the calls manager reports no call
     * in progress. A missing calls manager counts as not being in a call.
     */
    private void onConferenceInfoClicked(Object o) throws Exception {
        if (!RoomHelper.isDirectRoom(room)) {
            return;
        }

        ICallsManager callsManager = ServiceLocator.getInstance().getCallsManager();
        if (callsManager != null && callsManager.isInCall()) {
            return;
        }

        whetherJoinTipLayout.setVisibility(VISIBLE);
        // maxHeight is read after the fade-in ends, once the prompt has been laid out.
        whetherJoinTipLayout.animate().alpha(1.0f).withEndAction(this::updateMaxHeight);
    }

    private static void logConferenceInfoError(Throwable t) throws Exception {
        Log.e(TAG, "Click ConferenceInfo : " + t.getLocalizedMessage());
    }

    private void onCancelClicked(Object o) throws Exception {
        // Fades out first, then sets GONE in the end action so the prompt stops taking layout
        // space.
        whetherJoinTipLayout.animate().alpha(0.0f).withEndAction(this::hideTipAfterCancel);
    }

    private static void logCancelError(Throwable t) throws Exception {
        Log.e(TAG, "Click tvCancel : " + t.getLocalizedMessage());
    }

    private void onJoinClicked(Object o) throws Exception {
        // The prompt is dismissed on every Join tap, even when the checks below then refuse to
        // join.
        whetherJoinTipLayout.animate().alpha(0.0f).withEndAction(this::hideJoinTip);
        if (!RoomHelper.isDirectRoom(room)) {
            return;
        }

        ICallsManager callsManager = ServiceLocator.getInstance().getCallsManager();
        if (callsManager != null && callsManager.isInCall()) {
            return;
        }

        joinConference();
    }

    private static void logJoinError(Throwable t) throws Exception {
        Log.e(TAG, "Click rlJoin : " + t.getLocalizedMessage());
    }

    /**
     * Without a calls manager the tap does nothing; the reason string is passed straight to
     * hangup().
     */
    private void onHangUpClicked(Object o) throws Exception {
        ICallsManager callsManager = ServiceLocator.getInstance().getCallsManager();
        if (callsManager != null) {
            callsManager.hangup("user hangup");
        }
    }

    private static void logHangUpError(Throwable t) throws Exception {
        Log.e(TAG, "Click rlHangUp : " + t.getLocalizedMessage());
    }

    /**
     * Does nothing without an active widget. Otherwise it passes the widget itself as the
     * serializable "widgetId" extra and navigates from this view's context.
     */
    private void joinConference() {
        ICallsManager callsManager = ServiceLocator.getInstance().getCallsManager();
        if (activeWidget != null) {
            ARouter.getInstance().build("/finovideochat/jitsi")
                    .withSerializable("widgetId", activeWidget)
                    .navigation(getContext());
        }
    }

    /**
     * Runs at the end of the fade-out, so the view disappears only after it turns transparent, and
     * the stored heights go back to 0.
     */
    private void hideView() {
        setVisibility(GONE);
        minHeight = 0;
        maxHeight = 0;
    }

    private void updateMinHeight() {
        minHeight = conferenceInfoLayout.getHeight();
        Log.d(TAG, "minHeight : " + minHeight + ", maxHeight : " + maxHeight);
    }

    private void hideJoinTip() {
        whetherJoinTipLayout.setVisibility(GONE);
    }

    private void hideTipAfterCancel() {
        whetherJoinTipLayout.setVisibility(GONE);
    }

    private void updateMaxHeight() {
        maxHeight = whetherJoinTipLayout.getHeight();
        Log.d(TAG, "minHeight : " + minHeight + ", maxHeight : " + maxHeight);
    }

    //==============================================================================================================
    // Lifecycle
    //==============================================================================================================

    /**
     * Refreshes the view from the room's active conference widget.
     */
    public void refresh2() {
        // Without a bound room and session nothing is recomputed, and the view keeps its current
        // state.
        if ((room == null) || (session == null)) {
            return;
        }

        boolean isDisplayed = false;
        Widget newActiveWidget = WidgetManager.getInstance().getActiveWidget(session, room);

        // check if the active Widget has been updated
        if (activeWidget != newActiveWidget) {
            activeWidget = newActiveWidget;

            // warn the call button that the call widget has been updated
            if (null != callClickListener) {
                // Listener failures are caught and logged so the banner still updates.
                try {
                    callClickListener.onCall();
                } catch (Exception e) {
                    Log.e(TAG, "## refresh() : onActiveWidgetUpdate failed " + e.getMessage());
                }
            }
        }

        if (null != activeWidget) {
            // check if the widget is an active group conference room.
            Map<String, Object> eventContent = activeWidget.getContent().data;
            if (null != eventContent) {
                // owner is read as a String and compared with our user id, while members and
                // joinedMembers are read as lists; a stored value that is not a String or a List
                // makes these casts throw ClassCastException.
                String status = (String) eventContent.get("owner");
                List<String> members = (List<String>) eventContent.get("members");
                List<String> joinedMembers = (List<String>) eventContent.get("joinedMembers");
                // Shown only when owner is set and both lists are non-empty. For example, 5
                // members with 3 joined show a count of 3 and three avatars.
                if (status != null && members != null && !members.isEmpty() && joinedMembers != null && !joinedMembers.isEmpty()) {
                    isDisplayed = true;

                    conferenceInfoText.setText(getContext().getString(R.string.fc_ongoing_group_conference_people_number, joinedMembers.size()));
                    avatarAdapter.setItems(joinedMembers);
                }
                // The owner sees the hang-up bar and everyone else sees the join divider; this
                // runs even when the banner itself will be hidden.
                if (TextUtils.equals(session.getMyUserId(), status)) {
                    hangUpLayout.setVisibility(VISIBLE);
                    joinDivider.setVisibility(GONE);
                } else {
                    hangUpLayout.setVisibility(GONE);
                    joinDivider.setVisibility(VISIBLE);
                }
            }
        }

        if (isDisplayed) {
            setVisibility(VISIBLE);
            // minHeight is taken after the fade-in ends, when the info bar has its laid-out
            // height.
            animate().alpha(1.0f).withEndAction(this::updateMinHeight);
        } else {
            animate().alpha(0.0f).withEndAction(this::hideView);
        }
        // Keeps the banner above its siblings in the parent after every refresh.
        bringToFront();
    }

    /**
     * Binds the session and the room whose active widget is shown.
     *
     * @param session      the session
     * @param room         the room
     */
    public void bindSession(MXSession session, Room room) {
        // Does not refresh; call attach() or refresh2() afterwards to show the new room's widget.
        this.session = session;
        this.room = room;
    }

    public void attach() {
        // Refreshes before subscribing, so the first state does not wait for a widget update.
        refresh2();
        WidgetManager.addListener(widgetListener);
    }

    public void detach() {
        // Must be paired with attach(); otherwise WidgetManager keeps calling back into this view.
        WidgetManager.removeListener(widgetListener);
    }

    public Widget getActiveWidget() {
        return activeWidget;
    }

    public void setCallClickListener(CallClickListener callClickListener) {
        this.callClickListener = callClickListener;
    }
}
