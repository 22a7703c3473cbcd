/*
 * Contract for storing, looking up, searching, opening and removing applets. It has blocking forms
 * and RxJava forms, with Single for queries and Completable for delete and update. SearchDefaults
 * lets callers leave out searchAppletsByName arguments by naming them in a bit mask.
 */
package com.syvonix.lib.applet.service.contract;

import android.content.Context;

import com.syvonix.lib.applet.db.entity.FinApplet;

import io.reactivex.Single;
import io.reactivex.Completable;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AppletRepository {

    @NotNull
    List<FinApplet> getAllApplets();

    @NotNull
    Single<List<FinApplet>> observeApplets();

    void saveApplet(@NotNull FinApplet applet);

    @Nullable
    FinApplet getApplet(@NotNull String appId);

    @NotNull
    Single<FinApplet> findApplet(@NotNull String appId);

    boolean containsApplet(@NotNull String appId);

    @NotNull
    Single<List<FinApplet>> searchAppletsByName(@NotNull String name, int limit, int offset);

    boolean isInstalled(@NotNull String appId);

    void removeApplet(@NotNull String appId);

    void openApplet(@NotNull Context context, @NotNull String appId);

    void openAppletWithParams(@NotNull Context context, @NotNull String appId,  @NotNull Map<String, String> params);

    /**
     * Deletion and update return a Completable rather than acting at once.
     */
    @NotNull
    Completable deleteApplet(@NotNull String appId);

    @NotNull
    Completable updateApplet(@NotNull String appId);

    /**
     * Static helper for callers that want default values for some searchAppletsByName arguments.
     */
    public static final class SearchDefaults {
        // Fills in the default arguments flagged in the mask before delegating.
        public static Single searchAppletsByName(AppletRepository repository, String name, int limit, int offset, int defaultsMask, Object marker) {
            // A non-null marker marks a super call, which this helper cannot serve, so it throws
            // instead of searching.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: searchAppletsByName");
            } else {
                // Each mask bit replaces one argument: 1 the name, 2 the limit, 4 the offset. For
                // example, mask 6 with limit 50 and offset 20 keeps the caller's name and searches
                // with limit 10 and offset 0.
                if ((defaultsMask & 1) != 0) {
                    name = "";
                }

                if ((defaultsMask & 2) != 0) {
                    limit = 10;
                }

                if ((defaultsMask & 4) != 0) {
                    offset = 0;
                }

                // Arguments whose bits are clear pass through unchanged, so mask 0 forwards the
                // caller's values as given.
                return repository.searchAppletsByName(name, limit, offset);
            }
        }
    }
}
