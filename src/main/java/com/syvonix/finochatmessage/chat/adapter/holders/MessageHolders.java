/*
 * Maps chat events to RecyclerView view types and builds the matching view holders. getViewType
 * lets the room event handler claim a type first. Otherwise it derives a row type from the event
 * type, the content msgtype and a flag bit, then signs it: positive for outgoing rows, negative
 * for incoming ones. getHolder reverses this: the sign picks the outgoing or incoming wrapper
 * layout, and the absolute value looks up a layout and factory added through registerContentType,
 * falling back to the text layout. Convo UI events share the registration at key 1000 but each
 * gets its own type from an event id cache kept for the life of this object.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvonix.finochat.repository.matrix.FlagChecker;
import com.syvonix.finochat.sdk.RoomEventHandler;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.util.JsonUtils;

@Keep
public final class MessageHolders {

    public static final Companion Companion = new Companion(null);
    /**
     * Row type codes are positive so the sign can carry direction. The private getHolder tests 2,
     * 10, 13 and 21 by literal value, so renumbering NOTICE, WEBVIEW, LIST or DIVIDER means
     * updating that check too.
     */
    public static final int ROW_TYPE_IMAGE = 1;
    public static final int ROW_TYPE_NOTICE = 2;
    public static final int ROW_TYPE_EMOTE = 3;
    public static final int ROW_TYPE_FILE = 4;
    public static final int ROW_TYPE_VIDEO = 5;
    public static final int ROW_TYPE_AUDIO = 6;
    public static final int ROW_TYPE_URL = 7;
    public static final int ROW_TYPE_TEXT = 8;
    public static final int ROW_TYPE_LOCATION = 9;
    public static final int ROW_TYPE_WEBVIEW = 10;
    public static final int ROW_TYPE_TANGRAM = 11;
    public static final int ROW_TYPE_INVESTMENT_COLLECTION = 12;
    public static final int ROW_TYPE_LIST = 13;
    public static final int ROW_TYPE_PRODUCT = 14;
    public static final int ROW_TYPE_APPLET = 15;
    public static final int ROW_TYPE_WALLET_TRANSFER = 16;
    public static final int ROW_TYPE_WALLET_RED_PACKET = 17;
    public static final int ROW_TYPE_CALL = 18;
    public static final int ROW_TYPE_SWAN_LOCAL_DISPATCH = 19;
    public static final int ROW_TYPE_BUSINESS_CARD = 20;
    public static final int ROW_TYPE_DIVIDER = 21;
    public static final int ROW_TYPE_COMBINE_FORWARD = 22;
    public static final int ROW_TYPE_IMAGE_TEXT = 23;

    /**
     * Every type from 1000 upward resolves to the content type registered at 1000, so the built-in
     * codes must stay below it.
     */
    public static final int ROW_TYPE_CONVO_UI = 1000;

    /**
     * Registrations are keyed by the unsigned row type. A key that is absent falls back to the
     * text holder in getHolder.
     */
    private final SparseArray<MessageHolders.ContentType> customContentTypes = new SparseArray();
    /**
     * Grows by one for each distinct convo event id and is never cleared in this class, so an id
     * keeps the same view type for as long as this object lives.
     */
    private final List<String> convoCachedEventIds = (List) (new ArrayList());

    // Each convo UI event gets its own view type: 1000 plus its position in the cache.
    private final int getConvoUIMessageType(String eventId) {
        int index = this.convoCachedEventIds.indexOf(eventId);
        if (index >= 0) {
            return index + 1000;
        }
        // Example: ids "a" then "b" get 1000 and 1001. Asking for "a" again finds index 0 and
        // returns 1000 without adding it twice.
        this.convoCachedEventIds.add(eventId);
        return CollectionsKt.getLastIndex(this.convoCachedEventIds) + 1000;
    }

    @NotNull
    private final BaseMessageViewHolder getHolder(ViewGroup parent, int layoutRes, Function1<? super View, ? extends BaseMessageViewHolder> holderFactory, int viewType, boolean isOutcome) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Notice, divider, webview and list rows are inflated bare; all others are wrapped in the common info layout.
        if (viewType != 2 && viewType != 21 && viewType != 10 && viewType != 13) {
            // The wrapper is chosen by direction. The body layout is inflated into the wrapper's
            // msg_container and given the id msg_body. Convo types such as 1003 pass the literal
            // check above and so are always wrapped.
            view = inflater.inflate(isOutcome ? R.layout.item_msg_common_info_outcome : R.layout.item_msg_common_info_income, parent, false);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.msg_container);
            View v = inflater.inflate(layoutRes, (ViewGroup) linearLayout, false);
            v.setId(R.id.msg_body);
            // An outgoing body is appended after the container's existing children, and an
            // incoming body is inserted before them.
            int index = isOutcome ? linearLayout.getChildCount() : 0;
            linearLayout.addView(v, index);
        } else {
            view = inflater.inflate(layoutRes, parent, false);
        }

        return (BaseMessageViewHolder) holderFactory.invoke(view);
    }

    private final boolean isConvoUI(int viewType) {
        return viewType >= 1000;
    }

    /**
     * Assumes the holder came from getHolder, so the cast to BaseMessageViewHolder holds.
     */
    public final void bind(@NotNull RecyclerView.ViewHolder holder, @NotNull MessageRow item) {
        ((BaseMessageViewHolder) holder).onBind(item);
    }

    @NotNull
    public final BaseMessageViewHolder getHolder(@NotNull ViewGroup parent, int viewType) {

        // Example: -15 gives absViewType 15 and isOutcome false, so the incoming wrapper and the
        // factory registered for 15 are used. 1002 gives key 1000 and the outgoing wrapper.
        int absViewType = Math.abs(viewType);
        boolean isOutcome = viewType > 0;
        int contentKey = this.isConvoUI(absViewType) ? 1000 : absViewType;
        MessageHolders.ContentType contentType = (MessageHolders.ContentType) this.customContentTypes.get(contentKey);
        // The fallback passes ROW_TYPE_TEXT rather than the requested type. An unregistered notice
        // or divider type therefore still gets the wrapped text layout.
        return contentType != null ? this.getHolder(parent, contentType.getLayoutRes(), contentType.getHolderFactory(), absViewType, isOutcome) : this.getHolder(parent, R.layout.fc_item_msg_text, MessageHolders.ViewHolderFactory.INSTANCE, ROW_TYPE_TEXT, isOutcome);
    }

    public final int getViewType(@NotNull MessageRow item, boolean isOutcome) {
        Event event = item.getEvent();
        String type = event.getType();
        RoomEventHandler roomEventHandler = ServiceLocator.getInstance().getChatRoomManager().getRoomEventHandler();
        // A positive type from the handler wins and skips all built-in mapping. A null, zero or
        // negative result falls through to the table below.
        Integer viewType = roomEventHandler != null ? roomEventHandler.getMessageViewType(item.getEvent(), item.getRoomState()) : null;
        if (viewType != null) {
            if (viewType.intValue() > 0) {
                return isOutcome ? viewType.intValue() : -viewType.intValue();
            }
        }
        Integer flag = null;
        try {
            // Any failure reading content.flag as an int, such as a missing field or non-object
            // content, leaves flag null.
            flag = event.getContent().getAsJsonObject().get("flag").getAsInt();

        } catch (Exception e) {
            // no readable flag: leave it null
        }
        // isDangerous only matters for audio, image and video, which it redirects to the file row.
        boolean isDangerous = FlagChecker.INSTANCE.hasFlag(flag, 2);
        int rowType;
        if (type != null) {
            switch (type) {
                case "m.call.answer":
                case "m.call.hangup":
                case "m.call.invite":
                    rowType = ROW_TYPE_CALL;
                    break;
                case "m.modular.swan.dispatch":
                    rowType = ROW_TYPE_SWAN_LOCAL_DISPATCH;
                    break;
                case "m.room.create":
                case "m.room.encryption":
                case "m.room.member":
                case "m.room.topic":
                case "m.room.name":
                case "m.room.redaction":
                case "m.room.power_levels":
                case "m.room.third_party_invite":
                case "m.modular.video":
                case "m.room.history_visibility":
                    rowType = ROW_TYPE_NOTICE;
                    break;
                case "m.room.message": {
                    // A room message with no msgtype becomes text. Unknown msgtypes fall to the
                    // default case, which is also text.
                    String msgType = JsonUtils.getMessageMsgType(event.getContent());
                    if (msgType == null) {
                        rowType = ROW_TYPE_TEXT;
                        break;
                    }
                    switch (msgType) {
                        case "m.swan.product":
                            rowType = ROW_TYPE_PRODUCT;
                            break;
                        case "m.image_text":
                            rowType = ROW_TYPE_IMAGE_TEXT;
                            break;
                        case "m.file":
                            rowType = ROW_TYPE_FILE;
                            break;
                        case "m.list":
                            rowType = ROW_TYPE_LIST;
                            break;
                        case "fc.investmentCollection":
                            rowType = ROW_TYPE_INVESTMENT_COLLECTION;
                            break;
                        case "m.wallet.redpacket":
                            rowType = ROW_TYPE_WALLET_RED_PACKET;
                            break;
                        // flagged media is shown as a plain file
                        case "m.audio":
                            rowType = isDangerous ? ROW_TYPE_FILE : ROW_TYPE_AUDIO;
                            break;
                        case "m.emote":
                            rowType = ROW_TYPE_EMOTE;
                            break;
                        case "m.image":
                            rowType = isDangerous ? ROW_TYPE_FILE : ROW_TYPE_IMAGE;
                            break;
                        case "m.video":
                            rowType = isDangerous ? ROW_TYPE_FILE : ROW_TYPE_VIDEO;
                            break;
                        case "m.businesscard":
                            rowType = ROW_TYPE_BUSINESS_CARD;
                            break;
                        case "fc.tangram":
                            rowType = ROW_TYPE_TANGRAM;
                            break;
                        case "m.combine_forward":
                            rowType = ROW_TYPE_COMBINE_FORWARD;
                            break;
                        case "m.url":
                            rowType = ROW_TYPE_URL;
                            break;
                        case "m.webview":
                            rowType = ROW_TYPE_WEBVIEW;
                            break;
                        case "m.location":
                            rowType = ROW_TYPE_LOCATION;
                            break;
                        case "m.divider":
                            rowType = ROW_TYPE_DIVIDER;
                            break;
                        case "fc.convo.ui":
                            // Convo UI rows bypass the fixed codes and take a cached type of 1000
                            // or more, which is signed below like any other.
                            rowType = getConvoUIMessageType(event.eventId);
                            break;
                        case "fc.applet":
                            rowType = ROW_TYPE_APPLET;
                            break;
                        case "m.wallet.transfer":
                            rowType = ROW_TYPE_WALLET_TRANSFER;
                            break;
                        case "m.notice":
                            rowType = ROW_TYPE_NOTICE;
                            break;
                        default:
                            rowType = ROW_TYPE_TEXT;
                    }
                    break;
                }
                default:
                    rowType = ROW_TYPE_TEXT;
            }
        } else {
            rowType = ROW_TYPE_TEXT;
        }
        // Built-in types are negated for incoming rows, following the same sign rule that
        // getHolder decodes.
        return !isOutcome ? -rowType : rowType;
    }

    @NotNull
    public final MessageHolders registerContentType(int contentType, int layoutId, @NotNull Function1<? super View, ? extends BaseMessageViewHolder> holder) {
        if (contentType < 0) {
            throw new IllegalArgumentException("Unavailable content type");
        } else {
            this.customContentTypes.put(contentType, new MessageHolders.ContentType(layoutId, holder));
            return this;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Pairs a body layout resource with the factory that turns the inflated view into a holder.
     */
    private final class ContentType {
        private int layoutRes;
        @NotNull
        private Function1<? super View, ? extends BaseMessageViewHolder> holderFactory;

        public final int getLayoutRes() {
            return this.layoutRes;
        }

        @NotNull
        public final Function1<View, BaseMessageViewHolder> getHolderFactory() {
            return (Function1<View, BaseMessageViewHolder>) this.holderFactory;
        }

        public ContentType(int layoutRes, @NotNull Function1<? super View, ? extends BaseMessageViewHolder> holderFactory) {
            this.layoutRes = layoutRes;
            this.holderFactory = holderFactory;
        }
    }

    // Constructor reference to TextMessageViewHolder, the fallback holder.
    static final class ViewHolderFactory extends FunctionReference implements Function1 {
        public static final MessageHolders.ViewHolderFactory INSTANCE = new MessageHolders.ViewHolderFactory();

        @NotNull
        public final TextMessageViewHolder invoke(@NotNull View e) {
            return new TextMessageViewHolder(e);
        }

        ViewHolderFactory() {
            super(1);
        }

        /**
         * getName, getOwner and getSignature describe the referenced TextMessageViewHolder
         * constructor for Kotlin reflection. They do not change what invoke returns.
         */
        @Override
        public final String getName() {
            return "<init>";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(TextMessageViewHolder.class);
        }

        @Override
        public final String getSignature() {
            return "<init>(Landroid/view/View;)V";
        }

        @Override
        public Object invoke(Object o) {
            return invoke((View) o);
        }
    }
}
