/*
 * Declares the operations for opening a user selector, a contact page and search screens, with no
 * code of its own. Extending ARouter's IProvider lets implementations be registered and fetched as
 * router providers. SelectorServiceDefaults supplies the default for an omitted hideGroup argument
 * and then forwards to the implementation's selectForResult. SelectorServiceInstance holds no
 * fields and serves only as the value behind INSTANCE.
 */
package com.syvonix.finochat.finocontactsapi;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SelectorService extends IProvider {
    /**
     * Constant that points at the single SelectorServiceInstance; that object carries no state or
     * methods.
     */
    SelectorService.SelectorServiceInstance INSTANCE = SelectorService.SelectorServiceInstance.INSTANCE;

    void startSelector(@NotNull Activity activity);

    void startSelectorForResult(@NotNull Activity activity, int requestCode);

    void startSelectorWithPrompt(@NotNull Activity activity, @NotNull String title, boolean hideGroup, @Nullable Integer maxCount);

    /**
     * As startSelectorWithPrompt, started for a result: the picked users are invited to the room,
     * whose id comes back in ROOM_ID.
     */
    void startSelectorWithPromptForResult(@NotNull Activity activity, @NotNull String roomId, boolean hideGroup, @Nullable Integer maxCount, int requestCode);

    void selectForResult(@NotNull Activity activity, @NotNull ArrayList<String> selected, @NotNull ArrayList<String> disable, int maxCount, boolean hideGroup);

    void selectForResultWithOptions(@NotNull Activity activity, @NotNull ArrayList<String> selected, @NotNull ArrayList<String> disable, int requestCode, boolean hideGroup, @Nullable Boolean createGroupChat);

    void openContact(@NotNull Context context, @NotNull String userId);

    void openSearch(@NotNull Context context);

    void openSearchWithKeyword(@NotNull Context context, @NotNull String keyword);

    void openSearchResult(@NotNull Context context, @Nullable String keyword);

    public final static class SelectorServiceInstance {

        static final SelectorService.SelectorServiceInstance INSTANCE = new SelectorService.SelectorServiceInstance();

        private SelectorServiceInstance() {
        }
    }

    public final static class SelectorServiceDefaults {

        // Bit 16 of the mask marks hideGroup as omitted, so it falls back to true.
        public static void selectForResult(@NotNull SelectorService selectorService, @NotNull Activity activity, @NotNull ArrayList<String> selected, @NotNull ArrayList<String> disable, int maxCount, boolean hideGroup, int mask, Object object) {
            // A non-null trailing object marks a super call made with default arguments, which
            // this helper rejects with UnsupportedOperationException instead of forwarding.
            if (object != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: selectForResult");
            } else {
                // Only bit 16 is tested, so other mask bits are ignored. With mask 16, a hideGroup
                // passed as false becomes true. With mask 0, the given value is kept.
                if ((mask & 16) != 0) {
                    hideGroup = true;
                }
                selectorService.selectForResult(activity, selected, disable, maxCount, hideGroup);
            }
        }
    }
}
