/*
 * Static registry that creates one Glide-backed loader each for user avatars, room avatars and
 * general images in its static initializer, then hands them out through the getters.
 * RoomAvatarLoader and RoomAvatarSource reach user avatars through userAvatarLoader(), so every
 * caller shares these instances.
 */
package com.syvonix.finochat.repository.image;

import com.syvonix.finochat.repository.avatar.api.AvatarLoader;
import com.syvonix.finochat.repository.avatar.api.ImageLoader;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochat.repository.avatar.glide.GlideAvatarLoader;
import com.syvonix.finochat.repository.avatar.glide.GlideImageLoader;
import com.syvonix.finochat.repository.avatar.glide.RoomAvatarLoader;

public class ImageLoaders {

    private static AvatarLoader userAvatarLoader;
    private static RoomImageLoader roomAvatarLoader;
    private static ImageLoader imageLoader;

    static {
        userAvatarLoader = new GlideAvatarLoader();
        roomAvatarLoader = new RoomAvatarLoader();
        imageLoader = new GlideImageLoader();
    }

    public static AvatarLoader userAvatarLoader() {
        return userAvatarLoader;
    }

    public static RoomImageLoader getRoomAvatarLoader() {
        return roomAvatarLoader;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

}
