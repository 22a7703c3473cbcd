/*
 * Loads user avatars through Glide, building avatar URLs from the configured API URL, prefix and
 * app type, and looking users up in the store of whichever session is current at each call. The
 * synchronous methods block on Glide futures and return Bitmaps; the others hand the request to
 * Glide for an ImageView. Every load first passes isContextValid, and user loads also need a
 * current session, so failing either turns the call into a no-op or a null result. The base URL is
 * static state shared by all instances and set once at class load.
 */
package com.syvonix.finochat.repository.avatar.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.syvonix.finochat.repository.image.GlideOptions;
import com.syvonix.finochat.repository.avatar.api.AvatarLoader;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceLocator;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.User;

public class GlideAvatarLoader implements AvatarLoader {
    /**
     * Shared by all instances; a later change to the options takes effect only after another
     * initBaseUrl call.
     */
    private static String avatarBaseUrl;

    static {
        initBaseUrl();
    }

    /**
     * Only one trailing slash is trimmed, so an API URL ending in two slashes keeps one. The
     * prefix, the literal platform path and the app type are then joined without further
     * separators.
     */
    public static void initBaseUrl() {
        FinoChatOption options = ServiceLocator.getInstance().getOptions();
        String apiUrl = options.getApiURL();
        if (apiUrl.endsWith("/")) {
            apiUrl = apiUrl.substring(0, apiUrl.length() - 1);
        }
        avatarBaseUrl = apiUrl + options.getApiPrefix() + "platform/apps/" + options.getAppType()
                + "/profiles/";
    }

    public GlideAvatarLoader() {
    }

    @Override
    public Bitmap loadBitmap(Context context, String url, int size) throws ExecutionException, InterruptedException {
        if (!isContextValid(context)) {
            return null;
        }
        // submit(size, size) asks for a square of that many pixels, and get() blocks the calling
        // thread until Glide finishes; load failures surface as ExecutionException.
        return (Bitmap) Glide.with(context).asBitmap().load(url).submit(size, size).get();
    }

    @Override
    public Bitmap loadUserBitmap(Context context, String userId, int pixelSize, boolean cache) throws ExecutionException, InterruptedException {
        // The session is read before the context check, and either a missing session or an invalid
        // context returns null without starting a load.
        MXSession session = getSession();
        if (!isContextValid(context)) return null;
        if (session == null) return null;
        final User user = session.getDataHandler().getStore().getUser(userId);
        RequestOptions options;
        // When the user has an avatar URL, it becomes the request signature, so Glide keys the
        // cached image to that URL and a changed avatar URL bypasses the older entry. Without one,
        // the shared option set is used unchanged.
        if (cache) {
            if (user == null || TextUtils.isEmpty(user.avatar_url)) {
                options = GlideOptions.cachedAvatarOptions;
            } else {
                options = GlideOptions.cachedAvatarOptions.signature(new ObjectKey(user.avatar_url));
            }
        } else {
            if (user == null || TextUtils.isEmpty(user.avatar_url)) {
                options = GlideOptions.avatarOptions;
            } else {
                options = GlideOptions.avatarOptions.signature(new ObjectKey(user.avatar_url));
            }
        }
        android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.def_avatar);
        String defAvatar = avatarUrl(userId);
        // The request goes to avatarUrl: the user's own non-mxc URL if one is set, otherwise the
        // 800-pixel profile endpoint.
        return (Bitmap) Glide.with(context).asBitmap().load(defAvatar).apply(options).submit(pixelSize, pixelSize).get();
    }

    @Override
    public String avatarUrl(String userId) {
        // Size type 2 falls to the default branch, so endpoint avatars are requested at 800 by
        // 800.
        return buildAvatarUrl(userId, 2);
    }

    public String buildAvatarUrl(String userId, int sizeType) {
        MXSession session = getSession();
        User user = session == null ? null : session.getDataHandler().getStore().getUser(userId);
        if (user != null && !TextUtils.isEmpty(user.avatar_url) && !user.avatar_url.startsWith("mxc://")) {
            return user.avatar_url;
        }
        // 0: 100px, 1: 300px, anything else: 800px
        switch (sizeType) {
            case 0:
                return avatarBaseUrl + userId + "/avatar?width=100&height=100&method=scale";

            case 1:
                return avatarBaseUrl + userId + "/avatar?width=300&height=300&method=scale";

            default:
                return avatarBaseUrl + userId + "/avatar?width=800&height=800&method=scale";
        }
    }

    @Override
    public void loadFile(Context context, File file, ImageView view, boolean cache) {
        if (!isContextValid(context)) return;
        // File loads use the group-avatar option sets rather than the user ones, picking the
        // cached set when cache is true.
        RequestOptions options = cache ? GlideOptions.cachedGroupAvatarOptions : GlideOptions.groupAvatarOptions;
        Glide.with(context).load(file).apply(options).into(view);
    }

    @Override
    public void load(Context context, String url, ImageView view) {
        // Returns silently for a destroyed Activity or a null context, leaving the view as it was.
        if (!isContextValid(context)) return;
        Glide.with(context)
                .load(url)
                .apply(GlideOptions.avatarOptions)
                .into(view);
    }

    @Override
    public void loadUser(Context context, String userId, ImageView view, boolean cache) {
        // Options are chosen exactly as in loadUserBitmap, but the request is handed to Glide for
        // the view instead of blocking.
        MXSession session = getSession();
        if (!isContextValid(context)) return;
        if (session == null) return;
        final User user = session.getDataHandler().getStore().getUser(userId);
        RequestOptions options;
        if (cache) {
            if (user == null || TextUtils.isEmpty(user.avatar_url)) {
                options = GlideOptions.cachedAvatarOptions;
            } else {
                options = GlideOptions.cachedAvatarOptions.signature(new ObjectKey(user.avatar_url));
            }
        } else {
            if (user == null || TextUtils.isEmpty(user.avatar_url)) {
                options = GlideOptions.avatarOptions;
            } else {
                options = GlideOptions.avatarOptions.signature(new ObjectKey(user.avatar_url));
            }
        }
        String defAvatar = avatarUrl(userId);

        Glide.with(context)
                .load(defAvatar)
                .apply(options)
                .into(view);
    }

    @Override
    public boolean isContextValid(Context context) {
        boolean valid;
        // An Activity is valid until it is destroyed; any other non-null Context, such as the
        // application context, is always valid, and null never is.
        if (context instanceof Activity) {
            valid = !((Activity) context).isDestroyed();
        } else {
            valid = context != null;
        }

        return valid;
    }

    /**
     * Callers here treat a null result as there being no session.
     */
    public MXSession getSession() {
        return ServiceLocator.getInstance().getSessionManager().getCurrentSession();
    }

    @Override
    public void loadDefault(Context context, String userId, ImageView view) {
        // Always uncached: it delegates to loadUser with cache set to false.
        loadUser(context, userId, view, false);
    }
}
