package com.syvonix.finochat.repository.image;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.syvonix.finochat.repository.AppSettings;
import com.syvonix.finochat.sdkcommon.R;

/**
 * Shared Glide request options; every field is built once when the class loads and then reused by
 * all callers.
 */
public class GlideOptions {

    /**
     * The signature mixes the login timestamp into the cache key, so avatars cached under an
     * earlier login are not reused; it is read only once, when the class loads.
     */
    public static RequestOptions avatarOptions = new RequestOptions()
            .a(R.drawable.def_avatar)
            .c(R.drawable.def_avatar)
            .signature(new ObjectKey(Long.valueOf(AppSettings.INSTANCE.getLoginTimestamp())))
            .m();

    /**
     * Same placeholder, error image and signature as avatarOptions, but started from
     * RequestOptions.a() instead of a fresh instance; loaders pick this one when the caller passes
     * cached.
     */
    public static RequestOptions cachedAvatarOptions = RequestOptions.a()
            .a(R.drawable.def_avatar)
            .c(R.drawable.def_avatar)
            .signature(new ObjectKey(Long.valueOf(AppSettings.INSTANCE.getLoginTimestamp())))
            .m();

    /**
     * Group avatars carry no login signature, so their cache entries survive a new login.
     */
    public static RequestOptions groupAvatarOptions = new RequestOptions()
            .a(R.drawable.sdk_group_ico_avatar_default)
            .c(R.drawable.sdk_group_ico_avatar_default)
            .m();

    public static RequestOptions cachedGroupAvatarOptions = RequestOptions.a()
            .a(R.drawable.sdk_group_ico_avatar_default)
            .c(R.drawable.sdk_group_ico_avatar_default)
            .m();

    /**
     * Used by loadSized; the override there applies width and height on top of these settings.
     */
    public static RequestOptions thumbnailOptions = (RequestOptions) new RequestOptions()
            .a(R.color.color_dadada)
            .c(R.drawable.loading_fail)
            .priority(Priority.LOW)
            .h()
            .m();

    /**
     * The error image is loading_fail; loadWithProgress also takes its fallback option from this
     * field.
     */
    public static RequestOptions circleOptions = new RequestOptions()
            .e(50)
            .c(R.drawable.loading_fail)
            .m();

    public static RequestOptions urlImageOptions = new RequestOptions()
            .a(R.drawable.def_url_image)
            .c(R.drawable.def_url_image)
            .m();

    public static RequestOptions channelAvatarOptions = new RequestOptions()
            .a(R.drawable.fc_default_channel_avatar)
            .c(R.drawable.fc_default_channel_avatar)
            .m();

    public static RequestOptions cachedChannelAvatarOptions = RequestOptions.a()
            .a(R.drawable.fc_default_channel_avatar)
            .c(R.drawable.fc_default_channel_avatar)
            .m();
}
