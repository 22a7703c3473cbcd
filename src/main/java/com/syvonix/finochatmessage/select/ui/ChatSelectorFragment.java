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
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.select.adapter.ChatAvatarsAdapter;
import com.syvonix.finochatmessage.select.adapter.ChatSelectorAdapter;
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

/**
 * Screen that lists rooms for picking one or several. The config in the arguments sets the cap,
 * and the selection lives in the avatar strip adapter, whose room ids are the result returned to
 * the calling activity.
 */
@SuppressLint("CheckResult")
public final class ChatSelectorFragment extends DisposableFragment implements ChatSelectorAdapter.Callback {
    public static final Factory Companion = new Factory(null);
    static final KProperty[] delegatedProperties;
    /**
     * All four adapters and values are built on first access, so getActivity() and the session
     * must be available by then. The adapter getters must not run before onActivityCreated.
     */
    private final Lazy chatSelectorAdapterLazy;
    private OnRoomSelectedListener callback;
    private final Lazy configLazy;
    private final Lazy sessionLazy;
    private final Lazy selectedChatAvatarsAdapterLazy;
    private int totalCount;
    private HashMap viewCache;

    static {
        KProperty[] kPropertyArr = new KProperty[4];
        kPropertyArr[0] = Reflection.a(new PropertyReference1Impl(Reflection.a(com.syvonix.finochatmessage.select.ui.ChatSelectorFragment.class), "config", "getConfig()Lcom/syvonix/finochat/modules/room/select/chatselector/ChatSelectorConfig;"));
        kPropertyArr[1] = Reflection.a(new PropertyReference1Impl(Reflection.a(com.syvonix.finochatmessage.select.ui.ChatSelectorFragment.class), "session", "getSession()Lorg/gallarel/androidsdk/MXSession;"));
        kPropertyArr[2] = Reflection.a(new PropertyReference1Impl(Reflection.a(com.syvonix.finochatmessage.select.ui.ChatSelectorFragment.class), "selectedChatAvatarsAdapter", "getSelectedChatAvatarsAdapter()Lcom/syvonix/finochatmessage/select/adapter/ChatAvatarsAdapter;"));
        kPropertyArr[3] = Reflection.a(new PropertyReference1Impl(Reflection.a(com.syvonix.finochatmessage.select.ui.ChatSelectorFragment.class), "chatSelectorAdapter", "getChatSelectorAdapter()Lcom/syvonix/finochatmessage/select/adapter/ChatSelectorAdapter;"));
        delegatedProperties = kPropertyArr;
    }

    public ChatSelectorFragment() {
        // Null when the fragment was not created through Factory.newInstance. onActivityCreated
        // then finishes the activity.
        this.configLazy = LazyKt.a(new Function0<ChatSelectorConfig<Parcelable>>() {
            @Nullable
            public final ChatSelectorConfig<Parcelable> invoke() {
                Bundle arguments = ChatSelectorFragment.this.getArguments();
                return arguments != null ? (ChatSelectorConfig) arguments.getParcelable("ARG_CONFIG") : null;
            }
        });
        this.sessionLazy = LazyKt.a(new Function0<MXSession>() {
            public final MXSession invoke() {
                ServiceFactory instance = ServiceFactory.getInstance();
                Intrinsics.a((Object) instance, "ServiceFactory.getInstance()");
                ISessionManager sessionManager = instance.getSessionManager();
                ChatSelectorConfig config = ChatSelectorFragment.this.getConfig();
                return sessionManager.getSession(config != null ? config.getUserId() : null);
            }
        });
        this.selectedChatAvatarsAdapterLazy = LazyKt.a(new Function0<ChatAvatarsAdapter>() {
            @NotNull
            public final ChatAvatarsAdapter invoke() {
                FragmentActivity activity = ChatSelectorFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.a();
                }
                Intrinsics.a((Object) activity, "activity!!");
                Activity activity2 = (Activity) activity;
                ServiceFactory instance = ServiceFactory.getInstance();
                Intrinsics.a((Object) instance, "ServiceFactory.getInstance()");
                ISessionManager sessionManager = instance.getSessionManager();
                Intrinsics.a((Object) sessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession == null) {
                    Intrinsics.a();
                }
                return new ChatAvatarsAdapter(activity2, currentSession);
            }
        });
        // Multi-select mode is on only when the cap is above one. With a cap of exactly one, rows
        // behave as single picks.
        this.chatSelectorAdapterLazy = LazyKt.a(new Function0<ChatSelectorAdapter>() {
            @NotNull
            public final ChatSelectorAdapter invoke() {
                FragmentActivity activity = ChatSelectorFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.a();
                }
                Intrinsics.a((Object) activity, "activity!!");
                Context context = (Context) activity;
                ServiceFactory instance = ServiceFactory.getInstance();
                Intrinsics.a((Object) instance, "ServiceFactory.getInstance()");
                ISessionManager sessionManager = instance.getSessionManager();
                Intrinsics.a((Object) sessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession == null) {
                    Intrinsics.a();
                }
                ChatSelectorConfig config = ChatSelectorFragment.this.getConfig();
                if (config == null) {
                    Intrinsics.a();
                }
                return new ChatSelectorAdapter(context, currentSession, config.getMaxSelectableCount() > 1);
            }
        });
    }

    private final ChatSelectorConfig<Parcelable> getConfig() {
        Lazy lazy = this.configLazy;
        KProperty kProperty = delegatedProperties[0];
        return (ChatSelectorConfig) lazy.a();
    }

    private final ChatSelectorAdapter getChatSelectorAdapter() {
        Lazy lazy = this.chatSelectorAdapterLazy;
        KProperty kProperty = delegatedProperties[3];
        return (ChatSelectorAdapter) lazy.a();
    }

    private final MXSession getSession() {
        Lazy lazy = this.sessionLazy;
        KProperty kProperty = delegatedProperties[1];
        return (MXSession) lazy.a();
    }

    private final ChatAvatarsAdapter getSelectedChatAvatarsAdapter() {
        Lazy lazy = this.selectedChatAvatarsAdapterLazy;
        KProperty kProperty = delegatedProperties[2];
        return (ChatAvatarsAdapter) lazy.a();
    }

    @NotNull
    public final ChatSelectorFragment setCallback(@NotNull OnRoomSelectedListener callback) {
        Intrinsics.b(callback, "callback");
        this.callback = callback;
        return this;
    }

    private final void updateConfirmButton() {
        Button button = (Button) _$_findCachedViewById(R.id.btnConfirm);
        int itemCount = getSelectedChatAvatarsAdapter().getItemCount();
        button.setEnabled(itemCount > 0);
        String string = getString(R.string.confirm_with_count);
        Intrinsics.a((Object) string, "getString(R.string.confirm_with_count)");
        Object[] objArr = {Integer.valueOf(itemCount)};
        String format = String.format(string, Arrays.copyOf(objArr, objArr.length));
        Intrinsics.a((Object) format, "java.lang.String.format(format, *args)");
        button.setText(format);
    }

    private final void updateSelectedChatsVisibility() {
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(R.id.rlSelectedChats);
        Intrinsics.a((Object) relativeLayout, "rlSelectedChats");
        ChatSelectorConfig<Parcelable> config = getConfig();
        if (config == null) {
            Intrinsics.a();
        }
        relativeLayout.setVisibility(config.getMaxSelectableCount() > 1 ? 0 : 8);
    }

    private final void updateSelectAllCheckbox() {
        CheckBox checkBox = (CheckBox) _$_findCachedViewById(R.id.cbSelectAll);
        Intrinsics.a((Object) checkBox, "cbSelectAll");
        // Equality with totalCount also holds when both are zero. An empty list therefore shows
        // the box as checked.
        checkBox.setChecked(getSelectedChatAvatarsAdapter().getRoomCount() == this.totalCount);
    }

    private final void updateSelectAllVisibility(int i) {
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(R.id.rlSelectAll);
        Intrinsics.a((Object) relativeLayout, "rlSelectAll");
        ChatSelectorConfig<Parcelable> config = getConfig();
        if (config == null) {
            Intrinsics.a();
        }
        // Select all is hidden when the cap is below the row count. For example, a cap of 9 with
        // 12 rooms hides it, because selecting all would go past the cap. onActivityCreated passes
        // Integer.MAX_VALUE to keep it hidden until rooms load.
        relativeLayout.setVisibility(config.getMaxSelectableCount() < i ? 8 : 0);
    }

    /**
     * This runs on every onResume, so the list is rebuilt after returning from search or any other
     * screen. The selections already in the avatar strip are kept by loadRoomItems.
     */
    private final void loadRooms() {
        Observable.fromCallable(RoomsLoader.INSTANCE).compose((ObservableTransformer) bindToLifecycle()).map(new Function<RoomSummaries, List<RoomSummaryWrapper>>() {
            @Override
            @Nullable
            public List<RoomSummaryWrapper> apply(@NotNull RoomSummaries it) {
                Intrinsics.b(it, "it");
                return loadRoomItems(it);
            }
        }).map(new Function<List<RoomSummaryWrapper>, List<RoomSummaryWrapper>>() {
            @Override
            @NotNull
            public List<RoomSummaryWrapper> apply(@NotNull List<RoomSummaryWrapper> it) {
                Intrinsics.b(it, "it");
                ChatSelectorConfig config = getConfig();
                if (config == null) {
                    Intrinsics.a();
                }
                // Drop the rooms that the utility reports as filtered
                if (config.isFilterEnabled()) {
                    Collection<RoomSummaryWrapper> filtered = new ArrayList<>();
                    for (RoomSummaryWrapper roomSummaryWrapper : it) {
                        ServiceFactory instance = ServiceFactory.getInstance();
                        Intrinsics.a((Object) instance, "ServiceFactory.getInstance()");
                        ISessionManager sessionManager = instance.getSessionManager();
                        Intrinsics.a((Object) sessionManager, "ServiceFactory.getInstance().sessionManager");
                        MXSession currentSession = sessionManager.getCurrentSession();
                        if (currentSession == null) {
                            Intrinsics.a();
                        }
                        if (!RoomSummaryUtils.isFiltered(currentSession.getDataHandler(), roomSummaryWrapper.getSummary().getRoomId())) {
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
                getChatSelectorAdapter().setRooms(list);
                // A null list from loadRoomItems counts as zero rooms.
                totalCount = list != null ? list.size() : 0;
                updateSelectAllVisibility(totalCount);
                updateSelectAllCheckbox();
                updateConfirmButton();
            }
        }, ErrorLogger.INSTANCE);
    }

    /**
     * A room starts checked if the config preselects it or the strip already holds it. Checked
     * rooms are pushed through canCheck, which adds them to the strip and can refuse them once the
     * cap is reached. Returns null when there are no summaries.
     */
    private final List<RoomSummaryWrapper> loadRoomItems(RoomSummaries roomSummaries) {
        List<RoomSummaryWrapper> list = null;
        List<RoomSummary> summaries = roomSummaries != null ? roomSummaries.getRoomSummaries() : null;
        if (summaries != null) {
            Iterable<RoomSummary> iterable = summaries;
            Collection arrayList = new ArrayList(CollectionsKt.a(iterable, 10));
            for (RoomSummary roomSummary : iterable) {
                RoomSummaryWrapper roomSummaryWrapper = new RoomSummaryWrapper(roomSummary);
                ChatSelectorConfig<Parcelable> config = getConfig();
                ArrayList<String> defaultSelectedChats = config != null ? config.getDefaultSelectedChats() : null;
                boolean z = false;
                roomSummaryWrapper.setChecked(defaultSelectedChats != null ? defaultSelectedChats.contains(roomSummary.getRoomId()) : false);
                if (roomSummaryWrapper.isChecked() || getSelectedChatAvatarsAdapter().getRoomIds().contains(roomSummaryWrapper.getSummary().getRoomId())) {
                    z = true;
                }
                roomSummaryWrapper.setChecked(z);
                if (roomSummaryWrapper.isChecked()) {
                    String roomId = roomSummary.getRoomId();
                    Intrinsics.a((Object) roomId, "it.roomId");
                    // The return value is ignored here. A room refused at the cap still stays
                    // checked in the list while missing from the strip.
                    canCheck(roomId);
                }
                arrayList.add(roomSummaryWrapper);
            }
            list = CollectionsKt.b((Collection) (List) arrayList);
        }
        return list;
    }

    private final void bindClickListeners() {
        // The throttle lets only the first tap in six seconds through, so the result is not
        // delivered twice.
        RxView.a((Button) _$_findCachedViewById(R.id.btnConfirm)).compose((ObservableTransformer) bindToLifecycle()).throttleFirst(6L, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                finishWithResult();
            }
        });
        RxView.a((RelativeLayout) _$_findCachedViewById(R.id.rlSelectAll)).compose((ObservableTransformer) bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                onSelectAllClicked();
            }
        });
    }

    private final void finishWithResult() {
        // The result is the strip's room ids under EXTRA_RESULT_LIST with RESULT_OK (-1).
        Intent putStringArrayListExtra = new Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", getSelectedChatAvatarsAdapter().getRoomIds());
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setResult(-1, putStringArrayListExtra);
            activity.finish();
        }
    }

    /**
     * The checkbox state before the click decides the action. It is then inverted by hand because
     * the row, not the checkbox, receives the click.
     */
    private final void onSelectAllClicked() {
        ChatSelectorAdapter chatSelectorAdapter = getChatSelectorAdapter();
        CheckBox checkBox = (CheckBox) _$_findCachedViewById(R.id.cbSelectAll);
        Intrinsics.a((Object) checkBox, "cbSelectAll");
        if (checkBox.isChecked()) {
            chatSelectorAdapter.deselectAll();
            getSelectedChatAvatarsAdapter().clearRooms();
        } else {
            chatSelectorAdapter.selectAll();
            List<String> selectedRoomIds = chatSelectorAdapter.getSelectedRoomIds();
            if (selectedRoomIds != null) {
                // The strip is replaced with whatever the list adapter reports as selected after
                // selectAll.
                getSelectedChatAvatarsAdapter().replaceRooms(selectedRoomIds, true);
            }
        }
        CheckBox checkBox2 = (CheckBox) _$_findCachedViewById(R.id.cbSelectAll);
        Intrinsics.a((Object) checkBox2, "cbSelectAll");
        CheckBox checkBox3 = (CheckBox) _$_findCachedViewById(R.id.cbSelectAll);
        Intrinsics.a((Object) checkBox3, "cbSelectAll");
        checkBox2.setChecked(!checkBox3.isChecked());
        updateConfirmButton();
    }

    private final void updateSearchVisibility() {
        ChatSelectorConfig<Parcelable> config = getConfig();
        if (config == null) {
            Intrinsics.a();
        }
        if (config.getAllowSearch()) {
            ((TextView) _$_findCachedViewById(R.id.searcher)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Request code 256 is matched in onActivityResult. The current selection is
                    // handed to the search screen so it can start from it.
                    ChatSelectorSearchActivity.Companion.startForResult((Fragment) ChatSelectorFragment.this, 256, getSelectedChatAvatarsAdapter().getRoomIds());
                }
            });
            FrameLayout frameLayout = (FrameLayout) _$_findCachedViewById(R.id.llSearch);
            Intrinsics.a((Object) frameLayout, "llSearch");
            frameLayout.setVisibility(0);
            return;
        }
        FrameLayout frameLayout2 = (FrameLayout) _$_findCachedViewById(R.id.llSearch);
        Intrinsics.a((Object) frameLayout2, "llSearch");
        frameLayout2.setVisibility(8);
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    @Nullable
    public View _$_findCachedViewById(int i) {
        // This caches lookups by view id. It must be cleared in onDestroyView, or views from an
        // old layout would be returned after recreation.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        // Null before onCreateView and after the view is destroyed.
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @NotNull
    public final ChatSelectorFragment showSearchIn(@NotNull AppCompatActivity activity, int i) {
        Intrinsics.b(activity, "activity");
        ActivityLifecycleUtils.addFragment(activity, i, (Fragment) this);
        return this;
    }

    @Override
    public void onItemClick(@NotNull String str) {
        Intrinsics.b(str, "roomId");
        OnRoomSelectedListener onRoomSelectedListener = this.callback;
        if (onRoomSelectedListener != null) {
            onRoomSelectedListener.onRoomSelected(str);
        }
    }

    @Override
    public boolean canCheck(@NotNull String str) {
        boolean z;
        Intrinsics.b(str, "roomId");
        ChatSelectorConfig<Parcelable> config = getConfig();
        if (config == null) {
            Intrinsics.a();
        }
        if (config.getMaxSelectableCount() > getSelectedChatAvatarsAdapter().getItemCount()) {
            getSelectedChatAvatarsAdapter().addRoom(str);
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

    @Override
    public void onItemChecked(@NotNull String str) {
        Intrinsics.b(str, "roomId");
        getSelectedChatAvatarsAdapter().removeRoom(str);
        updateConfirmButton();
        updateSelectAllCheckbox();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Without a config or a session for the configured user, the screen cannot work, so it
            // closes at once.
            if (getConfig() == null || getSession() == null) {
                activity.finish();
                return;
            }
            Intrinsics.a((Object) activity, "it");
            Activity activity2 = (Activity) activity;
            setupRoomList(activity2);
            setupSelectedChats(activity2);
            // The room count is unknown here. MAX_VALUE keeps select all hidden for any finite cap
            // until loadRooms supplies the real count.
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
                ChatAvatarsAdapter selectedChatAvatarsAdapter = getSelectedChatAvatarsAdapter();
                Intrinsics.a((Object) stringArrayListExtra, "list");
                // The search result replaces the whole selection rather than merging into it.
                selectedChatAvatarsAdapter.replaceRooms((List<String>) stringArrayListExtra, true);
                // If the search screen reports done, the selection is returned straight away.
                // Otherwise only the controls are refreshed, and onResume reloads the list.
                if (!booleanExtra) {
                    updateConfirmButton();
                    updateSelectAllCheckbox();
                    return;
                }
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
        Intrinsics.b(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fc_fragment_chat_selector, viewGroup, false);
    }

    private final void setupSelectedChats(Activity activity) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.b(0);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvSelectedChats);
        Intrinsics.a((Object) recyclerView, "rvSelectedChats");
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.rvSelectedChats);
        Intrinsics.a((Object) recyclerView2, "rvSelectedChats");
        recyclerView2.setAdapter(getSelectedChatAvatarsAdapter());
        getSelectedChatAvatarsAdapter().setClickListener(new ChatAvatarsAdapter.OnRoomClickListener() {
            @Override
            public void onRoomClick(@NotNull String roomId) {
                Intrinsics.b(roomId, "roomId");
                onItemChecked(roomId);
                // Tapping an avatar in the strip removes it from both the strip and the list,
                // keeping the two in step.
                getChatSelectorAdapter().uncheckRoom(roomId);
            }
        });
    }

    private final void setupRoomList(Activity activity) {
        ChatSelectorAdapter chatSelectorAdapter = getChatSelectorAdapter();
        chatSelectorAdapter.setCheckable(true);
        chatSelectorAdapter.setCallback(this);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvRoomSelect);
        Intrinsics.a((Object) recyclerView, "rvRoomSelect");
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.rvRoomSelect);
        Intrinsics.a((Object) recyclerView2, "rvRoomSelect");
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
        loadRooms();
    }

    public interface OnRoomSelectedListener {
        void onRoomSelected(@NotNull String roomId);
    }

    /**
     * Build through newInstance, which stores the config under ARG_CONFIG where the lazy config
     * getter reads it.
     */
    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final ChatSelectorFragment newInstance(@NotNull ChatSelectorConfig<Parcelable> config) {
            Intrinsics.b(config, "config");
            ChatSelectorFragment fragment = new ChatSelectorFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("ARG_CONFIG", (Parcelable) config);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
