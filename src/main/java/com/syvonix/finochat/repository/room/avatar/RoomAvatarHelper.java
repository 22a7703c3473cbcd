package com.syvonix.finochat.repository.room.avatar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.AvatarLoader;
import com.syvonix.finochat.sdkcommon.AppResources;
import com.syvonix.finochat.util.RxExtensionsKt;

import d.b.j;

import d.g.b.DefaultConstructorMarker;
import d.g.b.Intrinsics;

import io.b.ab;
import io.b.ac;
import io.b.ae;
import io.b.d.f;
import io.b.s;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.util.Log;

/**
 * Builds a room avatar by combining member avatars into one 160x160 image, cached on disk per room
 * and member URL set.
 */
@SuppressLint("CheckResult")
public final class RoomAvatarHelper {
    public static final Companion Companion = new Companion(null);
    @NotNull
    private final Context context;
    private PrimaryCallHolder bitmaps;
    private RoomAvatarCache cache;
    private final List<RoomMember> members;
    @NotNull
    private final Room room;
    private AvatarSynthesizer synthesizer;

    /**
     * The order matters: the synthesizer and the cache both read the URL list that initBitmaps
     * fills, and the cache file name depends on it.
     */
    public RoomAvatarHelper(@NotNull Context mContext, @NotNull Room mRoom, @NotNull List<? extends RoomMember> mRoomMembers) {
        Intrinsics.b(mContext, "mContext");
        Intrinsics.b(mRoom, "mRoom");
        Intrinsics.b(mRoomMembers, "mRoomMembers");
        this.context = mContext;
        this.room = mRoom;
        this.members = (List<RoomMember>) mRoomMembers;
        initBitmaps();
        initSynthesizer();
        initCache();
    }

    @SuppressLint("CheckResult")
    private final void initBitmaps() {
        ArrayList arrayList = new ArrayList(4);
        // Members with a null or empty user id are skipped, so slot indexes follow the filtered
        // order, not the order of the member list.
        s.fromIterable(this.members).map(UserIdMapper.INSTANCE).filter(NonEmptyFilter.INSTANCE).map(AvatarUrlMapper.INSTANCE).subscribe(new ListAdder(arrayList), StoreErrorLogger.INSTANCE);
        this.bitmaps = new PrimaryCallHolder();
        PrimaryCallHolder primaryCallHolder = this.bitmaps;
        if (primaryCallHolder == null) {
            Intrinsics.b("mBitmaps");
        }
        primaryCallHolder.setUrls(arrayList);
        PrimaryCallHolder primaryCallHolder2 = this.bitmaps;
        if (primaryCallHolder2 == null) {
            Intrinsics.b("mBitmaps");
        }
        primaryCallHolder2.setDefaultAvatar(AppResources.Drawable.def_avatar);
    }

    private final void initSynthesizer() {
        Context context = this.context;
        PrimaryCallHolder primaryCallHolder = this.bitmaps;
        if (primaryCallHolder == null) {
            Intrinsics.b("mBitmaps");
        }
        this.synthesizer = new AvatarSynthesizer(context, 160, 160, primaryCallHolder);
    }

    private final void initCache() {
        String roomId = this.room.getRoomId();
        Intrinsics.a((Object) roomId, "mRoom.roomId");
        PrimaryCallHolder primaryCallHolder = this.bitmaps;
        if (primaryCallHolder == null) {
            Intrinsics.b("mBitmaps");
        }
        this.cache = new RoomAvatarCache(roomId, primaryCallHolder);
    }

    /**
     * Blocking network loads, one per URL. Run this off the main thread. A failed load leaves that
     * slot's bitmap null instead of aborting the rest.
     */
    private final void loadAvatarBitmaps() {
        if (!ImageLoaders.getUserAvatarLoader().isContextValid(this.context)) {
            return;
        }
        PrimaryCallHolder primaryCallHolder = this.bitmaps;
        if (primaryCallHolder == null) {
            Intrinsics.b("mBitmaps");
        }
        List<String> urls = primaryCallHolder.getUrls();
        List<String> arrayList = null;
        if (urls != null) {
            Collection arrayList2 = new ArrayList();
            for (Object obj : urls) {
                // Empty URLs are dropped here, so index i counts only non-empty URLs. With an
                // empty URL in the list, later bitmaps land one slot earlier than their position
                // in getUrls.
                if (((CharSequence) obj).length() > 0 ? true : false) {
                    arrayList2.add(obj);
                }
            }
            arrayList = (List) arrayList2;
        }
        int i = 0;
        if (arrayList != null) {
            for (String str : arrayList) {
                int i2 = i + 1;
                if (i < 0) {
                    j.b();
                }
                String str2 = (String) str;
                if (!TextUtils.isEmpty(str2)) {
                    Bitmap bitmap = (Bitmap) null;
                    Bitmap loadedBitmap;
                    try {
                        AvatarLoader userAvatarLoader = ImageLoaders.getUserAvatarLoader();
                        Context context = this.context;
                        AvatarSynthesizer avatarSynthesizer = this.synthesizer;
                        if (avatarSynthesizer == null) {
                            Intrinsics.b("mSynthesizer");
                        }
                        loadedBitmap = userAvatarLoader.loadBitmap(context, str2, avatarSynthesizer.getItemSize());
                    } catch (Exception unused) {
                        PrimaryCallHolder primaryCallHolder3 = this.bitmaps;
                        if (primaryCallHolder3 == null) {
                            Intrinsics.b("mBitmaps");
                        }
                        primaryCallHolder3.setBitmap(i, bitmap);
                        i = i2;
                        continue;
                    } catch (Throwable th) {
                        PrimaryCallHolder primaryCallHolder4 = this.bitmaps;
                        if (primaryCallHolder4 == null) {
                            Intrinsics.b("mBitmaps");
                        }
                        primaryCallHolder4.setBitmap(i, bitmap);
                        throw th;
                    }
                    PrimaryCallHolder primaryCallHolder2 = this.bitmaps;
                    if (primaryCallHolder2 == null) {
                        Intrinsics.b("mBitmaps");
                    }
                    primaryCallHolder2.setBitmap(i, loadedBitmap);
                } else {
                    PrimaryCallHolder primaryCallHolder5 = this.bitmaps;
                    if (primaryCallHolder5 == null) {
                        Intrinsics.b("mBitmaps");
                    }
                    primaryCallHolder5.setBitmap(i, null);
                }
                i = i2;
            }
        }
    }

    /**
     * Synthesizes on the IO scheduler and writes the cache file, then loads that file into the
     * view on the main thread. Does nothing when there are no members.
     */
    private final void loadDefaultInto(final ImageView imageView, final boolean cacheImage) {
        PrimaryCallHolder primaryCallHolder = this.bitmaps;
        if (primaryCallHolder == null) {
            Intrinsics.b("mBitmaps");
        }
        if (primaryCallHolder.isEmpty()) {
            return;
        }
        ab<File> single = ab.a(new ae<File>() {
            @Override
            public final void subscribe(@NotNull ac<File> it) {
                Intrinsics.b(it, "it");
                RoomAvatarHelper.triggerLoad(RoomAvatarHelper.this);
                it.a(RoomAvatarHelper.getCache(RoomAvatarHelper.this).saveBitmap(RoomAvatarHelper.getSynthesizer(RoomAvatarHelper.this).synthesizeBitmap()));
            }
        });
        Intrinsics.a((Object) single, "Single.create<File> {\n  \u2026esizeBitmap()))\n        }");
        RxExtensionsKt.singleIoMain(single).a(new f<File>() {
            @Override
            public final void accept(File it) {
                ImageLoaders.getUserAvatarLoader().loadFile(RoomAvatarHelper.this.getContext(), it, imageView, cacheImage);
            }
        }, ErrorLogger.INSTANCE);
    }

    @NotNull
    public final String getAvatarPath() {
        RoomAvatarCache roomAvatarCache = this.cache;
        if (roomAvatarCache == null) {
            Intrinsics.b("mCache");
        }
        File file = roomAvatarCache.getFile();
        // A zero-length file counts as missing, so a partly written file gets rebuilt.
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            loadAvatarBitmaps();
            RoomAvatarCache roomAvatarCache2 = this.cache;
            if (roomAvatarCache2 == null) {
                Intrinsics.b("mCache");
            }
            AvatarSynthesizer avatarSynthesizer = this.synthesizer;
            if (avatarSynthesizer == null) {
                Intrinsics.b("mSynthesizer");
            }
            roomAvatarCache2.saveBitmap(avatarSynthesizer.synthesizeBitmap());
        }
        RoomAvatarCache roomAvatarCache3 = this.cache;
        if (roomAvatarCache3 == null) {
            Intrinsics.b("mCache");
        }
        return roomAvatarCache3.getPath();
    }

    /**
     * Uses the cached file when it exists; otherwise builds it asynchronously.
     */
    public final void loadInto(@NotNull ImageView view, boolean cacheImage) {
        Intrinsics.b(view, "view");
        RoomAvatarCache roomAvatarCache = this.cache;
        if (roomAvatarCache == null) {
            Intrinsics.b("mCache");
        }
        File file = roomAvatarCache.getFile();
        if (file.exists() && file.isFile() && file.length() > 0) {
            ImageLoaders.getUserAvatarLoader().loadFile(this.context, file, view, cacheImage);
        } else {
            loadDefaultInto(view, cacheImage);
        }
    }

    /**
     * Runs synchronously on the caller's thread. The listener gets the cached file if one exists,
     * null when there are no members or when building fails, and otherwise the newly saved file.
     */
    public final void prepareAvatar(@Nullable OnAvatarReadyListener onAvatarReadyListener) {
        RoomAvatarCache roomAvatarCache = this.cache;
        if (roomAvatarCache == null) {
            Intrinsics.b("mCache");
        }
        File file = roomAvatarCache.getFile();
        if (file.exists() && file.isFile() && file.length() > 0) {
            if (onAvatarReadyListener != null) {
                onAvatarReadyListener.onAvatarReady(file);
                return;
            }
            return;
        }
        PrimaryCallHolder primaryCallHolder = this.bitmaps;
        if (primaryCallHolder == null) {
            Intrinsics.b("mBitmaps");
        }
        if (primaryCallHolder.isEmpty()) {
            if (onAvatarReadyListener != null) {
                onAvatarReadyListener.onAvatarReady(null);
                return;
            }
            return;
        }
        try {
            loadAvatarBitmaps();
            if (onAvatarReadyListener != null) {
                RoomAvatarCache roomAvatarCache2 = this.cache;
                if (roomAvatarCache2 == null) {
                    Intrinsics.b("mCache");
                }
                AvatarSynthesizer avatarSynthesizer = this.synthesizer;
                if (avatarSynthesizer == null) {
                    Intrinsics.b("mSynthesizer");
                }
                onAvatarReadyListener.onAvatarReady(roomAvatarCache2.saveBitmap(avatarSynthesizer.synthesizeBitmap()));
            }
        } catch (Exception e) {
            Log.e("RoomAvatarHelper", e.getLocalizedMessage());
            if (onAvatarReadyListener != null) {
                onAvatarReadyListener.onAvatarReady(null);
            }
        }
    }

    /**
     * Static accessors so the anonymous classes in loadDefaultInto can reach private state.
     */
    public static final RoomAvatarCache getCache(RoomAvatarHelper parent) {
        RoomAvatarCache roomAvatarCache = parent.cache;
        if (roomAvatarCache == null) {
            Intrinsics.b("mCache");
        }
        return roomAvatarCache;
    }

    public static final AvatarSynthesizer getSynthesizer(RoomAvatarHelper parent) {
        AvatarSynthesizer avatarSynthesizer = parent.synthesizer;
        if (avatarSynthesizer == null) {
            Intrinsics.b("mSynthesizer");
        }
        return avatarSynthesizer;
    }

    public static final void triggerLoad(RoomAvatarHelper parent) {
        parent.loadAvatarBitmaps();
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public interface OnAvatarReadyListener {
        void onAvatarReady(@Nullable File file);
    }
}
