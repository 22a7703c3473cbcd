/*
 * Builds a composite avatar for a room from its members' avatars and caches it as a file. The
 * constructor gathers member avatar URLs into a BitmapStore, then creates a 160 by 160
 * ImageCollage over that store and a RoomAvatarCache keyed on the room id and the URLs. This order
 * matters because both later objects read the store. Each public entry point first looks for a
 * non-empty cache file; if there is none, it loads every member bitmap synchronously through the
 * user-avatar loader, merges them in the collage and saves the result. getAvatarPath and
 * prepareAvatar do this on the caller's thread, while loadInto runs it inside an Rx Single.
 */
package com.syvonix.finochat.repository.room.avatar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.AvatarLoader;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.util.RxExtensionsKt;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.util.Log;

@SuppressLint("CheckResult")
public final class RoomAvatarHelper {
    public static final Companion Companion = new Companion(null);
    @NotNull
    private final Context context;
    private BitmapStore bitmaps;
    private RoomAvatarCache cache;
    /**
     * Held as given, not copied; the URL list is built from it only once, in the constructor.
     */
    private final List<RoomMember> members;
    @NotNull
    private final Room room;
    private ImageCollage synthesizer;

    public RoomAvatarHelper(@NotNull Context mContext, @NotNull Room mRoom, @NotNull List<? extends RoomMember> mRoomMembers) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        Intrinsics.checkParameterIsNotNull(mRoom, "mRoom");
        Intrinsics.checkParameterIsNotNull(mRoomMembers, "mRoomMembers");
        this.context = mContext;
        this.room = mRoom;
        this.members = (List<RoomMember>) mRoomMembers;
        initBitmaps();
        initSynthesizer();
        initCache();
    }

    @SuppressLint("CheckResult")
    private final void initBitmaps() {
        // This is only the initial capacity; the list grows for rooms with more members.
        ArrayList arrayList = new ArrayList(4);
        // Members map to user ids, null ids become empty strings and are dropped, and the rest map
        // to avatar URLs. Observable.fromIterable without a scheduler emits during subscribe, so
        // the list is complete before setPaths runs. An error stops the stream and is logged, and
        // the URLs gathered up to that point are kept.
        Observable.fromIterable(this.members).map(UserIdMapper.INSTANCE).filter(NonEmptyFilter.INSTANCE).map(AvatarUrlMapper.INSTANCE).subscribe(new ListAdder(arrayList), StoreErrorLogger.INSTANCE);
        this.bitmaps = new BitmapStore();
        BitmapStore bitmapStore = this.bitmaps;
        if (bitmapStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBitmaps");
        }
        bitmapStore.setPaths(arrayList);
        bitmapStore = this.bitmaps;
        if (bitmapStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBitmaps");
        }
        bitmapStore.setTotal(R.drawable.def_avatar);
    }

    private final void initSynthesizer() {
        Context context = this.context;
        BitmapStore bitmapStore = this.bitmaps;
        if (bitmapStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBitmaps");
        }
        // This collage's cellSize() is the pixel size later requested for every member bitmap.
        this.synthesizer = new ImageCollage(context, 160, 160, bitmapStore);
    }

    private final void initCache() {
        // The room id is the cache key prefix, so there is one cached file per room and per member
        // URL list.
        String roomId = this.room.getRoomId();
        Intrinsics.checkExpressionValueIsNotNull((Object) roomId, "mRoom.roomId");
        BitmapStore bitmapStore = this.bitmaps;
        if (bitmapStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBitmaps");
        }
        this.cache = new RoomAvatarCache(roomId, bitmapStore);
    }

    private final void loadAvatarBitmaps() {
        // With a destroyed Activity or a null context, nothing is loaded and the store keeps its
        // earlier bitmaps.
        if (!ImageLoaders.userAvatarLoader().isContextValid(this.context)) {
            return;
        }
        BitmapStore bitmapStore = this.bitmaps;
        if (bitmapStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBitmaps");
        }
        List<String> urls = bitmapStore.getPaths();
        List<String> arrayList = null;
        if (urls != null) {
            // Empty URLs are dropped here, so indexes count positions in the filtered list: with
            // paths [a, "", b], b is stored at index 1.
            Collection nonEmptyUrls = new ArrayList();
            for (Object obj : urls) {
                if (((CharSequence) obj).length() > 0 ? true : false) {
                    nonEmptyUrls.add(obj);
                }
            }
            arrayList = (List) nonEmptyUrls;
        }
        int i = 0;
        if (arrayList != null) {
            for (String str : arrayList) {
                int i2 = i + 1;
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                String url = (String) str;
                if (!TextUtils.isEmpty(url)) {
                    Bitmap bitmap = (Bitmap) null;
                    Bitmap loadedBitmap;
                    try {
                        AvatarLoader userAvatarLoader = ImageLoaders.userAvatarLoader();
                        Context context = this.context;
                        ImageCollage avatarSynthesizer = this.synthesizer;
                        if (avatarSynthesizer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mSynthesizer");
                        }
                        // Blocks until Glide returns a bitmap at the collage's cell size. URLs are
                        // fetched one after another, so the total time grows with the number of
                        // members.
                        loadedBitmap = userAvatarLoader.loadBitmap(context, url, avatarSynthesizer.cellSize());
                    } catch (Exception unused) {
                        bitmapStore = this.bitmaps;
                        if (bitmapStore == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBitmaps");
                        }
                        bitmapStore.putBitmap(i, bitmap);
                        i = i2;
                        continue;
                    } catch (Throwable th) {
                        bitmapStore = this.bitmaps;
                        if (bitmapStore == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBitmaps");
                        }
                        bitmapStore.putBitmap(i, bitmap);
                        throw th;
                    }
                    bitmapStore = this.bitmaps;
                    if (bitmapStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBitmaps");
                    }
                    // A null result from the loader, for example after the context became invalid,
                    // is stored as is.
                    bitmapStore.putBitmap(i, loadedBitmap);
                } else {
                    bitmapStore = this.bitmaps;
                    if (bitmapStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBitmaps");
                    }
                    bitmapStore.putBitmap(i, null);
                }
                i = i2;
            }
        }
    }

    private final void loadDefaultInto(final ImageView imageView, final boolean cacheImage) {
        BitmapStore bitmapStore = this.bitmaps;
        if (bitmapStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBitmaps");
        }
        // With an empty store, the view is left untouched and no file is built.
        if (bitmapStore.isEmpty()) {
            return;
        }
        // Loading, merging and saving all run inside the Single when it is subscribed. Any
        // exception thrown there becomes an error delivered to ErrorLogger rather than a crash.
        Single<File> single = Single.create(new SingleOnSubscribe<File>() {
            @Override
            public final void subscribe(@NotNull SingleEmitter<File> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                RoomAvatarHelper.triggerLoad(RoomAvatarHelper.this);
                it.onSuccess(RoomAvatarHelper.getCache(RoomAvatarHelper.this).saveBitmap(RoomAvatarHelper.getSynthesizer(RoomAvatarHelper.this).mergeBitmap()));
            }
        });
        Intrinsics.checkExpressionValueIsNotNull((Object) single, "Single.create<File> {\n  \u2026esizeBitmap()))\n        }");
        // On success, the saved file goes to the user-avatar loader's loadFile together with the
        // caller's cacheImage flag.
        RxExtensionsKt.asyncIO(single).subscribe(new Consumer<File>() {
            @Override
            public final void accept(File it) {
                ImageLoaders.userAvatarLoader().loadFile(RoomAvatarHelper.this.getContext(), it, imageView, cacheImage);
            }
        }, ErrorLogger.INSTANCE);
    }

    @NotNull
    public final String getAvatarPath() {
        RoomAvatarCache roomAvatarCache = this.cache;
        if (roomAvatarCache == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mCache");
        }
        File file = roomAvatarCache.getFile();
        // A missing, non-regular or zero-length file counts as not cached. The composite is then
        // built and saved on the calling thread, which blocks on each member download.
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            loadAvatarBitmaps();
            roomAvatarCache = this.cache;
            if (roomAvatarCache == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mCache");
            }
            ImageCollage avatarSynthesizer = this.synthesizer;
            if (avatarSynthesizer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mSynthesizer");
            }
            roomAvatarCache.saveBitmap(avatarSynthesizer.mergeBitmap());
        }
        roomAvatarCache = this.cache;
        if (roomAvatarCache == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mCache");
        }
        // The path is fixed at construction, so the same string comes back whether the file
        // already existed or was just written.
        return roomAvatarCache.getPath();
    }

    public final void loadInto(@NotNull ImageView view, boolean cacheImage) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        RoomAvatarCache roomAvatarCache = this.cache;
        if (roomAvatarCache == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mCache");
        }
        File file = roomAvatarCache.getFile();
        // A cached composite is shown directly; otherwise the build runs through loadDefaultInto,
        // and the view is filled only after that completes.
        if (file.exists() && file.isFile() && file.length() > 0) {
            ImageLoaders.userAvatarLoader().loadFile(this.context, file, view, cacheImage);
        } else {
            loadDefaultInto(view, cacheImage);
        }
    }

    public final void prepareAvatar(@Nullable OnAvatarReadyListener onAvatarReadyListener) {
        RoomAvatarCache roomAvatarCache = this.cache;
        if (roomAvatarCache == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mCache");
        }
        File file = roomAvatarCache.getFile();
        // Uses the same cache test as loadInto; a hit reports the existing file without loading
        // anything.
        if (file.exists() && file.isFile() && file.length() > 0) {
            if (onAvatarReadyListener != null) {
                onAvatarReadyListener.onAvatarReady(file);
                return;
            }
            return;
        }
        BitmapStore bitmapStore = this.bitmaps;
        if (bitmapStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBitmaps");
        }
        // An empty store reports null, so listeners must handle the case of no avatar.
        if (bitmapStore.isEmpty()) {
            if (onAvatarReadyListener != null) {
                onAvatarReadyListener.onAvatarReady(null);
                return;
            }
            return;
        }
        // The build runs synchronously here, and any Exception from loading, merging or saving is
        // logged and reported as a null file.
        try {
            loadAvatarBitmaps();
            if (onAvatarReadyListener != null) {
                roomAvatarCache = this.cache;
                if (roomAvatarCache == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mCache");
                }
                ImageCollage avatarSynthesizer = this.synthesizer;
                if (avatarSynthesizer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mSynthesizer");
                }
                onAvatarReadyListener.onAvatarReady(roomAvatarCache.saveBitmap(avatarSynthesizer.mergeBitmap()));
            }
        } catch (Exception e) {
            Log.e("RoomAvatarHelper", e.getLocalizedMessage());
            if (onAvatarReadyListener != null) {
                onAvatarReadyListener.onAvatarReady(null);
            }
        }
    }

    /**
     * These static accessors let the anonymous SingleOnSubscribe in loadDefaultInto reach the
     * cache, the collage and the bitmap loading; each throws if its field is still unset.
     */
    public static final RoomAvatarCache getCache(RoomAvatarHelper parent) {
        RoomAvatarCache roomAvatarCache = parent.cache;
        if (roomAvatarCache == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mCache");
        }
        return roomAvatarCache;
    }

    public static final ImageCollage getSynthesizer(RoomAvatarHelper parent) {
        ImageCollage avatarSynthesizer = parent.synthesizer;
        if (avatarSynthesizer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSynthesizer");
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

    /**
     * Receives the composite file, or null when the room has no avatar URLs or the build failed.
     */
    public interface OnAvatarReadyListener {
        void onAvatarReady(@Nullable File file);
    }
}
