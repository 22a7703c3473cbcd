package com.syvonix.finochat.services;

import android.arch.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.facade.template.IProvider;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * Unread message, invitation, order, notice, task and sales counts, with listeners and live data
 * for changes.
 */
public interface IBadgeManager extends IProvider {
    ///Get####################################################//

    @NotNull
    MutableLiveData<Unit> getBadgeChanged();

    int getTotalCount();

    int getInviteRoomCount();

    int getUnReadMessageCount();

    int getNoticeCount();

    int getTaskCount();

    int getNoticeAndTaskCount();

    ///Set and Reset##########################################//

    void setUnReadNoticeCount(int count);

    void setUnReadTaskCount(int count);

    void clearBadges();

    ///Listener###############################################//

    void addBadgeCountListener(@NotNull IBadgeManager.BadgeCountListener listener);

    void removeBadgeCountListener(@NotNull IBadgeManager.BadgeCountListener listener);

    /**
     * Attaches to the current session's sync, then refreshes.
     */
    void start();

    /**
     * Recomputes the counts; listeners get onBadgeCountUpdate.
     */
    void refresh();

    /**
     * Receives the manager itself, so a listener reads the counts it needs.
     */
    interface BadgeCountListener {
        void onBadgeCountUpdate(@NotNull IBadgeManager manager);
    }
}
