/*
 * Base for message context-menu actions. The constructor binds the event and message, looks up the
 * event's room, and captures the current session and its media cache. The activity, menu, adapter,
 * selected item id and room state are injected afterwards through setters. showIfNeeded combines
 * isSupportedType and isEnabled, which subclasses override, and makes the lazily found menu item
 * visible; execute performs the action.
 */
package com.syvonix.finochatmessage.chat.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.chat.adapter.MessagesListAdapter;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

public abstract class MenuAction {

    @NotNull
    private final Event event;

    @NotNull
    private final Message message;

    /**
     * Public and left unset by the constructor; getActivity returns whatever setActivity stored,
     * so setActivity must be called before execute.
     */
    @NotNull
    public Activity activity;

    private final Room room;

    @NotNull
    private final MXSession session;

    @NotNull
    private final MXMediasCache mediasCache;

    @NotNull
    public Menu menu;

    @NotNull
    public MessagesListAdapter adapter;

    @Nullable
    private Integer selectedMenuItemId;

    @NotNull
    public RoomState roomState;

    /**
     * Resolved on the first getMenuItem call and cached, so setMenu must come before showIfNeeded,
     * and a later setMenu does not change the item.
     */
    @NotNull
    private final Lazy menuItemLazy;

    public MenuAction(@NotNull Event event, @NotNull Message message) {
        this.event = event;
        this.message = message;

        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        room = sessionManager.getCurrentSession().getDataHandler().getRoom(this.event.roomId);

        ISessionManager sessionManager2 = ServiceLocator.getInstance().getSessionManager();
        session = sessionManager2.getCurrentSession();
        // requireNonNull throws NullPointerException at construction if the session has no media
        // cache, so getMediasCache never returns null.
        mediasCache = Objects.requireNonNull(session.getMediasCache());

        menuItemLazy = LazyKt.lazy(new Function0<MenuItem>() {
            @Override
            public MenuItem invoke() {
                return getMenu().findItem(getMenuItemId());
            }
        }
        );
    }

    public abstract int getMenuItemId();

    public final void setActivity(@NotNull Activity activity) {
        this.activity = activity;
    }

    public final void setMenu(@NotNull Menu menu) {
        this.menu = menu;
    }

    public final void setAdapter(@NotNull MessagesListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void setSelectedMenuItemId(@Nullable Integer selectedMenuItemId) {
        this.selectedMenuItemId = selectedMenuItemId;
    }

    public final void setRoomState(@NotNull RoomState roomState) {
        this.roomState = roomState;
    }

    public boolean shouldShow() {
        // A null msgtype is passed as the empty string, which the type switches in FavoriteAction
        // and ForwardAction treat as unsupported.
        return isSupportedType(message.msgtype == null ? "" : message.msgtype) && isEnabled();
    }

    /**
     * The defaults accept every type and state, so a subclass that overrides neither is always
     * shown.
     */
    public boolean isSupportedType(@NotNull String type) {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    @SuppressLint("CheckResult")
    public abstract void execute();

    /**
     * Only ever sets the item visible; an action that should not show is left with whatever
     * visibility the menu already has.
     */
    public void showIfNeeded() {
        if (shouldShow()) {
            getMenuItem().setVisible(true);
        }
    }

    @NotNull
    public final Event getEvent() {
        return event;
    }

    @NotNull
    public final Message getMessage() {
        return message;
    }

    @NotNull
    public final Activity getActivity() {
        return activity;
    }

    public final Room getRoom() {
        return room;
    }

    @NotNull
    protected final MXSession getSession() {
        return session;
    }

    @NotNull
    protected final MXMediasCache getMediasCache() {
        return mediasCache;
    }

    @NotNull
    public final Menu getMenu() {
        return menu;
    }

    @NotNull
    public final MessagesListAdapter getAdapter() {
        return adapter;
    }

    @Nullable
    public final Integer getSelectedMenuItemId() {
        return selectedMenuItemId;
    }

    @NotNull
    public final RoomState getRoomState() {
        return roomState;
    }

    @NotNull
    protected final MenuItem getMenuItem() {
        // Reading the lazy value runs findItem with this action's id on first access.
        Lazy menuItemLazy = this.menuItemLazy;
        return (MenuItem) menuItemLazy.getValue();
    }

}
