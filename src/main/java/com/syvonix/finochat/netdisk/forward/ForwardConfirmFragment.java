/*
 * Shows a dialog that confirms forwarding a parcelled payload to a set of chat rooms, then sends
 * it. Launcher.show puts a forward mode and the payload into the arguments. onViewCreated then
 * builds summariesList once and renders a preview of the payload. It also fills a horizontal
 * avatar strip and a tag flow from that same list of rooms. The store and payload are read lazily;
 * the store comes through StoreLoader and contacts are resolved through FriendLookup. Confirming
 * hands the payload, the rooms and the typed note to ForwardService, then marks the host activity
 * RESULT_OK and finishes it.
 */
package com.syvonix.finochat.netdisk.forward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.forward.BaseForwardModel;
import com.syvonix.finochat.model.forward.ForwardContent;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.modules.base.ThemedFragment;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochat.repository.matrix.MessageExtensionsKt;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.utility.utils.ActivityLifecycleUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class ForwardConfirmFragment extends ThemedFragment {
    /**
     * Maps view ids to views already looked up by findCachedView; it is emptied in onDestroyView
     * so views from a destroyed hierarchy are not handed out later.
     */
    private HashMap viewCache;
    private RoomPreviewAdapter adapter;
    /**
     * Target room summaries, assigned once in onViewCreated before any setup method reads them;
     * the preview adapter, the flow layout, the title count and the confirm check all share this
     * one list instance.
     */
    private ArrayList<RoomSummary> summariesList;

    /**
     * Reads the payload from the arguments on first access and keeps it; yields null if there are
     * no arguments or no PAYLOAD entry.
     */
    private final Lazy payload$delegate = LazyKt.lazy(new Function0<BaseForwardModel>() {
        @Nullable
        @Override
        public final BaseForwardModel invoke() {
            Bundle bundle = ForwardConfirmFragment.this.getArguments();
            return (bundle != null ? (BaseForwardModel) bundle.getParcelable("PAYLOAD") : null);
        }
    });

    /**
     * Resolves the store from the session that is current on first use and keeps it for the
     * fragment's lifetime.
     */
    private final Lazy store$delegate = LazyKt.lazy(StoreLoader.INSTANCE);

    public static final ForwardConfirmFragment.Launcher launcher = new ForwardConfirmFragment.Launcher();

    public ForwardConfirmFragment() {
    }

    /**
     * Static accessors like this one let the anonymous listeners and adapters below reach the
     * fragment's private state.
     */
    public static final ArrayList getSummariesList(ForwardConfirmFragment fragment) {
        return fragment.summariesList;
    }

    private final BaseForwardModel getPayload() {
        Lazy delegate = this.payload$delegate;
        return (BaseForwardModel) delegate.getValue();
    }

    public static final BaseForwardModel getPayload(ForwardConfirmFragment fragment) {
        return fragment.getPayload();
    }

    private final IMXStore getStore() {
        Lazy delegate = this.store$delegate;
        return (IMXStore) delegate.getValue();
    }

    public static final IMXStore getStore(ForwardConfirmFragment fragment) {
        return fragment.getStore();
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before the dialog's content
        // is set, which happens after this view is returned.
        this.getDialog().requestWindowFeature(1);
        Dialog dialog = this.getDialog();
        Window window = dialog.getWindow();
        if (null != window) {
            // A transparent window background lets the inflated layout's own background and shape
            // show through.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        return inflater.inflate(R.layout.finocontacts_dialog_forward, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping cached views makes the next view creation look every id up afresh instead of
        // returning views from the old tree.
        this.clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the activity, window manager or display is missing, metrics keeps its default
        // widthPixels of 0.
        DisplayMetrics metrics = new DisplayMetrics();
        FragmentActivity activity = this.getActivity();
        if (null != activity) {
            WindowManager windowManager = activity.getWindowManager();
            if (null != windowManager) {
                Display defaultDisplay = windowManager.getDefaultDisplay();
                if (null != defaultDisplay) {
                    defaultDisplay.getMetrics(metrics);
                }
            }
        }

        Dialog dialog = this.getDialog();
        Window window = dialog.getWindow();
        if (null != window) {
            // Sizes the dialog to 90% of the screen width with wrap-content height (-2); for
            // example, a 1080-pixel-wide display gives (int)(1080 * 0.9) = 972 pixels. This runs
            // in onStart, when the dialog window exists.
            window.setLayout((int) ((double) metrics.widthPixels * 0.9D), -2);
        }

    }

    @Override
    @SuppressLint("CheckResult")
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rooms must be collected first, because setupPreviewList and setupRoomFlowLayout both
        // read summariesList and would fail on a null list.
        this.summariesList = this.collectSummaries();
        this.showPayload();
        this.setupPreviewList();
        this.setupRoomFlowLayout();
        ((TextView) this.findCachedView(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ForwardConfirmFragment.this.dismiss();
            }
        });
        // Ignore repeated taps on the confirm button within two seconds
        com.jakewharton.rxbinding2.view.RxView.clicks((TextView) this.findCachedView(R.id.btnConfirm)).throttleFirst(2L, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public final void accept(Object it) {
                // With no target rooms, only a toast is shown and the dialog stays open.
                if (ForwardConfirmFragment.getSummariesList(ForwardConfirmFragment.this).isEmpty()) {
                    CharSequence hint = "\u8bf7\u9009\u62e9\u4f1a\u8bdd\u623f\u95f4";
                    ToastsKt.toast(ForwardConfirmFragment.this.getActivity(), hint);
                } else {
                    Activity activity = ForwardConfirmFragment.this.getActivity();
                    BaseForwardModel payload = ForwardConfirmFragment.getPayload(ForwardConfirmFragment.this);
                    ArrayList summaries = ForwardConfirmFragment.getSummariesList(ForwardConfirmFragment.this);
                    EditText leavedMessage = (EditText) ForwardConfirmFragment.this.findCachedView(R.id.leavedMessage);
                    String message = leavedMessage.getText().toString();
                    // ForwardService receives the same list instance the previews show, plus the
                    // note text, which may be empty.
                    ForwardService service = new ForwardService(activity, payload, summaries, message);
                    service.send();
                    // Hides the keyboard before finishing, so it does not stay up over the
                    // previous screen.
                    ActivityLifecycleUtils.INSTANCE.hideSoftInput(ForwardConfirmFragment.this.getActivity());
                    FragmentActivity resultActivity = ForwardConfirmFragment.this.getActivity();
                    if (resultActivity != null) {
                        // Setting RESULT_OK before finish lets the activity that started this
                        // screen learn that a forward was sent.
                        resultActivity.setResult(Activity.RESULT_OK);
                    }

                    FragmentActivity finishingActivity = ForwardConfirmFragment.this.getActivity();
                    if (finishingActivity != null) {
                        finishingActivity.finish();
                    }
                }

            }
        });
    }

    /**
     * Adds a summary for each room id in the payload's room list, filling the given set in place.
     * Ids the store has no summary for are skipped by mapNotNull. Nothing is added if the payload
     * or its list is null.
     */
    private final void addRoomsFromList(HashSet<RoomSummary> roomSet) {
        BaseForwardModel payload = this.getPayload();
        if (payload != null) {
            ArrayList<String> roomIds = payload.getRoomsList();
            if (roomIds != null) {
                Sequence sequence = CollectionsKt.asSequence(roomIds);
                if (sequence != null) {
                    sequence = SequencesKt.mapNotNull(sequence, new Function1<String, RoomSummary>() {
                        @Nullable
                        @Override
                        public final RoomSummary invoke(@NotNull String it) {
                            return ForwardConfirmFragment.getStore(ForwardConfirmFragment.this).getSummary(it);
                        }
                    });
                    if (sequence != null) {
                        // Adding to a set drops entries already present, for example rooms added
                        // from contacts in MIXED mode, according to RoomSummary's equals and
                        // hashCode.
                        SequencesKt.toCollection(sequence, (Collection) roomSet);
                    }
                }

            }
        }
    }

    /**
     * Chooses the preview by payload type. For ForwardContent, the JSON event goes to the message
     * preview: its content object if it has one, otherwise the whole object. ForwardText is shown
     * as plain text. Any other type, including a null payload, only shows a toast. It reads the
     * PAYLOAD argument directly, which is the same parcelable the lazy payload returns.
     */
    private final void showPayload() {
        Bundle bundle = this.getArguments();
        BaseForwardModel payload = (bundle != null ? (BaseForwardModel) bundle.getParcelable("PAYLOAD") : null);
        if (payload instanceof ForwardContent) {
            String contentJsonStr = ((ForwardContent) payload).getContent();
            JsonObject event = ChatHelper.getGson().fromJson(contentJsonStr, JsonObject.class);
            // Accepts both a full event and a bare content object: {"content":{...}} is unwrapped,
            // while {"msgtype":...} is used as it stands.
            if (event.has("content")) {
                event = event.getAsJsonObject("content");
            }

            this.showJsonContent(event);
        } else if (payload instanceof ForwardText) {
            String text = ((ForwardText) payload).getText();
            // With attachToRoot set to true, inflate adds the view to viewContainer and returns
            // the container itself, so the text view is found by searching the container.
            View v = this.getLayoutInflater().inflate(R.layout.finocontacts_view_forward_text, (ViewGroup) this.findCachedView(R.id.viewContainer), true);
            View textView = v.findViewById(R.id.text);
            ((TextView) textView).setText(text);
        } else {
            CharSequence hint = "\u672a\u77e5\u7c7b\u578b";
            ToastsKt.toast(this.getActivity(), hint);
        }

    }

    // Looks views up by id once and keeps them until the view is destroyed
    @Override
    public View findCachedView(int id) {
        // Returns null without caching when the fragment has no view yet. An id that is not found
        // in the tree is stored as null, and since a null entry counts as a miss, it is looked up
        // again on the next call.
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }

    }

    /**
     * Sets up the collapsed horizontal strip of room avatars. Tapping it switches to the expanded
     * rooms panel. It also sets the title count and shows the arrow only when there are several
     * rooms.
     */
    private final void setupPreviewList() {
        Context context = this.getContext();
        adapter = new RoomPreviewAdapter(context);
        RecyclerView previewList = (RecyclerView) this.findCachedView(R.id.previewList);
        LinearLayoutManager llm = new LinearLayoutManager(this.getContext());
        // Avatars are laid out in a row.
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        previewList.setLayoutManager(llm);
        RecyclerView adapterTarget = (RecyclerView) this.findCachedView(R.id.previewList);
        RoomPreviewAdapter previewAdapter = this.adapter;
        adapterTarget.setAdapter(previewAdapter);
        // Releasing a touch on the preview list opens the full room list
        ((RecyclerView) this.findCachedView(R.id.previewList)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP (1) is consumed. Returning false for down and move events leaves
                // them to the RecyclerView, so it still scrolls. With an empty list the release is
                // consumed, but the panels do not change.
                if (event.getAction() == 1) {
                    if (!ForwardConfirmFragment.getSummariesList(ForwardConfirmFragment.this).isEmpty()) {
                        LinearLayout messagePanel = (LinearLayout) ForwardConfirmFragment.this.findCachedView(R.id.messagePanel);
                        ViewExtensionsKt.setVisible(messagePanel, false);
                        LinearLayout roomsPanel = (LinearLayout) ForwardConfirmFragment.this.findCachedView(R.id.roomsPanel);
                        ViewExtensionsKt.setVisible(roomsPanel, true);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
        RoomPreviewAdapter roomsAdapter = this.adapter;
        List rooms = this.summariesList;
        // The adapter and the title both read the same list, so they show the same count.
        roomsAdapter.setRooms(rooms);
        this.setTitleCount(this.summariesList.size());
        ImageView arrow = (ImageView) this.findCachedView(R.id.arrow);
        // The arrow appears only for two or more rooms: one room hides it, three rooms show it.
        boolean showArrow = this.summariesList.size() >= 2;
        ViewExtensionsKt.setVisible(arrow, showArrow);
    }

    /**
     * Builds the target list from the payload's destination: Contacts uses the contact list, Room
     * uses the room ids, and MIXED puts both into one set. Any other destination, or a null
     * payload, gives an empty list, which blocks confirming. The order follows HashSet iteration,
     * not the order in the payload.
     */
    private final ArrayList<RoomSummary> collectSummaries() {
        BaseForwardModel payload = this.getPayload();
        String payloadType = payload != null ? payload.getDestination() : null;
        ArrayList<RoomSummary> summaries;
        if (payloadType != null) {
            HashSet<RoomSummary> roomSet = new HashSet<>();
            // The switch matches the string's hashCode first and then calls equals, so a different
            // string with a colliding hash cannot select a branch.
            switch (payloadType.hashCode()) {
                case -502807437:
                    if (payloadType.equals("Contacts")) {
                        this.addContactRooms(roomSet);
                    }
                    break;
                case 73372635:
                    if (payloadType.equals("MIXED")) {
                        this.addContactRooms(roomSet);
                        this.addRoomsFromList(roomSet);
                    }
                    break;
                case 2553083:
                    if (payloadType.equals("Room")) {
                        this.addRoomsFromList(roomSet);
                    }
            }

            summaries = new ArrayList<>(roomSet);
        } else {
            summaries = new ArrayList<>();
        }

        return summaries;
    }

    /**
     * Maps each contact id to its stored Friend row through FriendLookup, then maps that friend's
     * roomId to a summary. Ids with no friend row or no summary are skipped, and nothing is added
     * if the payload or its list is null.
     */
    private final void addContactRooms(HashSet<RoomSummary> roomSet) {
        BaseForwardModel payload = this.getPayload();
        if (payload != null) {
            ArrayList<String> userIds = payload.getContactsList();
            if (userIds != null) {
                Sequence sequence = CollectionsKt.asSequence(userIds);
                if (sequence != null) {
                    sequence = SequencesKt.mapNotNull(sequence, FriendLookup.INSTANCE);
                    if (sequence != null) {
                        sequence = SequencesKt.mapNotNull(sequence, new Function1<Friend, RoomSummary>() {
                            @Nullable
                            @Override
                            public final RoomSummary invoke(@NotNull Friend it) {
                                return ForwardConfirmFragment.getStore(ForwardConfirmFragment.this).getSummary(it.roomId);
                            }
                        });
                        if (sequence != null) {
                            SequencesKt.toCollection(sequence, (Collection) roomSet);
                        }
                    }
                }

            }
        }
    }

    /**
     * Fills the expanded rooms panel with one avatar-and-name tag per summary, and wires the back
     * icon to return to the message panel.
     */
    private final void setupRoomFlowLayout() {
        // Every tag shares this one LayoutParams instance: wrap content in both directions, with
        // 5dp right and bottom margins converted to pixels for the activity's density.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.setMargins(0, 0, DimensionsKt.dip(this.getActivity(), 5), DimensionsKt.dip(this.getActivity(), 5));
        TagFlowLayout flowLayout = (TagFlowLayout) this.findCachedView(R.id.flowLayout);
        List<RoomSummary> summaries = this.summariesList;
        flowLayout.setAdapter(new TagAdapter<RoomSummary>(summaries) {
            @NotNull
            @Override
            public View getView(@Nullable FlowLayout parent, int position, @NotNull RoomSummary summary) {
                // Looks up the full Room by its id, because the avatar loader and the name helper
                // take a Room rather than a summary.
                Room room = ForwardConfirmFragment.getStore(ForwardConfirmFragment.this).getRoom(summary.getRoomId());
                View view = ForwardConfirmFragment.this.getLayoutInflater().inflate(R.layout.finocontacts_item_forward_room_info_preview, parent, false);
                ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
                RoomImageLoader loader = ImageLoaders.getRoomAvatarLoader();
                Context context = ForwardConfirmFragment.this.getContext();
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                ISessionManager sessionManager = serviceLocator.getSessionManager();
                MXSession session = sessionManager.getCurrentSession();
                // The avatar and the name both use the session that is current when the tag view
                // is built.
                loader.loadRoomWithSummary(context, session, room, null, avatarView, true);
                Context nameContext = ForwardConfirmFragment.this.getContext();
                ServiceLocator nameServiceLocator = ServiceLocator.getInstance();
                ISessionManager nameSessionManager = nameServiceLocator.getSessionManager();
                MXSession nameSession = nameSessionManager.getCurrentSession();
                String displayName = RoomHelper.getRoomDisplayName(nameContext, nameSession, room);
                View nameView = view.findViewById(R.id.name);
                ((TextView) nameView).setText(displayName);
                view.setLayoutParams(lp);
                return view;
            }
        });
        ((ImageView) this.findCachedView(R.id.backIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LinearLayout messagePanel = (LinearLayout) ForwardConfirmFragment.this.findCachedView(R.id.messagePanel);
                ViewExtensionsKt.setVisible(messagePanel, true);
                LinearLayout roomsPanel = (LinearLayout) ForwardConfirmFragment.this.findCachedView(R.id.roomsPanel);
                ViewExtensionsKt.setVisible(roomsPanel, false);
            }
        });
    }

    /**
     * Only delegates, so every ForwardContent payload goes through the same message preview path.
     */
    private final void showJsonContent(JsonElement content) {
        this.showMessagePreview(content);
    }

    /**
     * Parses the content into a Message, picks a display name for its type, and shows one line
     * built from that name and the body. Text messages also get a full-text panel, which opens
     * when the preview is tapped and closes with the text icon.
     */
    private final void showMessagePreview(JsonElement content) {
        Message message = ChatHelper.getGson().fromJson(content, Message.class);
        String msgTypeName;

        outerBlock: {
            innerBlock: {
                // A null msgtype becomes an empty string and falls to the default branch. Known
                // types leave through break outerBlock with a localized name, while the default
                // branch leaves innerBlock so the fallback name below is assigned.
                switch (message.msgtype != null ? message.msgtype : "") {
                    case "m.audio":
                        msgTypeName = this.getString(R.string.audio);
                        break outerBlock;
                    case "m.file":
                        msgTypeName = this.getString(R.string.file);
                        break outerBlock;
                    case "m.url":
                        msgTypeName = this.getString(R.string.link);
                        break outerBlock;
                    case "m.text":
                        msgTypeName = this.getString(R.string.fc_text);
                        break outerBlock;
                    case "m.video":
                        msgTypeName = this.getString(R.string.message_type_video);
                        break outerBlock;
                    case "m.location":
                        msgTypeName = this.getString(R.string.finosdkcommon_location);
                        break outerBlock;
                    default:
                        break innerBlock;
                }
            }

            msgTypeName = "\u6d88\u606f";
        }

        // A missing body becomes an empty string so the formatted line never contains null.
        String msgText = message.body != null ? message.body : "";
        // As in showPayload, v is viewContainer itself, because the view is attached when
        // inflated; the arrow lookup and the click listener below act on the container.
        View v = this.getLayoutInflater().inflate(R.layout.finocontacts_view_forward_text, (ViewGroup) this.findCachedView(R.id.viewContainer), true);
        String format = this.getString(R.string.finocontacts_forward_message_preview_multi_type);
        Object[] args = new Object[]{msgTypeName, msgText};
        // The format gets the type name first and the body second; for example, an m.file message
        // with body a.pdf passes the file string and a.pdf.
        String text = String.format(format, Arrays.copyOf(args, args.length));
        View textView = v.findViewById(R.id.text);
        ((TextView) textView).setText(text);
        // Only text messages get the expandable full-text view; other types show just the one-line
        // preview.
        if (MessageExtensionsKt.isTextMessage(message)) {
            TextView textPreview = (TextView) this.findCachedView(R.id.textPreview);
            textPreview.setText(text);
            ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
            ViewExtensionsKt.setVisible(arrow, true);
            ((ImageView) this.findCachedView(R.id.textIcon)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    LinearLayout messagePanel = (LinearLayout) ForwardConfirmFragment.this.findCachedView(R.id.messagePanel);
                    ViewExtensionsKt.setVisible(messagePanel, true);
                    LinearLayout textPanel = (LinearLayout) ForwardConfirmFragment.this.findCachedView(R.id.textPanel);
                    ViewExtensionsKt.setVisible(textPanel, false);
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    LinearLayout messagePanel = (LinearLayout) ForwardConfirmFragment.this.findCachedView(R.id.messagePanel);
                    ViewExtensionsKt.setVisible(messagePanel, false);
                    LinearLayout textPanel = (LinearLayout) ForwardConfirmFragment.this.findCachedView(R.id.textPanel);
                    ViewExtensionsKt.setVisible(textPanel, true);
                }
            });
        }

    }

    /**
     * Mode 0, which is also the value when the arguments are missing or have no FORWARD_MODE, uses
     * the single-recipient title. Any other mode formats the multi-recipient title with the count
     * in parentheses, so a count of 3 becomes (3).
     */
    private final void setTitleCount(Integer receiverCount) {
        Bundle arguments = this.getArguments();
        int forwardMode = arguments != null ? arguments.getInt("FORWARD_MODE") : 0;
        TextView titleText = (TextView) this.findCachedView(R.id.title);
        String title;
        if (forwardMode == 0) {
            title = this.getString(R.string.finocontacts_send_to_single);
        } else {
            String format = this.getString(R.string.finocontacts_send_to_multiple);
            Object[] args = new Object[]{"(" + receiverCount + ")"};
            title = String.format(format, Arrays.copyOf(args, args.length));
        }

        titleText.setText(title);
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The payload is stored under PAYLOAD, where the lazy payload and showPayload read it
         * back; the forward mode later chooses the title in setTitleCount. The dialog is shown
         * under the tag ForwardConfirmFragment.
         */
        public final void show(int forwardMode, @NotNull FragmentManager fragmentManager, @NotNull BaseForwardModel payload) {
            Bundle bundle = new Bundle();
            bundle.putInt("FORWARD_MODE", forwardMode);
            bundle.putParcelable("PAYLOAD", payload);
            ForwardConfirmFragment fragment = new ForwardConfirmFragment();
            fragment.setArguments(bundle);
            fragment.show(fragmentManager, "ForwardConfirmFragment");
        }
    }
}
