/*
 * Lists the rooms the user has been invited to and lets them accept or reject each one; other
 * modules reach it by router path. On activity creation it gets a fragment-scoped view model. If
 * subscribing to refresh events succeeds, it builds the adapter, observes invitations, errors and
 * room-open requests, then creates the event listener and requests summaries; if not, it finishes
 * the host activity. Row actions arrive through ItemActionListener and are forwarded to the view
 * model. onResume clears the direct-rooms-updated flag, registers the listener and refreshes;
 * onPause sets the flag; onDestroyView unregisters the listener.
 */
package com.syvonix.finochat.conversation.view;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.adapter.BaseConversationAdapter.ItemActionListener;
import com.syvonix.finochat.conversation.adapter.InvitationListAdapter;
import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.conversation.viewmodel.InvitedConversationsViewModel;
import com.syvonix.finochat.modules.base.DisposableFragment;
import com.syvonix.finochat.util.ViewExtensionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;

/**
 * The route path lets ARouter build this fragment from a string path instead of a class reference.
 */
@Route(path = "/finoconversation/invitedConversationsFragment")
public final class InvitedConversationsFragment extends DisposableFragment implements ItemActionListener {
    /**
     * Assigned in initViewModel; reads before onActivityCreated throw an uninitialized-property
     * exception.
     */
    private com.syvonix.finochat.conversation.viewmodel.InvitedConversationsViewModel viewModel;
    /**
     * Built in setupAdapter with this fragment as its item callback; the observers reach it
     * through getAdapter.
     */
    private com.syvonix.finochat.conversation.adapter.InvitationListAdapter adapter;

    private HashMap _$_findViewCache;

    /**
     * Gives the anonymous observer access to the private adapter. It throws if setupAdapter has
     * not run, which onActivityCreated prevents by setting up the adapter first.
     */
    public static final com.syvonix.finochat.conversation.adapter.InvitationListAdapter getAdapter(com.syvonix.finochat.conversation.view.InvitedConversationsFragment fragment) {
        com.syvonix.finochat.conversation.adapter.InvitationListAdapter invitationAdapter = fragment.adapter;
        if (invitationAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        return invitationAdapter;
    }

    /**
     * Returns the result of subscribeToRefreshEvents; false makes onActivityCreated finish the
     * activity.
     */
    private final boolean initViewModel() {
        this.viewModel = this.obtainViewModel();
        InvitedConversationsViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        return model.subscribeToRefreshEvents();
    }

    private final InvitedConversationsViewModel obtainViewModel() {
        Fragment fragment = (Fragment) this;
        // Scoped to this fragment, so repeated calls during its life return the same instance.
        ViewModel model = ViewModelProviders.of(fragment).get(InvitedConversationsViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProviders.of(th…onsViewModel::class.java)");
        return (InvitedConversationsViewModel) model;
    }

    /**
     * Needs a non-null context, or it throws NullPointerException, and the inflated view, since
     * the RecyclerView is looked up under getView().
     */
    private final void setupAdapter() {
        Context context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        this.adapter = new InvitationListAdapter(context);
        com.syvonix.finochat.conversation.adapter.InvitationListAdapter invitationAdapter = this.adapter;
        if (invitationAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        // Registering this fragment as the callback routes row actions to onAcceptInvitation,
        // onRejectInvitation and displayPopupMenu.
        invitationAdapter.setCallback((ItemActionListener) this);
        com.syvonix.finochat.conversation.view.ConversationRecyclerView recyclerView = (com.syvonix.finochat.conversation.view.ConversationRecyclerView)this._$_findCachedViewById(R.id.rv);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rv");
        com.syvonix.finochat.conversation.adapter.InvitationListAdapter currentAdapter = this.adapter;
        if (currentAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        recyclerView.setAdapter((RecyclerView.Adapter)currentAdapter);
    }

    private final void observeViewModel() {
        InvitedConversationsViewModel model;
        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        this.observe(model.getConversations(), (Function1)(new Function1<List<? extends ConversationItemModel>, Unit>() {
            public final void onConversations(List<? extends ConversationItemModel> conversations) {
                InvitationListAdapter invitationAdapter = InvitedConversationsFragment.getAdapter(InvitedConversationsFragment.this);
                Intrinsics.checkExpressionValueIsNotNull(conversations, "it");
                // Each emission hands the full list to setModels.
                invitationAdapter.setModels(conversations);
                TextView tvEmpty = (TextView)InvitedConversationsFragment.this._$_findCachedViewById(R.id.tvEmpty);
                Intrinsics.checkExpressionValueIsNotNull(tvEmpty, "tvEmpty");
                // The empty label follows the list: zero invitations show it, and three hide it.
                ViewExtensionsKt.setVisible(tvEmpty, conversations.isEmpty());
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
                Fragment fragment = InvitedConversationsFragment.this;
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                // Error strings from the view model are shown as toasts on the host activity.
                ToastsKt.toast((Context)fragment.getActivity(), it);
            }

            @Override
            public Unit invoke(String it) {
                onError(it);
                return Unit.INSTANCE;
            }
        }));
        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        // An existing room activity on the back stack is brought forward instead of stacking
        // another one.
        this.observe(model.getOpenRoomRequest(), (Function1)(new Function1<String, Unit>() {
            public final void onOpenRoom(String roomId) {
                // The room id from the view model is passed as "roomId" with "callId" set to null,
                // and navigation starts from the host activity.
                ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).withString("callId", (String) null).withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation((Context)InvitedConversationsFragment.this.getActivity());
            }

            @Override
            public Unit invoke(String roomId) {
                onOpenRoom(roomId);
                return Unit.INSTANCE;
            }
        }));
    }

    /**
     * createEventListener runs here once, before the first refresh. onResume later calls
     * registerEventListener, and onDestroyView calls unregisterEventListener.
     */
    private final void loadInvitations() {
        InvitedConversationsViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        model.createEventListener();
        model = this.viewModel;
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
     * Checks the cache first and falls back to findViewById under getView() on a miss, storing the
     * result even when it is null. An absent id is therefore searched for again on every call.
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
                // destroyed, so null is returned and nothing is cached.
                return null;
            }

            view = rootView.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void displayPopupMenu(@NotNull Room room, @NotNull RoomSummary roomSummary, @NotNull View anchorView, boolean favourite) {
        Intrinsics.checkParameterIsNotNull(room, "room");
        Intrinsics.checkParameterIsNotNull(roomSummary, "roomSummary");
        Intrinsics.checkParameterIsNotNull(anchorView, "anchorView");
    }

    /**
     * Forwards the room id, reason and direct-message flag to the view model as given; any of them
     * may be null.
     */
    @Override
    public void onAcceptInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String reason, @Nullable Boolean isDirectMessageRoom) {
        Intrinsics.checkParameterIsNotNull(session, "session");
        InvitedConversationsViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        model.acceptInvitation(roomId, reason, isDirectMessageRoom);
    }

    /**
     * The adapter must exist before observers deliver lists, and loadInvitations runs last so its
     * results reach observers that are already attached.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!this.initViewModel()) {
            FragmentActivity activity = this.getActivity();
            // getActivity() can be null once the fragment is detached, hence the check.
            if (activity != null) {
                activity.finish();
            }

        } else {
            this.setupAdapter();
            this.observeViewModel();
            this.loadInvitations();
        }
    }

    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fc_fragment_invited_conversations, container, false);
    }

    /**
     * Unregisters the view model's event listener when the view goes away, then clears the view
     * cache so views from the destroyed hierarchy are not reused.
     */
    public void onDestroyView() {
        super.onDestroyView();
        InvitedConversationsViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        model.unregisterEventListener();
        this._$_clearFindViewByIdCache();
    }

    /**
     * Sets the direct-rooms-updated flag while the fragment is paused; onResume clears it again.
     */
    public void onPause() {
        super.onPause();
        InvitedConversationsViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        model.setDirectRoomsUpdated(true);
    }

    @Override
    public void onRejectInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String reason, @Nullable Boolean isDirectMessageRoom) {
        Intrinsics.checkParameterIsNotNull(session, "session");
        InvitedConversationsViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        model.rejectInvitation(roomId, reason, isDirectMessageRoom);
    }

    /**
     * Runs after onActivityCreated, so viewModel is set. Each time the fragment becomes visible,
     * the flag is cleared first, then the event listener is registered and summaries are
     * refreshed.
     */
    public void onResume() {
        super.onResume();
        InvitedConversationsViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        model.setDirectRoomsUpdated(false);
        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        model.registerEventListener();
        model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        model.refreshSummaries();
    }
}
