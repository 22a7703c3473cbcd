/*
 * Sets the text of a room notice line and turns certain notice kinds into tappable text. onBind
 * tests the message against a fixed order of kinds: compliance and transpose notices (only when
 * the license feature reports isSwan), then open red-packet notices, then local swan notices. Last
 * comes the event's ordinary textual display, with a "重新编辑" link appended for the viewer's own
 * redactions. Each branch that yields a non-null span sets that span, enables LinkMovementMethod
 * and returns; a null span falls through to the next check. The click actions are callbacks that
 * run later on tap, using the message and row captured at bind time.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.repository.event.RxBus;
import com.syvonix.finochat.repository.message.RedactHelper;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.SpanTextBuilder;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.action.NoOpAction;
import com.syvonix.finochatmessage.chat.adapter.BaseMessageAdapter;
import com.syvonix.finochatmessage.chat.attach.MessageSpans;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finocustomerserviceapi.ConsultService;
import com.syvonix.finowalletapi.WalletService;

import java.util.Map;

import io.reactivex.functions.Action;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.EventDisplay;
import org.gallarel.androidsdk.util.JsonUtils;

public final class RoomNoticeViewHolder extends BaseMessageViewHolder {

    /**
     * Every branch writes into this one text view, which is looked up once in the constructor
     * rather than on each bind.
     */
    private final TextView noticeView;

    public RoomNoticeViewHolder(@NotNull View itemView) {
        super(itemView);
        noticeView = itemView.findViewById(R.id.msg_notice);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);

        // The content is parsed once here, and the result is shared by all the kind checks and by
        // the click callbacks created below.
        Message message = JsonUtils.toMessage(row.getEvent().getContent());
        IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        FinoFeature feature = finoLicenseService.getFeature();
        // Without the isSwan feature, compliance and transpose notices get no link here and go on
        // to the later checks.
        if (feature.isSwan()) {
            if (MessageSpans.instance.isComplianceNotice(message)) {
                SpannableString span = MessageSpans.instance.buildHighlightSpan(message, new Action() {
                    @Override
                    public final void run() {
                        // Tapping a compliance notice only posts a NoOpAction on RxBus; any
                        // handling is left to the subscribers of that bus.
                        RxBus.instance.post(new NoOpAction());
                    }
                });
                if (span != null) {
                    noticeView.setText(span);
                    // Click spans in a TextView receive taps only with LinkMovementMethod set;
                    // without it the highlighted text would not react.
                    noticeView.setMovementMethod(LinkMovementMethod.getInstance());
                    return;
                }
            } else if (MessageSpans.instance.isTransposeNotice(message)) {
                SpannableString span = MessageSpans.instance.buildHighlightSpan(message, new Action() {
                    @Override
                    public final void run() {
                        // The target room comes from the message's extra map under "roomId"; a
                        // missing map or key makes the tap do nothing.
                        Map<String, Object> extra = message.extra;
                        String targetRoomId = extra != null ? (String) extra.get("roomId") : null;
                        if (targetRoomId != null) {
                            RoomActivity.Companion companion = RoomActivity.Companion;
                            Context context = itemView.getContext();
                            companion.start(context, targetRoomId, null, false);
                        }
                    }
                });
                if (span != null) {
                    noticeView.setText(span);
                    noticeView.setMovementMethod(LinkMovementMethod.getInstance());
                    return;
                }
            }
        }
        if (MessageSpans.instance.isOpenRedPacketNotice(message)) {
            Context context = itemView.getContext();
            String roomId = row.getEvent().roomId;
            SpannableString span = MessageSpans.instance.buildRedPacketSpan(context, roomId, message, new Action() {
                @Override
                public final void run() {
                    // The wallet service is looked up through ARouter at tap time; if none is
                    // returned, the tap is ignored.
                    WalletService walletService = ARouter.getInstance().navigation(WalletService.class);
                    if (walletService != null) {
                        Context context = itemView.getContext();
                        String roomId = row.getEvent().roomId;
                        // Missing extra values get fallbacks: the sender and packet id become "",
                        // the amount becomes "0.00" and the symbol becomes "FT". The
                        // congratulation is passed through even when it is null.
                        String senderId = (String) message.extra.get("senderId");
                        if (senderId == null) {
                            senderId = "";
                        }
                        String redPacketId = (String) message.extra.get("redPacketId");
                        if (redPacketId == null) {
                            redPacketId = "";
                        }
                        String amount = (String) message.extra.get("amount");
                        if (amount == null) {
                            amount = "0.00";
                        }
                        String symbol = (String) message.extra.get("symbol");
                        if (symbol == null) {
                            symbol = "FT";
                        }
                        String congratulation = (String) message.extra.get("congratulation");
                        walletService.viewRedPacket(context, roomId, senderId, redPacketId, amount, symbol, congratulation, true);
                    }
                }
            });
            if (span != null) {
                noticeView.setText(span);
                noticeView.setMovementMethod(LinkMovementMethod.getInstance());
                return;
            }
        }
        if (MessageSpans.instance.isSwanLocalNotice(message)) {
            SpannableString span = MessageSpans.instance.buildHighlightSpan(message, new Action() {
                @Override
                public final void run() {
                    // The origin ("from") and the dispatch room id are read from the current
                    // session's data handler at tap time; a missing session or handler leaves that
                    // value null.
                    ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
                    MXSession session = sessionManager.getCurrentSession();

                    String from;
                    MXDataHandler dataHandler;
                    if (session == null
                            || (dataHandler = session.getDataHandler()) == null) {
                        from = null;
                    } else {
                        from = dataHandler.getSwanContent("from");
                    }
                    sessionManager =
                            ServiceLocator.getInstance().getSessionManager();
                    session = sessionManager.getCurrentSession();

                    String roomId;
                    if (session == null
                            || (dataHandler = session.getDataHandler()) == null) {
                        roomId = null;
                    } else {
                        roomId = dataHandler.getSwanContent("dispatchRoomId");
                    }

                    // A "customer-bot" origin opens the leave-message screen with the dispatch
                    // room and the current user's id. Any other origin, including null, opens the
                    // smart service instead.
                    if ("customer-bot".equals(from)) {
                        ARouter.getInstance().build("/finocustomerservice/leaveMessageActivity")
                                .withString("roomId", roomId)
                                .withString("customId", ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId())
                                .navigation();
                    } else {
                        ConsultService consultService = ARouter.getInstance().navigation(ConsultService.class);
                        Context context = itemView.getContext();
                        consultService.openSmartService(context, null, false);
                    }
                }
            });
            if (span != null) {
                noticeView.setText(span);
                noticeView.setMovementMethod(LinkMovementMethod.getInstance());
                return;
            }
        }
        Context context = itemView.getContext();
        // EventDisplay builds the default notice text from the event and the room state; it serves
        // both as the final fallback and as the prefix of the re-edit link.
        CharSequence display = new EventDisplay(context, row.getEvent(), row.getRoomState()).getTextualDisplay();
        // 自己撤回的消息: 在提示后附加"重新编辑"链接
        if ("m.room.redaction".equals(row.getEvent().type)) {
            Event event = row.getEvent();
            // Only the sender of a redaction gets the link, and only while RedactHelper still
            // returns text for the redacted event id; otherwise the plain display below is used.
            if (isSender(event)) {
                String redacts = row.getEvent().getRedacts();
                Object digest = RedactHelper.getRedactedText(redacts);
                if (digest != null) {
                    SpanTextBuilder builder = new SpanTextBuilder();
                    // Joins the display text, a single space and a click span whose label comes
                    // from the Function0 and whose click runs EditClickListener for this row.
                    SpannableStringBuilder withEdit = builder.plus(builder.plus(builder.unaryPlus(display),
                            " "),
                            builder.clickSpan(new EditClickListener(row), false,
                                    new kotlin.ranges.IntRange[0], new Function0<String>() {
                                @Override
                                public String invoke() {
                                    return "重新编辑";
                                }
                            }));
                    noticeView.setText(withEdit);
                    noticeView.setMovementMethod(LinkMovementMethod.getInstance());
                    return;
                }
            }
        }
        // Reached for any notice that matched no special kind or whose span came back null. No
        // movement method is set here, so a recycled view keeps whatever an earlier bind set.
        noticeView.setText(display);
    }

    /**
     * Adapts a Kotlin (View) -> Unit callback for SpanTextBuilder.clickSpan, and super(1) declares
     * the lambda's arity of one. It is an inner class so that it can reach the holder's item
     * listener and adapter.
     */
    private class EditClickListener extends Lambda<Unit> implements Function1<View, Unit> {

        private final MessageRow row;

        EditClickListener(MessageRow row) {
            super(1);
            this.row = row;
        }

        public final void onClick(@NotNull View it) {
            BaseMessageAdapter.MessageItemListener messageItemListener = getMMessageItemListener();
            if (messageItemListener != null) {
                // Forwards the redaction event to the adapter's item listener as an event click;
                // with no listener set, the tap is ignored.
                messageItemListener.onEventClick(getMAdapter(), row.getEvent());
            }
        }

        @Override
        public Unit invoke(View it) {
            // A Kotlin Function1 typed to return Unit must return Unit.INSTANCE, so invoke
            // delegates to onClick and then returns it.
            onClick(it);
            return Unit.INSTANCE;
        }
    }
}
