/*
 * Row holder for a contact entry that looks up its avatar, name, check box, submenu, divider and
 * line views once and registers itself as the row view's tag. Adapters reach the views through
 * getters and call the two visibility setters with a user id. Each setter does nothing when its
 * optional view is missing from the inflated layout. The external marker reads the current session
 * from the service locator, so it can only be set while a session exists.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.group;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.ViewExtensionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class ContactViewHolder extends RecyclerView.ViewHolder {
    @NotNull
    private final ImageView avatarView;
    @NotNull
    private final TextView nameView;
    @NotNull
    private final CheckBox checkBox;
    private final TextView submenuView;
    private final View dividerLine;
    @NotNull
    private final View lineView;
    /**
     * These three views are nullable because a layout without their ids yields null from
     * findViewById, and callers must check before using the getters.
     */
    @Nullable
    private final TextView headerCapitalView;
    @Nullable
    private final TextView externalView;
    @Nullable
    private final TextView botView;

    public final View getDividerLine() {
        return dividerLine;
    }

    /**
     * Shows the bot marker when ChatHelper classifies the user id as a bot and hides it otherwise.
     */
    public final void setBotVisible(@Nullable String userId) {
        if (botView != null) {
            boolean isBot = ChatHelper.isBot(userId);
            ViewExtensionsKt.setVisible(botView, isBot);
        }
    }

    @NotNull
    public final ImageView getAvatarView() {
        return avatarView;
    }

    /**
     * The session is fetched only when the layout has an external view, so layouts without that
     * view never touch the session manager.
     */
    public final void setExternalVisible(@Nullable String userId) {
        if (externalView != null) {
            ServiceLocator locator = ServiceLocator.getInstance();
            ISessionManager sessionManager = locator.getSessionManager();
            MXSession session = sessionManager.getCurrentSession();
            // With an external view present but no current session, the call fails with
            // NullPointerException instead of leaving the marker unset.
            if (session == null) {
                throw new NullPointerException();
            }
            // A contact counts as external when its id is not in the same domain as the signed-in
            // user's id.
            boolean external = !ChatHelper.isSameDomain(session.getMyUserId(), userId);
            ViewExtensionsKt.setVisible(externalView, external);
        }
    }

    @NotNull
    public final TextView getNameView() {
        return nameView;
    }

    @NotNull
    public final CheckBox getCheckBox() {
        return checkBox;
    }

    public final TextView getSubmenuView() {
        return submenuView;
    }

    @NotNull
    public final View getLineView() {
        return lineView;
    }

    @Nullable
    public final TextView getHeaderCapitalView() {
        return headerCapitalView;
    }

    @Nullable
    public final TextView getExternalView() {
        return externalView;
    }

    public ContactViewHolder(@NotNull View view) {
        super(view);
        this.dividerLine = view.findViewById(R.id.divider_line);
        View avatarView = view.findViewById(R.id.contacts_avatar);
        this.avatarView = (ImageView) avatarView;
        View nameView = view.findViewById(R.id.contacts_name);
        this.nameView = (TextView) nameView;
        View checkBox = view.findViewById(R.id.contacts_check_box);
        this.checkBox = (CheckBox) checkBox;
        this.submenuView = (TextView) view.findViewById(R.id.submenu);
        View lineView = view.findViewById(R.id.contacts_line);
        this.lineView = lineView;
        this.headerCapitalView = (TextView) view.findViewById(R.id.headerCapital);
        this.externalView = (TextView) view.findViewById(R.id.external);
        this.botView = (TextView) view.findViewById(R.id.contacts_is_bot);
        // Storing the holder as the view's tag lets code that holds only the row view get this
        // holder back.
        view.setTag(this);
    }
}
