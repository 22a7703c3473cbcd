/*
 * Routed service contract for opening a user's page, optionally tied to a room. The nested helper
 * fills in an omitted roomId before calling the manager's own method.
 */
package com.syvonix.finochat.services;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IFriendInfoManager extends IProvider {

    void toActivity(@Nullable Context context, @NotNull String userId, @Nullable String roomId);

    public static final class FriendInfoManagerDefaults {
        public static void toActivity(IFriendInfoManager manager, Context context, String userId, String roomId, int mask, Object superCall) {
            // A non-null superCall is rejected before the mask is looked at.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toActivity");
            } else {
                // Bit value 4 marks roomId as omitted, so it becomes null; for example, mask 4
                // sends (context, userId, null).
                if ((mask & 4) != 0) {
                    roomId = (String)null;
                }

                manager.toActivity(context, userId, roomId);
            }
        }
    }
}
