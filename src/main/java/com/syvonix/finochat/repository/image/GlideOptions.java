/*
 * Holds the Glide RequestOptions shared by the image and avatar loaders. Each set fixes
 * placeholder and error drawables and turns animation off; some also add a cache signature, a
 * priority or a crop. The cached variants start from RequestOptions.noTransformation() and
 * otherwise match their plain twins. The fields are public, static and not final, so every request
 * applying one uses the same instance.
 */
package com.syvonix.finochat.repository.image;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.syvonix.finochat.repository.AppSettings;
import com.syvonix.finochat.sdkcommon.R;

public class GlideOptions {

    /**
     * The signature folds the login timestamp, read once when this class initializes, into Glide's
     * cache key. Entries cached under a different timestamp therefore do not match.
     */
    public static RequestOptions avatarOptions = new RequestOptions()
            .placeholder(R.drawable.def_avatar)
            .error(R.drawable.def_avatar)
            .signature(new ObjectKey(Long.valueOf(AppSettings.INSTANCE.getLoginTimestamp())))
            .dontAnimate();

    /**
     * Same placeholder, error image and signature as avatarOptions, but started from
     * RequestOptions.noTransformation() instead of a fresh instance; loaders pick this one when the caller passes
     * cached.
     */
    public static RequestOptions cachedAvatarOptions = RequestOptions.noTransformation()
            .placeholder(R.drawable.def_avatar)
            .error(R.drawable.def_avatar)
            .signature(new ObjectKey(Long.valueOf(AppSettings.INSTANCE.getLoginTimestamp())))
            .dontAnimate();

    public static RequestOptions groupAvatarOptions = new RequestOptions()
            .placeholder(R.drawable.sdk_group_ico_avatar_default)
            .error(R.drawable.sdk_group_ico_avatar_default)
            .dontAnimate();

    public static RequestOptions cachedGroupAvatarOptions = RequestOptions.noTransformation()
            .placeholder(R.drawable.sdk_group_ico_avatar_default)
            .error(R.drawable.sdk_group_ico_avatar_default)
            .dontAnimate();

    /**
     * loadSized applies this set with its size override on top: low priority, centre crop, a flat
     * colour placeholder and a load-failed image.
     */
    public static RequestOptions thumbnailOptions = (RequestOptions) new RequestOptions()
            .placeholder(R.color.color_dadada)
            .error(R.drawable.loading_fail)
            .priority(Priority.LOW)
            .centerCrop()
            .dontAnimate();

    /**
     * encodeQuality(50) is the compression quality Glide uses when encoding the bitmap; this set
     * has no placeholder.
     */
    public static RequestOptions circleOptions = new RequestOptions()
            .encodeQuality(50)
            .error(R.drawable.loading_fail)
            .dontAnimate();

    public static RequestOptions urlImageOptions = new RequestOptions()
            .placeholder(R.drawable.def_url_image)
            .error(R.drawable.def_url_image)
            .dontAnimate();

    public static RequestOptions channelAvatarOptions = new RequestOptions()
            .placeholder(R.drawable.fc_default_channel_avatar)
            .error(R.drawable.fc_default_channel_avatar)
            .dontAnimate();

    public static RequestOptions cachedChannelAvatarOptions = RequestOptions.noTransformation()
            .placeholder(R.drawable.fc_default_channel_avatar)
            .error(R.drawable.fc_default_channel_avatar)
            .dontAnimate();
}
