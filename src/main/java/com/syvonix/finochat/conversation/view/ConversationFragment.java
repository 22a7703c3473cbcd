package com.syvonix.finochat.conversation.view;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.adapter.BaseConversationAdapter.ItemActionListener;
import com.syvonix.finochat.conversation.adapter.ConversationAdapter;
import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.conversation.viewmodel.NormalConversationsViewModel;
import com.syvonix.finochat.modules.base.DisposableFragment;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;

/**
 * The conversation list of the home tab: favourite and other rooms with the host's custom rows, a
 * "no network" row while offline, live refresh from the session, and a long-press menu that
 * favourites, unfavourites or deletes a conversation through room tags.
 */
public final class ConversationFragment extends DisposableFragment implements ItemActionListener, ConversationPopupMenu.PopupMenuListener {
    private NormalConversationsViewModel viewModel;
    private ConversationAdapter conversationAdapter;
    private ConversationPopupMenu popupMenu;

    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fc_fragment_conversation, container, false);
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewModel model = ViewModelProviders.of((Fragment) this).get(NormalConversationsViewModel.class);
        viewModel = (NormalConversationsViewModel) model;
        if (!viewModel.subscribeToRefreshEvents()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        setupAdapter();
        observeViewModel();
        viewModel.createEventListener();
        viewModel.registerNetworkListener();
        viewModel.refreshSummaries();
    }

    private void setupAdapter() {
        Context context = getContext();
        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        if (context == null || session == null) {
            Intrinsics.throwNpe();
        }
        conversationAdapter = new ConversationAdapter(context, session);
        conversationAdapter.setCallback(this);
        getRecyclerView().setAdapter(conversationAdapter);
    }

    private RecyclerView getRecyclerView() {
        return (RecyclerView) getView().findViewById(R.id.rvConversations);
    }

    private void observeViewModel() {
        observe(viewModel.getConversations(), new Function1<List<ConversationItemModel>, Unit>() {
            @Override
            public Unit invoke(List<ConversationItemModel> conversations) {
                conversationAdapter.replaceModels(conversations);
                return Unit.INSTANCE;
            }
        });
        observe(viewModel.getErrorMessage(), new Function1<String, Unit>() {
            @Override
            public Unit invoke(String message) {
                ToastsKt.toast((Context) getActivity(), message);
                return Unit.INSTANCE;
            }
        });
        observe(viewModel.getOpenRoomRequest(), new Function1<String, Unit>() {
            @Override
            public Unit invoke(String roomId) {
                ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId)
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation((Context) getActivity());
                return Unit.INSTANCE;
            }
        });
        observe(viewModel.getConnectionState(), new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean connected) {
                if (Boolean.TRUE.equals(connected)) {
                    conversationAdapter.removeNetworkModel();
                } else {
                    conversationAdapter.addNetworkModel();
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Scrolls to the next room below the first visible row that has unread messages, wrapping to
     * the top; does nothing when no room has any.
     */
    public final void locateToNextChatWithUnreadMessages() {
        if (conversationAdapter == null || getView() == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
        int position = conversationAdapter.nextUnreadPosition(layoutManager.findFirstVisibleItemPosition());
        if (position >= 0) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Reloads the list, e.g. after the host changed its custom summaries.
     */
    public final void notifyDataChanged() {
        if (viewModel != null) {
            viewModel.refreshSummaries();
        }
    }

    public void onResume() {
        super.onResume();
        viewModel.setDirectRoomsUpdated(false);
        viewModel.registerEventListener();
        viewModel.refreshConnectionState();
        viewModel.refreshSummaries();
    }

    public void onPause() {
        super.onPause();
        viewModel.setDirectRoomsUpdated(true);
        if (popupMenu != null) {
            popupMenu.dismissMenu();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        viewModel.unregisterEventListener();
        viewModel.unregisterNetworkListener();
    }

    @Override
    public void displayPopupMenu(@NotNull Room room, @NotNull RoomSummary summary, @NotNull View anchorView, boolean favourite) {
        Intrinsics.checkParameterIsNotNull(room, "room");
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        Intrinsics.checkParameterIsNotNull(anchorView, "anchorView");
        if (popupMenu == null) {
            popupMenu = new ConversationPopupMenu(getContext(), ServiceLocator.getInstance().getSessionManager().getCurrentSession(), this);
        }
        popupMenu.showMenu(room, anchorView, favourite);
    }

    @Override
    public void onAcceptInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String userId, @Nullable Boolean isDirect) {
        Intrinsics.checkParameterIsNotNull(session, "session");
        viewModel.acceptInvitation(roomId, userId, isDirect);
    }

    @Override
    public void onRejectInvitation(@NotNull MXSession session, @Nullable String roomId, @Nullable String userId, @Nullable Boolean isDirect) {
        Intrinsics.checkParameterIsNotNull(session, "session");
        viewModel.rejectInvitation(roomId, userId, isDirect);
    }

    @Override
    public void onMenuDismissed() {
    }

    @Override
    public void onFavouriteChat(MXSession session, String roomId) {
        viewModel.setRoomTag(session, roomId, "m.favourite");
    }

    @Override
    public void onUnfavouriteChat(MXSession session, String roomId) {
        viewModel.setRoomTag(session, roomId, null);
    }

    /**
     * Deleting tags the room "delete"; the room list leaves such rooms out.
     */
    @Override
    public void onDeleteChat(MXSession session, String roomId) {
        viewModel.setRoomTag(session, roomId, "delete");
    }
}
