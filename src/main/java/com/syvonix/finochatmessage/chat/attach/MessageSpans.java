/*
 * Builds the clickable text shown for chat notices and sorts notices by the noticeType value in a
 * message's extra map. The red-packet builder picks its format arguments by whether the current
 * session user sent the packet, then makes the fc_red_packet phrase clickable. The highlight
 * builder makes the "highlink" substring of the message body clickable, or returns null. The
 * notice checks accept null and compare noticeType with fixed strings. One shared instance is
 * exposed through the static field.
 */
package com.syvonix.finochatmessage.chat.attach;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Action;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class MessageSpans {

    public static final MessageSpans instance = new MessageSpans();

    private MessageSpans() {
    }

    @Nullable
    public final SpannableString buildRedPacketSpan(@NotNull final Context context, @NotNull final String roomId, @NotNull final Message message,
                                                    @NotNull final Action action) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(action, "action");

        String body;

        // The current session is looked up twice, and if either lookup gives null, throwNpe ends
        // the call with a NullPointerException.
        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
        }
        Room room = session.getDataHandler().getRoom(roomId);
        Object senderIdObj = message.extra.get("senderId");
        MXSession currentSession = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        if (currentSession == null) {
            Intrinsics.throwNpe();
        }
        // When senderId in extra equals the current user's id, this user sent the packet, so the
        // receiver's display name is the first argument and fc_you the second. Otherwise fc_you
        // comes first and the sender's name second.
        if (Intrinsics.areEqual(senderIdObj, currentSession.getMyUserId())) {
            String receiverId = (String) message.extra.get("receiverId");
            // checkExpressionValueIsNotNull throws when no room is found for roomId.
            Intrinsics.checkExpressionValueIsNotNull(room, "room");
            String receiverDisplayName = RoomHelper.getMemberName(receiverId, room.getState());
            body = context.getString(R.string.fc_wallet_sb_received_sb_red_packet,
                    receiverDisplayName, context.getString(R.string.fc_you));
        }else {
            String senderId = (String) senderIdObj;
            Intrinsics.checkExpressionValueIsNotNull(room, "room");
            String senderDisplayName = RoomHelper.getMemberName(senderId, room.getState());
            body = context.getString(R.string.fc_wallet_sb_received_sb_red_packet,
                    context.getString(R.string.fc_you), senderDisplayName);
        }


        String highLink = context.getString(R.string.fc_red_packet);

        final String content = body;


        // The search is case-sensitive and starts at index 0, so only the first occurrence of the
        // fc_red_packet text becomes clickable.
        int start = StringsKt.indexOf(content, highLink, 0, false);
        int end = start + highLink.length();

        ClickableSpan linkSpan = new ColoredActionSpan(action, context);

        SpannableString spannable = new SpannableString(content);
        spannable.setSpan(linkSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    @Nullable
    public final SpannableString buildHighlightSpan(@NotNull Message message, @NotNull Action action) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(action, "action");

        final String content = message.body;
        Object highLinkObj =  message.extra.get("highlink");
        // A highlink value that is not a String counts as missing and gives null.
        String highLink = highLinkObj instanceof String ? (String) highLinkObj : null;
        if (highLink == null) return null;

        Integer start = null;
        Integer end = null;
        if (content != null) {
            // indexOf returns -1 rather than null when highLink is missing, so the check
            // below also rejects a negative start.
            start = StringsKt.indexOf((CharSequence) content, highLink, 0, false);
        }
        if (start != null) {
            // Example: body "Tap here now" with highlink "here" gives start 4 and end 8, so the
            // span covers exactly "here".
            end = Integer.valueOf(start.intValue() + highLink.length());
        }
        if (start == null || end == null || start < 0) return null;

        ClickableSpan linkSpan = new ActionSpan(action);

        SpannableString spannable = new SpannableString(content);
        spannable.setSpan(linkSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public final boolean isComplianceNotice(@Nullable Message message) {
        try {
            // A null message, null extras, or a noticeType other than exactly COMPLIANCE all give
            // false. Any exception thrown while reading is swallowed and also gives false.
            Map<String, Object> extra = message == null ? null : message.extra;
            Object noticeType = extra == null ? null : extra.get("noticeType");
            return "COMPLIANCE".equals(noticeType);
        }catch (Exception e){
        }
        return false;
    }

    public final boolean isTransposeNotice(@Nullable Message message) {
        try {
            Map<String, Object> extra = message == null ? null : message.extra;
            Object noticeType = extra == null ? null : extra.get("noticeType");
            boolean isTransposeNotice = "TRANSPOSE".equals(noticeType);
            if (isTransposeNotice){
                // Logs the body with a debug line saying whether this is a room-conversion notice,
                // then returns the result.
                AppLogger.logDebug("systemNotice", (message == null ? null :  message.body) + "    是否为房间转换消息 ： 是");
            }else{
                AppLogger.logDebug("systemNotice", (message == null ? null :  message.body) + "    是否为房间转换消息 ： 不是");
            }
            return isTransposeNotice;
        }catch (Exception e){
        }
        return false;
    }

    public final boolean isOpenRedPacketNotice(@Nullable Message message) {
        // There is no try block here, unlike the two checks above, but the null checks still make
        // a null message or null extras return false.
        Map<String, Object> extra = message == null ? null : message.extra;
        Object noticeType = extra == null ? null : extra.get("noticeType");
        return Intrinsics.areEqual((Object)"OPEN_RED_PACKET", noticeType);
    }

    public final boolean isSwanLocalNotice(@Nullable Message message) {
        Map<String, Object> extra = message == null ? null : message.extra;
        Object noticeType = extra == null ? null : extra.get("noticeType");
        return Intrinsics.areEqual((Object) "SWAN_LOCAL", noticeType);
    }
}
