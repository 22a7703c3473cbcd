/*
 * Renders a call event row as one line of text with an optional leading icon. onBind picks the
 * text from the event type. Invite and answer use the SDK's textual display. Hangup chooses a
 * tappable redial prompt, a busy notice, a duration or a plain end text. Each redial prompt comes
 * from createClickableSpan, which wraps a CallRedialOnNoAnswer or CallRedialOnCancel action in a
 * RedialClickableSpan. The icon and the redial request both follow the video flag read from the
 * content's info map, and the icon also depends on whether the current session's user sent the
 * event.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import org.gallarel.androidsdk.call.IMXCall;
import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.repository.call.CallStatusFormatter;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.R;
import com.google.gson.JsonElement;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import io.reactivex.functions.Action;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.util.EventDisplay;
import org.gallarel.androidsdk.util.JsonUtils;

/**
 * 语音视频通话视图
 */
public final class CallEventViewHolder extends CommonInfoViewHolder {

    /**
     * Text view inside R.id.msg_body that receives both the call text and the compound icon.
     */
    private final TextView messageView;

    public CallEventViewHolder(@NotNull View itemView) {
        super(itemView);
        View view = itemView.findViewById(R.id.msg_body);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.msg_body)");
        this.messageView = (TextView) view;
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan set by
        // createClickableSpan, so the redial link would do nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Returns null for a null source, and a plain SpannableString when clickText is null or blank.
     * Otherwise only the first case-sensitive occurrence of clickText becomes clickable, so
     * clickText is expected to occur in source. Example: source " 未接通 点击重拨" with clickText "点击重拨"
     * gives start 5 and end 9, covering the last four characters.
     */
    private SpannableString createClickableSpan(String source, String clickText, Action action) {
        if (source == null) {
            return null;
        }
        if ((clickText == null || StringsKt.isBlank((CharSequence) clickText))) {
            return new SpannableString(source);
        }
        int start = StringsKt.indexOf((CharSequence) source, clickText, 0, false);
        int end = start + clickText.length();

        ClickableSpan redialClick = new RedialClickableSpan(action);

        SpannableString spannable = new SpannableString(source);
        spannable.setSpan(redialClick, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Shows the call summary text and, for voice or video calls, an end-of-call icon.
     *
     * @param row messageRow
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        Event event = row.getEvent();
        if (event.isEncrypted()) {
            // The type switch below reads the decrypted event's type, while content and sender are
            // read from row.getEvent().
            event = event.getClearEvent();
        }

        messageView.setMaxWidth(maxContentWidth(row));

        JsonElement body = row.getEvent().getContent();

        // The content becomes a plain Map by passing its JSON text through JsonUtils, and
        // getAsJsonObject requires the content to be a JSON object.
        Map content = JsonUtils.toMap(body.getAsJsonObject().toString());

        Map info;
        Object infoObj = content.get("info");
        if (infoObj instanceof Map) {
            info = (Map) infoObj;
        } else {
            info = null;
        }
        String isVideoCall = null;
        if (info != null) {
            Object isVideo = info.get("isVideoCall");
            // Only a String value is kept. The icon switch maps "1" to video and "0" to voice, and
            // the redial actions treat anything but "1" as voice.
            if (isVideo instanceof String) {
                isVideoCall = (String) isVideo;
            }
        }
        String type = event.type;
        if (type != null) {
            // Types other than invite, answer and hangup set no text here.
            switch (type) {
                case "m.call.invite":
                case "m.call.answer":
                    EventDisplay ed = new EventDisplay(getMContext(), row.getEvent(), row.getRoomState());
                    CharSequence textualDisplay = ed.getTextualDisplay();
                    messageView.setText(" " + textualDisplay);
                    break;
                case "m.call.hangup":
                    Object reasonObj = content.get("reason");
                    String reason = null;
                    if (reasonObj instanceof String) {
                        reason = (String) reasonObj;
                    }
                    // Other reasons fall back to the duration-based text
                    boolean reasonShown = false;
                    if (reason != null) {
                        SpannableString span;
                        switch (reason) {
                            case IMXCall.CALL_ERROR_USER_NOT_RESPONDING:
                                // The no-response reason becomes a prompt whose clickable part
                                // runs CallRedialOnNoAnswer with this call's video flag.
                                span = createClickableSpan(" 未接通 点击重拨", "点击重拨", new CallRedialOnNoAnswer(isVideoCall));
                                messageView.setText(span);
                                reasonShown = true;
                                break;
                            case "busy":
                                messageView.setText(" 忙线中");
                                reasonShown = true;
                                break;
                        }
                    }
                    if (!reasonShown) {
                        Object durationObj = null;
                        if (info != null) {
                            durationObj = info.get("duration");
                            // Only a Double duration counts; any other value type is treated as
                            // missing.
                            if (durationObj instanceof Double) {
                                durationObj = Double.valueOf(((Double) durationObj).doubleValue());
                            } else {
                                durationObj = null;
                            }
                        }
                        Double duration = (Double) durationObj;

                        // The duration is truncated to int before the comparison, so -1.0 selects
                        // the cancelled redial prompt, and so would -1.5.
                        if (duration != null && Integer.valueOf((int) duration.doubleValue()).equals(-1)) {
                            messageView.setText(createClickableSpan(" 已取消 点击重拨", "点击重拨", new CallRedialOnCancel(isVideoCall)));
                        } else if (duration != null) {
                            // The cast to long comes before the integer division, so 65432.0
                            // becomes 65432 and then 65 seconds before CallStatusFormatter formats
                            // it.
                            messageView.setText(" \u901A\u8BDD\u65F6\u957F " + CallStatusFormatter.formatDuration((long) (duration.doubleValue()) / 1000));
                        } else {
                            messageView.setText(" 通话结束");
                        }
                    }
                    break;
            }
        }

        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        String myUserId = session != null ? session.getMyUserId() : null;
        // Case-sensitive match of the current user ID against the sender. With no session,
        // myUserId is null, and the match succeeds only if the sender is also null.
        boolean isOwnCall = StringsKt.equals(myUserId, row.getEvent().sender, false);
        if (isVideoCall != null) {
            int resIco = 0;
            // Any other value leaves resIco at 0, and the message shows no icon.
            switch (isVideoCall) {
                case "1":
                    // Own calls use the blue end icon, and other people's calls use the white one.
                    resIco = isOwnCall ? R.drawable.v_video_ico_end_blue : R.drawable.v_video_ico_end_white;
                    break;
                case "0":
                    resIco = isOwnCall ? R.drawable.v_voice_ico_end_blue : R.drawable.v_voice_ico_end_white;
                    break;
            }
            messageView.setCompoundDrawablesWithIntrinsicBounds(resIco != 0 ? ContextCompat.getDrawable(getMContext(), resIco) : null, null, null, null);
        } else {
            // Without a video flag the icon is cleared, so a view bound earlier with an icon does
            // not keep it.
            messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
