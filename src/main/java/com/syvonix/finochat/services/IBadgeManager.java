package com.syvonix.finochat.services;

import android.arch.lifecycle.m;

import com.alibaba.android.arouter.facade.template.IProvider;

import d.w;

import org.jetbrains.annotations.NotNull;

/**
 * Unread, mention, favourite, invitation and missed-call counts, with listeners and live data for
 * changes.
 */
public interface IBadgeManager extends IProvider {
    ///Get####################################################//

    int getBadgeCount();

    int getUnreadRoomCount();

    int getMentionCount();

    int getFavoriteCount();

    int getInvitationCount();

    int getMissedCallCount();

    @NotNull
    m<w> getBadgeLiveData();

    ///Set and Reset##########################################//

    void setBadgeCount(int count);

    void clearBadges();

    void resetBadges();

    ///Listener###############################################//

    void addBadgeCountListener(@NotNull IBadgeManager.BadgeCountListener listener);

    void removeBadgeCountListener(@NotNull IBadgeManager.BadgeCountListener listener);

    /**
     * Recomputes the counts; listeners get onBadgeCountUpdate.
     */
    void refreshBadges();

    /**
     * Receives the manager itself, so a listener reads the counts it needs.
     */
    interface BadgeCountListener {
        void onBadgeCountUpdate(@NotNull IBadgeManager manager);
    }
}
