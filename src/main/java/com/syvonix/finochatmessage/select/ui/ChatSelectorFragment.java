/*
 * Lets the user pick one or more chat rooms and returns their ids to the host activity. A
 * ChatSelectorConfig read from the arguments drives the screen: the selection limit, whether only
 * group rooms are listed, whether search is offered, and which rooms start checked. On each
 * resume, rooms are loaded through RoomsLoader into a ContactsAdapter list. A RoomAvatarAdapter
 * strip holds the current selection and supplies both the confirm count and the result. The list
 * adapter calls back through canCheck and onItemChecked to keep the strip in step, and the search
 * screen replaces the strip through onActivityResult.
 */
package com.syvonix.finochatmessage.select.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.modules.base.DisposableFragment;
import com.syvonix.finochat.modules.room.router.ChatSelectorConfig;
import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.select.adapter.ContactsAdapter;
import com.syvonix.finochatmessage.select.adapter.RoomAvatarAdapter;
import com.syvonix.finochatmessage.select.model.RoomSummaryWrapper;
import com.syvonix.utility.utils.ActivityLifecycleUtils;
import com.jakewharton.rxbinding2.view.RxView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;

@SuppressLint("CheckResult")
public final class ChatSelectorFragment extends DisposableFragment implements ContactsAdapter.Callback {
    /**
     * Holds newInstance, the way to create this fragment with its config in the arguments.
     */
    public static final Factory Companion = new Factory(null);
    /**
     * Property references for the four lazily built values, indexed 0 config, 1 session, 2
     * selected-room avatar adapter, 3 list adapter, matching the getters below.
     */
    static final KProperty[] delegatedProperties;
    private final Lazy chatSelectorAdapterLazy;
    private OnRoomSelectedListener callback;
    private final Lazy configLazy;
    private final Lazy sessionLazy;
    private final Lazy selectedRoomAvatarAdapterLazy;
    /**
     * Number of rooms listed after filtering, set on each load; the select-all box is checked when
     * the strip holds exactly this many rooms.
     */
    private int totalCount;
    /**
     * Maps view id to view for the current view hierarchy; it is created on first lookup and
     * emptied in onDestroyView.
     */
    private HashMap viewCache;

    static {
        KProperty[] kPropertyArr = new KProperty[4];
        kPropertyArr[0] = Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(com.syvonix.finochatmessage.select.ui.ChatSelectorFragment.class), "config", "getConfig()Lcom/syvonix/finochat/modules/room/router/ChatSelectorConfig;"));
        kPropertyArr[1] = Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(com.syvonix.finochatmessage.select.ui.ChatSelectorFragment.class), "session", "getSession()Lorg/gallarel/androidsdk/MXSession;"));
        kPropertyArr[2] = Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(com.syvonix.finochatmessage.select.ui.ChatSelectorFragment.class), "selectedRoomAvatarAdapter", "getSelectedRoomAvatarAdapter()Lcom/syvonix/finochatmessage/select/adapter/RoomAvatarAdapter;"));
        kPropertyArr[3] = Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(com.syvonix.finochatmessage.select.ui.ChatSelectorFragment.class), "chatSelectorAdapter", "getContactsAdapter()Lcom/syvonix/finochatmessage/select/adapter/ContactsAdapter;"));
        delegatedProperties = kPropertyArr;
    }

    public ChatSelectorFragment() {
        // Null when the fragment has no arguments or no ARG_CONFIG entry; onActivityCreated
        // finishes the host in that case.
        this.configLazy = LazyKt.lazy(new Function0<ChatSelectorConfig<Parcelable>>() {
            @Nullable
            public final ChatSelectorConfig<Parcelable> invoke() {
                Bundle arguments = ChatSelectorFragment.this.getArguments();
                return arguments != null ? (ChatSelectorConfig) arguments.getParcelable("ARG_CONFIG") : null;
            }
        });
        // Looks up the session for the config's user id, passing null as the id when there is no
        // config. It is only read as a presence check in onActivityCreated.
        this.sessionLazy = LazyKt.lazy(new Function0<MXSession>() {
            public final MXSession invoke() {
                ServiceLocator instance = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull((Object) instance, "ServiceLocator.getInstance()");
                ISessionManager sessionManager = instance.getSessionManager();
                ChatSelectorConfig config = ChatSelectorFragment.this.getConfig();
                return sessionManager.getSession(config != null ? config.getUserId() : null);
            }
        });
        // Built on first use, so it must not be touched before the fragment is attached; it throws
        // if there is no activity or no current session. It uses the current session, not the one
        // from sessionLazy.
        this.selectedRoomAvatarAdapterLazy = LazyKt.lazy(new Function0<RoomAvatarAdapter>() {
            @NotNull
            public final RoomAvatarAdapter invoke() {
                FragmentActivity activity = ChatSelectorFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull((Object) activity, "activity!!");
                Activity hostActivity = (Activity) activity;
                ServiceLocator instance = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull((Object) instance, "ServiceLocator.getInstance()");
                ISessionManager sessionManager = instance.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull((Object) sessionManager, "ServiceLocator.getInstance().sessionManager");
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession == null) {
                    Intrinsics.throwNpe();
                }
                return new RoomAvatarAdapter(hostActivity, currentSession);
            }
        });
        // Has the same preconditions as the avatar adapter plus a non-null config. The third
        // argument turns on multi-select when more than one room may be chosen, so a limit of 1
        // gives single-pick mode.
        this.chatSelectorAdapterLazy = LazyKt.lazy(new Function0<ContactsAdapter>() {
            @NotNull
            public final ContactsAdapter invoke() {
                FragmentActivity activity = ChatSelectorFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull((Object) activity, "activity!!");
                Context context = (Context) activity;
                ServiceLocator instance = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull((Object) instance, "ServiceLocator.getInstance()");
                ISessionManager sessionManager = instance.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull((Object) sessionManager, "ServiceLocator.getInstance().sessionManager");
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession == null) {
                    Intrinsics.throwNpe();
                }
                ChatSelectorConfig config = ChatSelectorFragment.this.getConfig();
                if (config == null) {
                    Intrinsics.throwNpe();
                }
                return new ContactsAdapter(context, currentSession, config.getMaxSelectableCount() > 1);
            }
        });
    }

    private final ChatSelectorConfig<Parcelable> getConfig() {
        Lazy lazy = this.configLazy;
        KProperty kProperty = delegatedProperties[0];
        return (ChatSelectorConfig) lazy.getValue();
    }

    private final ContactsAdapter getContactsAdapter() {
        Lazy lazy = this.chatSelectorAdapterLazy;
        KProperty kProperty = delegatedProperties[3];
        return (ContactsAdapter) lazy.getValue();
    }

    private final MXSession getSession() {
        Lazy lazy = this.sessionLazy;
        KProperty kProperty = delegatedProperties[1];
        return (MXSession) lazy.getValue();
    }

    private final RoomAvatarAdapter getSelectedRoomAvatarAdapter() {
        Lazy lazy = this.selectedRoomAvatarAdapterLazy;
        KProperty kProperty = delegatedProperties[2];
        return (RoomAvatarAdapter) lazy.getValue();
    }

    /**
     * Stores the listener for plain row clicks and returns this so it can be chained with
     * showSearchIn.
     */
    @NotNull
    public final ChatSelectorFragment setCallback(@NotNull OnRoomSelectedListener callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.callback = callback;
        return this;
    }

    /**
     * The strip's item count drives both the enabled state and the label. With 3 rooms picked, the
     * button is enabled and confirm_with_count is formatted with 3; with 0 it is disabled.
     */
    private final void updateConfirmButton() {
        Button button = (Button) _$_findCachedViewById(R.id.btnConfirm);
        int itemCount = getSelectedRoomAvatarAdapter().getItemCount();
        button.setEnabled(itemCount > 0);
        String string = getString(R.string.confirm_with_count);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "getString(R.string.confirm_with_count)");
        Object[] objArr = {Integer.valueOf(itemCount)};
        String format = String.format(string, Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(format, *args)");
        button.setText(format);
    }

    private final void updateSelectedChatsVisibility() {
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(R.id.rlSelectedChats);
        Intrinsics.checkExpressionValueIsNotNull((Object) relativeLayout, "rlSelectedChats");
        ChatSelectorConfig<Parcelable> config = getConfig();
        if (config == null) {
            Intrinsics.throwNpe();
        }
        // 0 is VISIBLE and 8 is GONE, so the strip is shown only when the limit is above 1.
        relativeLayout.setVisibility(config.getMaxSelectableCount() > 1 ? 0 : 8);
    }

    private final void updateSelectAllCheckbox() {
        CheckBox checkBox = (CheckBox) _$_findCachedViewById(R.id.cbSelectAll);
        Intrinsics.checkExpressionValueIsNotNull((Object) checkBox, "cbSelectAll");
        // The box shows whether every listed room is in the strip, so it turns off as soon as one
        // is removed.
        checkBox.setChecked(getSelectedRoomAvatarAdapter().getRoomCount() == this.totalCount);
    }

    /**
     * Hides the select-all row when the limit is below i, since selecting all i rooms would exceed
     * it. With a limit of 9, 12 rooms hide the row and 5 rooms show it.
     */
    private final void updateSelectAllVisibility(int i) {
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(R.id.rlSelectAll);
        Intrinsics.checkExpressionValueIsNotNull((Object) relativeLayout, "rlSelectAll");
        ChatSelectorConfig<Parcelable> config = getConfig();
        if (config == null) {
            Intrinsics.throwNpe();
        }
        relativeLayout.setVisibility(config.getMaxSelectableCount() < i ? 8 : 0);
    }

    private final void loadRooms() {
        // Fetches summaries via RoomsLoader, wraps them with their checked state, optionally keeps
        // only group rooms, then hands them to the list adapter. The chain is bound to the
        // lifecycle so results are tied to this fragment, and failures go to ErrorLogger.
        Observable.fromCallable(RoomsLoader.INSTANCE).compose((ObservableTransformer) bindToLifecycle()).map(new Function<RoomSummaries, List<RoomSummaryWrapper>>() {
            @Override
            @Nullable
            public List<RoomSummaryWrapper> apply(@NotNull RoomSummaries it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return loadRoomItems(it);
            }
        }).map(new Function<List<RoomSummaryWrapper>, List<RoomSummaryWrapper>>() {
            @Override
            @NotNull
            public List<RoomSummaryWrapper> apply(@NotNull List<RoomSummaryWrapper> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                ChatSelectorConfig config = getConfig();
                if (config == null) {
                    Intrinsics.throwNpe();
                }
                // Drop the rooms that the utility reports as filtered
                if (config.getOnlyGroupChats()) {
                    Collection<RoomSummaryWrapper> filtered = new ArrayList<>();
                    for (RoomSummaryWrapper roomSummaryWrapper : it) {
                        ServiceLocator instance = ServiceLocator.getInstance();
                        Intrinsics.checkExpressionValueIsNotNull((Object) instance, "ServiceLocator.getInstance()");
                        ISessionManager sessionManager = instance.getSessionManager();
                        Intrinsics.checkExpressionValueIsNotNull((Object) sessionManager, "ServiceLocator.getInstance().sessionManager");
                        MXSession currentSession = sessionManager.getCurrentSession();
                        if (currentSession == null) {
                            Intrinsics.throwNpe();
                        }
                        // Keeps the room only when the data handler does not report it as a direct
                        // room, so one-to-one chats are removed.
                        if (!RoomSummaryUtils.isDirectRoomById(currentSession.getDataHandler(), roomSummaryWrapper.getSummary().getRoomId())) {
                            filtered.add(roomSummaryWrapper);
                        }
                    }
                    it = (List<RoomSummaryWrapper>) filtered;
                }
                return it;
            }
        }).subscribe(new Consumer<List<RoomSummaryWrapper>>() {
            @Override
            public void accept(List<RoomSummaryWrapper> list) {
                getContactsAdapter().setItems(list);
                // The count is taken after filtering, so select-all compares against exactly the
                // rooms shown.
                totalCount = list != null ? list.size() : 0;
                // Checks visibility against the real count now that it is known, replacing the
                // Integer.MAX_VALUE used at start.
                updateSelectAllVisibility(totalCount);
                updateSelectAllCheckbox();
                updateConfirmButton();
            }
        }, ErrorLogger.INSTANCE);
    }

    /**
     * Wraps each visible summary and decides its checked state; returns null when there are no
     * summaries.
     */
    private final List<RoomSummaryWrapper> loadRoomItems(RoomSummaries roomSummaries) {
        List<RoomSummaryWrapper> list = null;
        List<RoomSummary> summaries = roomSummaries != null ? roomSummaries.getVisibleSummaries() : null;
        if (summaries != null) {
            Iterable<RoomSummary> iterable = summaries;
            Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            for (RoomSummary roomSummary : iterable) {
                RoomSummaryWrapper roomSummaryWrapper = new RoomSummaryWrapper(roomSummary);
                ChatSelectorConfig<Parcelable> config = getConfig();
                ArrayList<String> defaultSelectedChats = config != null ? config.getDefaultSelectedChats() : null;
                boolean z = false;
                // A room starts checked if the config lists it as a default or it is already in
                // the strip, so picks survive the reload that each onResume triggers. For example,
                // defaults {A} and strip {B} mark A and B checked and leave C unchecked.
                roomSummaryWrapper.setChecked(defaultSelectedChats != null ? defaultSelectedChats.contains(roomSummary.getRoomId()) : false);
                if (roomSummaryWrapper.isChecked() || getSelectedRoomAvatarAdapter().getRoomIds().contains(roomSummaryWrapper.getSummary().getRoomId())) {
                    z = true;
                }
                roomSummaryWrapper.setChecked(z);
                // Each checked room goes through canCheck, which adds it to the strip while the
                // limit allows and otherwise shows the limit toast.
                if (roomSummaryWrapper.isChecked()) {
                    String roomId = roomSummary.getRoomId();
                    Intrinsics.checkExpressionValueIsNotNull((Object) roomId, "it.roomId");
                    canCheck(roomId);
                }
                arrayList.add(roomSummaryWrapper);
            }
            list = CollectionsKt.toMutableList((Collection) (List) arrayList);
        }
        return list;
    }

    private final void bindClickListeners() {
        // throttleFirst drops further taps for 6 seconds after the first, so the result is set and
        // the activity finished once.
        RxView.clicks((Button) _$_findCachedViewById(R.id.btnConfirm)).compose((ObservableTransformer) bindToLifecycle()).throttleFirst(6L, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                finishWithResult();
            }
        });
        // Each tap on the select-all row toggles the whole selection through onSelectAllClicked,
        // with no throttle.
        RxView.clicks((RelativeLayout) _$_findCachedViewById(R.id.rlSelectAll)).compose((ObservableTransformer) bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                onSelectAllClicked();
            }
        });
    }

    /**
     * Does nothing when the fragment is detached, since there is no activity to receive the
     * result.
     */
    private final void finishWithResult() {
        // The result is the strip's room ids under EXTRA_RESULT_LIST with RESULT_OK.
        Intent putStringArrayListExtra = new Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", getSelectedRoomAvatarAdapter().getRoomIds());
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, putStringArrayListExtra);
            activity.finish();
        }
    }

    /**
     * Reads the box before changing it. If it is checked, the tap deselects everything and empties
     * the strip; if not, it selects every listed room and copies their ids into the strip.
     */
    private final void onSelectAllClicked() {
        ContactsAdapter chatSelectorAdapter = getContactsAdapter();
        CheckBox checkBox = (CheckBox) _$_findCachedViewById(R.id.cbSelectAll);
        Intrinsics.checkExpressionValueIsNotNull((Object) checkBox, "cbSelectAll");
        if (checkBox.isChecked()) {
            chatSelectorAdapter.deselectAll();
            getSelectedRoomAvatarAdapter().clearRooms();
        } else {
            chatSelectorAdapter.selectAll();
            List<String> selectedRoomIds = chatSelectorAdapter.getSelectedRoomIds();
            if (selectedRoomIds != null) {
                getSelectedRoomAvatarAdapter().replaceRooms(selectedRoomIds, true);
            }
        }
        CheckBox selectAllBox = (CheckBox) _$_findCachedViewById(R.id.cbSelectAll);
        Intrinsics.checkExpressionValueIsNotNull((Object) selectAllBox, "cbSelectAll");
        CheckBox selectAllBoxNow = (CheckBox) _$_findCachedViewById(R.id.cbSelectAll);
        Intrinsics.checkExpressionValueIsNotNull((Object) selectAllBoxNow, "cbSelectAll");
        // Flips the box to the opposite of its state before the tap; both lookups return the same
        // cached view.
        selectAllBox.setChecked(!selectAllBoxNow.isChecked());
        updateConfirmButton();
    }

    private final void updateSearchVisibility() {
        ChatSelectorConfig<Parcelable> config = getConfig();
        if (config == null) {
            Intrinsics.throwNpe();
        }
        if (config.getAllowSearch()) {
            ((TextView) _$_findCachedViewById(R.id.searcher)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Request code 256 is matched in onActivityResult, and the current strip ids
                    // are passed so the search screen starts from them.
                    ChatSelectorSearchActivity.Companion.startForResult((Fragment) ChatSelectorFragment.this, 256, getSelectedRoomAvatarAdapter().getRoomIds());
                }
            });
            FrameLayout frameLayout = (FrameLayout) _$_findCachedViewById(R.id.llSearch);
            Intrinsics.checkExpressionValueIsNotNull((Object) frameLayout, "llSearch");
            frameLayout.setVisibility(View.VISIBLE);
            return;
        }
        FrameLayout frameLayout = (FrameLayout) _$_findCachedViewById(R.id.llSearch);
        Intrinsics.checkExpressionValueIsNotNull((Object) frameLayout, "llSearch");
        frameLayout.setVisibility(View.GONE);
    }

    /**
     * Called from onDestroyView so views from a destroyed hierarchy are not returned after the
     * view is recreated.
     */
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Returns the cached view for id i, or looks it up in the root view and caches it. When there
     * is no root view yet, it returns null without caching, so calls before onCreateView or after
     * destroy give null.
     */
    @Nullable
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        View findViewById = rootView.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    /**
     * Adds this fragment into the container with id i of the given activity and returns this for
     * chaining.
     */
    @NotNull
    public final ChatSelectorFragment showSearchIn(@NotNull AppCompatActivity activity, int i) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        ActivityLifecycleUtils.addFragment(activity, i, (Fragment) this);
        return this;
    }

    /**
     * Forwards the room id to the listener; with no listener set, the click is ignored.
     */
    @Override
    public void onItemClick(@NotNull String str) {
        Intrinsics.checkParameterIsNotNull(str, "roomId");
        OnRoomSelectedListener onRoomSelectedListener = this.callback;
        if (onRoomSelectedListener != null) {
            onRoomSelectedListener.onRoomSelected(str);
        }
    }

    /**
     * Decides whether a room may be checked, adding it to the strip only while the strip holds
     * fewer rooms than the limit. With a limit of 3 and 2 picked, the room is added and true
     * returned. With 3 picked, a toast naming the limit is shown and false returned so the list
     * can refuse the check.
     */
    @Override
    public boolean canCheck(@NotNull String str) {
        boolean z;
        Intrinsics.checkParameterIsNotNull(str, "roomId");
        ChatSelectorConfig<Parcelable> config = getConfig();
        if (config == null) {
            Intrinsics.throwNpe();
        }
        if (config.getMaxSelectableCount() > getSelectedRoomAvatarAdapter().getItemCount()) {
            getSelectedRoomAvatarAdapter().addRoom(str);
            updateConfirmButton();
            updateSelectAllCheckbox();
            z = true;
        } else {
            Context context = getActivity();
            StringBuilder sb = new StringBuilder();
            sb.append("最多只能选择 ");
            ChatSelectorConfig<Parcelable> currentConfig = getConfig();
            ToastsKt.toast(context, sb.append(currentConfig != null ? Integer.valueOf(currentConfig.getMaxSelectableCount()) : null).append(" 个").toString());
            z = false;
        }
        return z;
    }

    /**
     * Called when a room is unchecked: removes it from the strip and refreshes the button and the
     * select-all box.
     */
    @Override
    public void onItemChecked(@NotNull String str) {
        Intrinsics.checkParameterIsNotNull(str, "roomId");
        getSelectedRoomAvatarAdapter().removeRoom(str);
        updateConfirmButton();
        updateSelectAllCheckbox();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Without a config, or a session for its user, the screen cannot work, so the host is
            // finished before any view setup.
            if (getConfig() == null || getSession() == null) {
                activity.finish();
                return;
            }
            Intrinsics.checkExpressionValueIsNotNull((Object) activity, "it");
            Activity hostActivity = (Activity) activity;
            // Adapters are attached before the visibility and button updates, which read the
            // avatar adapter.
            setupRoomList(hostActivity);
            setupSelectedChats(hostActivity);
            // Integer.MAX_VALUE hides the select-all row until loadRooms knows the real count,
            // unless the limit itself is Integer.MAX_VALUE.
            updateSelectAllVisibility(Integer.MAX_VALUE);
            updateSelectedChatsVisibility();
            updateConfirmButton();
            updateSearchVisibility();
            bindClickListeners();
        }
    }

    @Override
    public void onActivityResult(int i, int i2, @Nullable Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (intent != null) {
            // Result of the search screen opened from updateSearchVisibility
            if (i == 256) {
                ArrayList stringArrayListExtra = intent.getStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME");
                boolean booleanExtra = intent.getBooleanExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME_DONE", false);
                RoomAvatarAdapter selectedRoomAvatarAdapter = getSelectedRoomAvatarAdapter();
                // This check throws if the search screen returned no list under this key.
                Intrinsics.checkExpressionValueIsNotNull((Object) stringArrayListExtra, "list");
                // The search result replaces the whole strip rather than adding to it.
                selectedRoomAvatarAdapter.replaceRooms((List<String>) stringArrayListExtra, true);
                // Without the done flag, the user stays on this screen with updated counts; the
                // list rows are rechecked by the reload in onResume.
                if (!booleanExtra) {
                    updateConfirmButton();
                    updateSelectAllCheckbox();
                    return;
                }
                // With the done flag, the search selection is returned at once as this screen's
                // result.
                finishWithResult();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // Inflated without attaching, because the fragment manager adds the view to its container.
        return layoutInflater.inflate(R.layout.fc_fragment_chat_selector, viewGroup, false);
    }

    /**
     * Sets up the strip as a horizontal list. Tapping an avatar removes it from the strip and
     * unchecks the matching row, keeping the two adapters in step.
     */
    private final void setupSelectedChats(Activity activity) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvSelectedChats);
        Intrinsics.checkExpressionValueIsNotNull((Object) recyclerView, "rvSelectedChats");
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.rvSelectedChats);
        Intrinsics.checkExpressionValueIsNotNull((Object) recyclerView2, "rvSelectedChats");
        recyclerView2.setAdapter(getSelectedRoomAvatarAdapter());
        getSelectedRoomAvatarAdapter().setClickListener(new RoomAvatarAdapter.RoomClickListener() {
            @Override
            public void onRoomClick(@NotNull String roomId) {
                Intrinsics.checkParameterIsNotNull(roomId, "roomId");
                onItemChecked(roomId);
                getContactsAdapter().uncheckRoom(roomId);
            }
        });
    }

    /**
     * Makes the rows checkable and routes their check, uncheck and click events to this fragment.
     */
    private final void setupRoomList(Activity activity) {
        ContactsAdapter chatSelectorAdapter = getContactsAdapter();
        chatSelectorAdapter.setCheckable(true);
        chatSelectorAdapter.setCallback(this);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvRoomSelect);
        Intrinsics.checkExpressionValueIsNotNull((Object) recyclerView, "rvRoomSelect");
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.rvRoomSelect);
        Intrinsics.checkExpressionValueIsNotNull((Object) recyclerView2, "rvRoomSelect");
        recyclerView2.setAdapter(chatSelectorAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up room changes and choices made on the search screen.
        loadRooms();
    }

    /**
     * Receives the id of a room whose row was clicked.
     */
    public interface OnRoomSelectedListener {
        void onRoomSelected(@NotNull String roomId);
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Stores the config under ARG_CONFIG, the key configLazy reads, so a fragment built any
         * other way finishes its host on start.
         */
        @NotNull
        public final ChatSelectorFragment newInstance(@NotNull ChatSelectorConfig<Parcelable> config) {
            Intrinsics.checkParameterIsNotNull(config, "config");
            ChatSelectorFragment fragment = new ChatSelectorFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("ARG_CONFIG", (Parcelable) config);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
