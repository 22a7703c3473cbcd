/*
 * Pages through a list of media items, showing each one as an image in a view pager, with a
 * long-press menu to save it. viewerType chooses how images load (0 for a plain URL, 1 for a user
 * avatar, 2 for a group avatar) and how saving gets the file. A tap runs the activity's back
 * handling. A long press builds a bottom sheet whose entries are tied to actions by their index.
 * Choosing save downloads or locates the file, requests storage write permission, then copies the
 * file out through SaveFileAction.
 */
package com.syvonix.finochat.modules.common.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.image.GlideOptions;
import com.syvonix.finochat.repository.matrix.MatrixMediaKt;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.PermissionUtils;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.widget.SheetCallbacks;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.db.MXMediasCache;

public final class MediaViewerAdapter extends PagerAdapter {
    /**
     * Host activity, used for image loading, building the menu, toasts and binding downloads to
     * its lifecycle.
     */
    private final BaseActivity activity;
    private final List<MediaViewerData> mediaViewerData;
    /**
     * Decides both the loading style in instantiateItem and the save path in showMenu; values
     * other than 0, 1 and 2 load no image.
     */
    private final int viewerType;
    /**
     * Starts at -1, meaning no position has been set.
     */
    private int selectedPosition;
    /**
     * Starts at -1 and is updated in setPrimaryItem to the position the pager currently shows.
     */
    private int primaryPosition;

    public MediaViewerAdapter(BaseActivity mActivity, List<MediaViewerData> mediaViewerData, int viewerType) {
        super();
        this.mediaViewerData = mediaViewerData;
        this.viewerType = viewerType;
        this.activity = mActivity;
        this.selectedPosition = -1;
        this.primaryPosition = -1;
    }

    /**
     * Wraps the copy in SaveFileAction and passes it to the permission helper together with the
     * external storage write permission.
     */
    private void saveFile(Activity activity, File file, String fileName) {
        SaveFileAction saveFileAction = new SaveFileAction(file, fileName, activity);
        PermissionUtils.requestPermissions(
            activity,
            new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
            saveFileAction,
            null,
            null,
            null,
            28,
            null);
    }

    private void showMenu(MediaViewerData item) {
        // Each pair holds a title resource and the action it runs, and its position in the list
        // becomes its menu item id.
        List<Pair<Integer, Function0<?>>> actionsAndTitles = (List) (new ArrayList());

        String url = item.getUrl();
        String mimeType,fileName;

        // A missing or empty MIME type is treated as image/webp, so such items still get the save
        // entry.
        mimeType = (item.getMimeType() == null || item.getMimeType().length() == 0) ? "image/webp" : item.getMimeType();
        // Only the last path segment of the item name is kept; for example, dir/cat.png gives
        // cat.png.
        String baseName = item.getName() == null ? null : new File(item.getName()).getName();
        // A missing, empty, . or .. name is replaced by the current time in milliseconds followed
        // by .webp, so the saved file never gets an empty or directory-like name.
        fileName = (baseName == null || baseName.length() == 0 || baseName.equals(".") || baseName.equals(".."))
                ? String.valueOf(System.currentTimeMillis()) + ".webp" : baseName;

        // The save entry is offered only for image MIME types, and the prefix check is
        // case-sensitive.
        if (StringsKt.startsWith(mimeType, "image/", false)) {
            // Saves the image: remote media is downloaded first, a local file is saved directly
            final class SaveImageAction extends Lambda<Object> implements Function0<Object> {
                SaveImageAction() {
                    super(0);
                }

                @Override
                public final Object invoke() {
                    Single<File> request;
                    Consumer<File> onSaved;
                    Consumer<Throwable> onFailed;
                    // Type 1 always downloads through the current session's media cache. Type 2
                    // downloads only URLs starting with http and otherwise treats the URL as a
                    // local path. Any other type returns without saving.
                    switch (MediaViewerAdapter.viewerTypeOf(MediaViewerAdapter.this)) {
                        case 1: {
                            ServiceLocator factory = ServiceLocator.getInstance();
                            ISessionManager manager = factory.getSessionManager();
                            MXSession session = manager.getCurrentSession();
                            MXMediasCache mediasCache = session.getMediasCache();
                            // The download is bound to the activity lifecycle and passed through
                            // asyncIO. On success the file goes to saveFile; on error a
                            // save-failed toast is shown.
                            request = RxExtensionsKt.asyncIO(RxlifecycleKt.bindToLifecycle(
                                    MatrixMediaKt.downloadMedia$default(mediasCache, url, mimeType, null, 4, null),
                                    MediaViewerAdapter.activityOf(MediaViewerAdapter.this)));
                            onSaved = new Consumer<File>() {
                                @Override
                                public void accept(File file) {
                                    MediaViewerAdapter.saveFileFor(MediaViewerAdapter.this,
                                            MediaViewerAdapter.activityOf(MediaViewerAdapter.this), file, fileName);
                                }
                            };
                            onFailed = new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable error) {
                                    ToastsKt.toast(MediaViewerAdapter.activityOf(MediaViewerAdapter.this),
                                            R.string.save_failed);
                                }
                            };
                            break;
                        }
                        case 2:
                            // Any URL starting with http, including https, takes the download
                            // path.
                            if (StringsKt.startsWith(url, "http", false)) {
                                ServiceLocator factory = ServiceLocator.getInstance();
                                ISessionManager manager = factory.getSessionManager();
                                MXSession session = manager.getCurrentSession();
                                MXMediasCache mediasCache = session.getMediasCache();
                                request = RxExtensionsKt.asyncIO(RxlifecycleKt.bindToLifecycle(
                                        MatrixMediaKt.downloadMedia$default(mediasCache, url, mimeType, null, 4, null),
                                        MediaViewerAdapter.activityOf(MediaViewerAdapter.this)));
                                onSaved = new Consumer<File>() {
                                    @Override
                                    public void accept(File file) {
                                        MediaViewerAdapter.saveFileFor(MediaViewerAdapter.this,
                                                MediaViewerAdapter.activityOf(MediaViewerAdapter.this), file, fileName);
                                    }
                                };
                                onFailed = new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable error) {
                                        ToastsKt.toast(MediaViewerAdapter.activityOf(MediaViewerAdapter.this),
                                                R.string.save_failed);
                                    }
                                };
                                break;
                            }
                            // A local path is saved directly. With no break here, control falls
                            // into default and returns Unit without subscribing to anything.
                            MediaViewerAdapter.saveFileFor(MediaViewerAdapter.this,
                                    MediaViewerAdapter.activityOf(MediaViewerAdapter.this), new File(url), fileName);
                        default:
                            return Unit.INSTANCE;
                    }
                    // The Disposable from subscribe becomes the action's result, and the lifecycle
                    // binding above ends the request along with the activity.
                    return request.subscribe(onSaved, onFailed);
                }
            }
            Function0 action = new SaveImageAction();
            actionsAndTitles.add(new Pair(R.string.save_image, action));
        }
        // Cancel is always the last entry, so it gets id 1 when the save entry is present and id 0
        // otherwise.
        actionsAndTitles.add(new Pair(R.string.cancel, CancelAction.INSTANCE));

        // Builds a bottom sheet menu item whose id is the index into actionsAndTitles
        final class BottomSheetItemFactory extends Lambda implements Function2 {
            BottomSheetItemFactory() {
                super(2);
            }

            @NotNull
            public final com.kennyc.bottomsheet.menu.BottomSheetMenuItem createItem(int id, int titleRes) {
                return new com.kennyc.bottomsheet.menu.BottomSheetMenuItem(MediaViewerAdapter.this.activity, id,
                        (CharSequence) MediaViewerAdapter.this.activity.getString(titleRes), null);
            }

            @Override
            public Object invoke(Object id, Object titleRes) {
                return createItem(((Number) id).intValue(), ((Number) titleRes).intValue());
            }
        }
        BottomSheetItemFactory createItem = new BottomSheetItemFactory();
        // Sized to the number of pairs, since each pair produces exactly one item.
        List sheetItems = (List) (new ArrayList(CollectionsKt.collectionSizeOrDefault(actionsAndTitles, 10)));
        Collection items = (Collection) sheetItems;
        int index = 0;
        Iterator iterator = ((Iterable)actionsAndTitles).iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            Pair pair = (Pair)element;
            // Ids are assigned 0, 1 and onward in list order; the negative check catches overflow
            // of the counter.
            int itemIndex = index++;
            if (itemIndex < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            items.add(createItem.createItem(itemIndex, ((Number)pair.getFirst()).intValue()));
        }

        sheetItems = CollectionsKt.toMutableList((Collection)((List)sheetItems));
        com.kennyc.bottomsheet.BottomSheet.Builder sheetBuilder = new com.kennyc.bottomsheet.BottomSheet.Builder(this.activity);
        com.kennyc.bottomsheet.BottomSheet.Builder bottomSheetItemBuilder = sheetBuilder.setMenuItems((List)sheetItems);
        // The click handler looks up the chosen item's id in this same actionsAndTitles list, so
        // item ids and list positions must stay aligned.
        SheetCallbacks callbacks = new SheetCallbacks(
            null,
            new MenuItemClickAction(actionsAndTitles),
            1,
            null);
        com.kennyc.bottomsheet.BottomSheet.Builder builder = bottomSheetItemBuilder.setListener(callbacks);
        builder.create().show();
    }

    @Override
    @NotNull
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        // A new view is built for each position, and that view itself is returned as the page key.
        MediaViewerData data = this.mediaViewerData.get(position);

        int layout = R.layout.fc_item_media_viewer;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        View v = inflater.inflate(layout, container, false);
        AppCompatImageView photoView = (AppCompatImageView) v.findViewById(R.id.photoView);

        // A long press opens the save menu for this item and consumes the event.
        View.OnLongClickListener clickListener = new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
                MediaViewerAdapter.this.showMenu(data);
                return true;
            }
        };
        photoView.setOnLongClickListener((View.OnLongClickListener)clickListener);
        photoView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // A tap leaves the viewer through the activity's back handling.
                MediaViewerAdapter.activityOf(MediaViewerAdapter.this).onBackPressed();
            }
        }));

        RequestBuilder<Drawable> requestBuilder = null;
        CharSequence userId;
        switch(this.viewerType) {
            case 0:
                requestBuilder = Glide.with((FragmentActivity) this.activity).load(data.getUrl());
                requestBuilder.into((ImageView) photoView);
                break;
            case 1:
                userId = (CharSequence) data.getUserId();
                // Type 1 loads by user id when the id is not blank and falls back to the raw URL
                // otherwise.
                boolean blank = userId == null || StringsKt.isBlank(userId);
                if (!blank) {
                    ImageLoaders.userAvatarLoader().loadUser(this.activity, data.getUserId(), (ImageView) photoView, true);
                } else {
                    ImageLoaders.userAvatarLoader().load(this.activity, data.getUrl(), (ImageView) photoView);
                }
                break;
            case 2:
                requestBuilder = Glide.with((FragmentActivity) this.activity).load(data.getUrl())
                        .apply(GlideOptions.groupAvatarOptions);
                requestBuilder.into((ImageView) photoView);
                break;
            default:
                break;
        }

        // The page view is inserted at index 0 of the container. The same view is returned, later
        // removed by destroyItem and matched by identity in isViewFromObject.
        container.addView(v, 0);

        return v;
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
        boolean isSame = view == object;
        return isSame;
    }

    @Override
    public int getCount() {
        // The page count follows the list, so the list must not change without the adapter being
        // notified.
        return this.mediaViewerData.size();
    }

    @Override
    public void setPrimaryItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (this.primaryPosition != position) {
            this.primaryPosition = position;
        }

    }

    /**
     * Static accessors that the listeners and actions above use to reach the adapter's private
     * members.
     */
    public static final BaseActivity activityOf(MediaViewerAdapter adapter) {
        return adapter.activity;
    }

    public static final void saveFileFor(
        MediaViewerAdapter adapter,
        Activity activity,
        File file,
        String fileName) {
        adapter.saveFile(activity, file, fileName);
    }

    public static final void showMenuFor(MediaViewerAdapter adapter, MediaViewerData item) {
        adapter.showMenu(item);
    }

    public static final int viewerTypeOf(MediaViewerAdapter adapter) {
        return adapter.viewerType;
    }

}
