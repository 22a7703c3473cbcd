/*
 * Click handler for one profile menu entry that routes by the entry's type and url. An "href"
 * entry opens its url in WebViewActivity. A "button" entry opens the public file space fragment
 * for "/netdisk" or the adviser space screen for "/adviser", both scoped to the profile's user id.
 * Any other type or url does nothing.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.model.contact.profile.ProfileMenu;
import com.syvonix.finochat.model.space.SpaceType;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;

import kotlin.jvm.internal.Intrinsics;

final class ProfileMenuClickListener implements View.OnClickListener {
    final ProfileMenu menu;
    final FriendInfoActivityNew activity;

    ProfileMenuClickListener(ProfileMenu menu, FriendInfoActivityNew activity) {
        this.menu = menu;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        if (Intrinsics.areEqual((Object) this.menu.getType(), (Object) "href")) {
            WebViewActivity.launcher.start((Context) this.activity, this.menu.getUrl(), null, 0, null, false);
        } else if (Intrinsics.areEqual((Object) this.menu.getType(), (Object) "button")) {
            String url = this.menu.getUrl();
            // The hash only narrows the choice and the equals check decides, so a different url
            // with the same hash still does nothing.
            switch(url.hashCode()) {
                case -2144346709:
                    if (url.equals("/netdisk")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", SpaceType.Public.name());
                        bundle.putString("userId", this.activity.getProfileUserId());
                        FragmentContainerActivity.Companion.startFragmentByRouter((Context) this.activity, "/finonetdisk/fileSpaceFragment", "我的收藏", bundle);
                    }
                    break;
                case -823616645:
                    if (url.equals("/adviser")) {
                        // baseUrl comes from the menu entry and is passed with the user id to the
                        // routed activity.
                        ARouter.getInstance().build("/finocontacts/adviserSpaceActivity").withString("userId", this.activity.getProfileUserId()).withString("baseUrl", this.menu.getBaseUrl()).navigation((Context) this.activity);
                    }
            }
        }

    }
}
