/*
 * Shows the current session's conversations in a RecyclerView fed by a view model. Once the
 * activity exists, it gets a fragment-scoped view model and asks it to subscribe to refresh
 * events. If that fails, the host activity is finished. Otherwise the adapter is built, the view
 * model's conversation and error streams are observed, and a refresh is requested. Each emitted
 * list goes to the adapter, each error string becomes a toast, and every onResume asks for another
 * refresh.
 */
package com.syvonix.finochat.conversation.view;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.adapter.ConversationAdapter;
import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.conversation.viewmodel.ChannelConversationsViewModel;
import com.syvonix.finochat.modules.base.DisposableFragment;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

/**
 * 聊天对话列表页
 */
public final class ChannelListFragment extends DisposableFragment {
    /**
     * Set in initViewModel during onActivityCreated; any read before that throws an
     * uninitialized-property exception instead of yielding null.
     */
    private ChannelConversationsViewModel viewModel;
    private com.syvonix.finochat.conversation.adapter.ConversationAdapter conversationAdapter;

    /**
     * Maps view ids to views found under getView(), so repeated lookups skip findViewById; it is
     * emptied in onDestroyView.
     */
    private HashMap _$_findViewCache;

    /**
     * Gives the anonymous observer access to the private adapter field. It throws if setupAdapter
     * has not run, which onActivityCreated prevents by building the adapter before observing.
     */
    public static final com.syvonix.finochat.conversation.adapter.ConversationAdapter getConversationAdapter(com.syvonix.finochat.conversation.view.ChannelListFragment fragment) {
        com.syvonix.finochat.conversation.adapter.ConversationAdapter adapter = fragment.conversationAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationAdapter");
        }

        return adapter;
    }

    /**
     * Returns the view model's answer from subscribeToRefreshEvents; a false result makes
     * onActivityCreated finish the activity instead of building the list.
     */
    private final boolean initViewModel() {
        this.viewModel = this.obtainViewModel();
        ChannelConversationsViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        return model.subscribeToRefreshEvents();
    }

    private final ChannelConversationsViewModel obtainViewModel() {
        Fragment fragment = (Fragment) this;
        // Scoped to this fragment, so the provider hands back the same instance for as long as the
        // fragment lives, across configuration changes too.
        ViewModel model = ViewModelProviders.of(fragment).get(ChannelConversationsViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProviders.of(th…onsViewModel::class.java)");
        return (ChannelConversationsViewModel) model;
    }

    /**
     * Needs a context, a current session and the inflated layout. A null context or null session
     * throws NullPointerException, and the RecyclerView lookup depends on onCreateView having
     * returned the root view.
     */
    private final void setupAdapter() {
        Context context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
        }

        this.conversationAdapter = new com.syvonix.finochat.conversation.adapter.ConversationAdapter(context, session);
        com.syvonix.finochat.conversation.view.ConversationRecyclerView recyclerView = (com.syvonix.finochat.conversation.view.ConversationRecyclerView)this._$_findCachedViewById(R.id.rvChannelList);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rvChannelList");
        com.syvonix.finochat.conversation.adapter.ConversationAdapter adapter = this.conversationAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("conversationAdapter");
        }

        recyclerView.setAdapter((RecyclerView.Adapter)adapter);
    }

    private final void observeViewModel() {
        ChannelConversationsViewModel model;
        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        // Each emitted list is handed whole to the adapter's replaceModels.
        this.observe(model.getConversations(), (Function1)(new Function1<List<? extends ConversationItemModel>, Unit>() {
            public final void onConversations(List<? extends ConversationItemModel> conversations) {
                ConversationAdapter adapter = ChannelListFragment.getConversationAdapter(ChannelListFragment.this);
                Intrinsics.checkExpressionValueIsNotNull(conversations, "it");
                adapter.replaceModels(conversations);
            }

            @Override
            public Unit invoke(List<? extends ConversationItemModel> conversations) {
                onConversations(conversations);
                return Unit.INSTANCE;
            }
        }));
        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        this.observe(model.getErrorMessage(), (Function1)(new Function1<String, Unit>() {
            public final void onError(String it) {
                Fragment fragment = ChannelListFragment.this;
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                ToastsKt.toast((Context)fragment.getActivity(), it);
            }

            @Override
            public Unit invoke(String it) {
                onError(it);
                return Unit.INSTANCE;
            }
        }));
    }

    /**
     * Requests summaries right after the observers are attached; onResume, which follows
     * onActivityCreated, requests them again.
     */
    private final void loadConversations() {
        ChannelConversationsViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        model.refreshSummaries();
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Checks the cache first and only calls findViewById on a miss, storing whatever it finds. An
     * id missing from the layout is stored as null, so each later call searches for it again.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                // There is no root view before onCreateView returns or after the view is
                // destroyed, so callers get null and nothing is cached.
                return null;
            }

            view = rootView.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * The adapter must exist before the observers can deliver lists to it, and the refresh comes
     * last so its results reach observers that are already attached.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!this.initViewModel()) {
            FragmentActivity activity = this.getActivity();
            // getActivity() can be null once the fragment is detached, hence the check before
            // finishing.
            if (activity != null) {
                activity.finish();
            }

        } else {
            this.setupAdapter();
            this.observeViewModel();
            this.loadConversations();
        }
    }

    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fc_fragment_channel_list, container, false);
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache stops views from the destroyed hierarchy from being returned after
        // the view is recreated.
        this._$_clearFindViewByIdCache();
    }

    public void onResume() {
        super.onResume();
        // viewModel is already set, because onActivityCreated runs before onResume; this refresh
        // repeats each time the fragment becomes visible again.
        ChannelConversationsViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        model.refreshSummaries();
    }
}
