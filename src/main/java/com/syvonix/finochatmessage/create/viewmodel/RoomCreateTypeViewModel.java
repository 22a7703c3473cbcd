/*
 * Holds the state for picking a new room's type. It reads a user id and a RoomCreationContent from
 * an Intent, looks up that user's MXSession, lets toggles write flags onto the content, and packs
 * the content back into a result Intent. loadFromIntent must run first, because every setter and
 * buildResultIntent use the creationContent it assigns.
 */
package com.syvonix.finochatmessage.create.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Intent;
import android.text.TextUtils;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.create.content.RoomCreationContent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class RoomCreateTypeViewModel extends AndroidViewModel {

    /**
     * The same content key is used for the incoming Intent and the result Intent, so the caller
     * reads the edited content back under the key it sent.
     */
    private static final String EXTRA_CREATION_CONTENT = "EXTRA_CREATION_CONTENT";
    private static final String EXTRA_USER_ID = "EXTRA_USER_ID";

    @NotNull
    public String userId;
    @NotNull
    public RoomCreationContent creationContent;
    @NotNull
    public MXSession session;

    public RoomCreateTypeViewModel(@NotNull Application application) {
        super(application);
    }

    /**
     * Returns true only when the Intent has extras, a non-empty user id and a session for that id.
     * creationContent is assigned even when the session lookup then fails, and it is null if that
     * extra is absent.
     */
    public boolean loadFromIntent(@Nullable Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return false;
        }

        userId = intent.getExtras() != null ? intent.getExtras().getString(EXTRA_USER_ID, "") : "";
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        creationContent = intent.getExtras().getParcelable(EXTRA_CREATION_CONTENT);
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession session = sessionManager.getSession(userId);
        if (session != null) {
            this.session = session;
            return true;
        }

        return false;
    }

    /**
     * Each setter forwards to a RoomCreationContent setter with a different name, and none of them
     * checks that creationContent was loaded.
     */
    public void setFederated(boolean isFederated) {
        creationContent.setWatermark(isFederated);
    }

    public void setGuestAccess(boolean canGuestAccess) {
        creationContent.setSnapshot(canGuestAccess);
    }

    public void setHistoryVisible(boolean isVisible) {
        creationContent.setFavorite(isVisible);
    }

    public void setDirect(boolean isDirect) {
        creationContent.setForward(isDirect);
    }

    /**
     * Inverts the flag: setPrivate(true) calls setSecret(false).
     */
    public void setPrivate(boolean isPrivate) {
        creationContent.setSecret(!isPrivate);
    }

    @NotNull
    public Intent buildResultIntent() {
        return new Intent().putExtra(EXTRA_CREATION_CONTENT, creationContent);
    }

    @NotNull
    public RoomCreationContent getCreationContent() {
        return creationContent;
    }
}
