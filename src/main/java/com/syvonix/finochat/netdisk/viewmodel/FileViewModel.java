/*
 * Backs a file list for one space (private, public or room) by syncing the server's files into the
 * local SpaceFile table and then publishing that table through LiveData. refresh() starts the
 * request built by requestFiles, whose success hook writes the response to the database.
 * RefreshAction then reloads the rows through createFilesSingle and queryDbFiles. A failed request
 * still triggers the reload, so stored rows are shown alongside the posted error. setSpaceType
 * must be called before refresh, and setRoomId or setOwner before a room or public refresh,
 * because these fields pick both the request and the query.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import android.annotation.SuppressLint;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.model.space.Capacity;
import com.syvonix.finochat.model.space.NetDiskKt;
import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.model.space.SpaceType;
import com.syvonix.finochat.netdisk.service.NetDiskService;
import com.syvonix.finochat.netdisk.service.NetDiskServiceFactory;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.util.Log;

public final class FileViewModel extends ViewModel {
    public static final Companion Companion = new Companion();
    /**
     * Left null until setSpaceType; getSpaceType and requestFiles throw Kotlin's
     * UninitializedPropertyAccessException while it is unset.
     */
    @NotNull
    public SpaceType spaceType;
    /**
     * FileConverter also copies this into every converted row, which tags synced files with the
     * room being viewed.
     */
    @NotNull
    private String roomId = "";
    /**
     * This is the owner whose files a public request asks for and whose public rows the public
     * query reads.
     */
    @NotNull
    private String owner = "";
    @NotNull
    private final MutableLiveData<List<SpaceFile>> files = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    /**
     * Set by refresh from its argument. It is read when the sync is subscribed and when the reload
     * ends, so the true and the false loading posts follow the same choice.
     */
    private boolean showingLoading = true;
    @NotNull
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Capacity> capacity = new MutableLiveData<>();
    /**
     * DaoProvider runs on the first getDao call, and later calls reuse that DAO.
     */
    private final Lazy dao$delegate = LazyKt.lazy(DaoProvider.INSTANCE);

    @NotNull
    public final SpaceType getSpaceType() {
        SpaceType type = this.spaceType;
        if (type == null) {
            // Throws rather than returning null, so a missing setSpaceType call surfaces here.
            Intrinsics.throwUninitializedPropertyAccessException("type");
        }

        return type;
    }

    public final void setSpaceType(@NotNull SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    public final void setRoomId(@NotNull String roomId) {
        this.roomId = roomId;
    }

    @NotNull
    public final String getRoomId() {
        return this.roomId;
    }

    public final void setOwner(@NotNull String owner) {
        this.owner = owner;
    }

    @NotNull
    public final String getOwner() {
        return this.owner;
    }

    @NotNull
    public final MutableLiveData<List<SpaceFile>> getFiles() {
        return this.files;
    }

    @NotNull
    public final MutableLiveData<Throwable> getErrors() {
        return this.errors;
    }

    public final boolean isShowingLoading() {
        return this.showingLoading;
    }

    @NotNull
    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    /**
     * Every list published on files is the whole stored list of the space (refresh syncs, then
     * reloads everything from the database), so each one replaces the shown list.
     */
    public final boolean isRefresh() {
        return true;
    }

    @NotNull
    public final MutableLiveData<Capacity> getCapacity() {
        return this.capacity;
    }

    /**
     * This is a Kotlin default-argument bridge. Bit 1 of mask set means hideLoading was omitted
     * and defaults to false, so mask 1 calls refresh(false) and loading is shown.
     */
    public static void refresh$default(FileViewModel model, boolean hideLoading, int mask, Object marker) {
        model.refresh((mask & 1) != 0 ? false : hideLoading);
    }

    @SuppressLint({"CheckResult"})
    public final void refresh(boolean hideLoading) {
        // hideLoading true suppresses both loading posts for this refresh and for the reload it
        // starts.
        this.showingLoading = !hideLoading;
        final RefreshAction action = new RefreshAction(this);
        // The private space shows its used and total capacity below the list.
        if (this.spaceType == SpaceType.Private) {
            // Runs beside the file sync. A failure is only logged and leaves capacity unchanged.
            // The field is read directly here, so an unset type skips this branch and the throw
            // comes from requestFiles below.
            NetDiskServiceFactory.create4().getCapacity().subscribeOn(Schedulers.io())
                    .subscribe(this.capacity::postValue, e -> Log.e("FileViwModel", String.valueOf(e.getLocalizedMessage())));
        }
        // Sync with the server first; afterwards the list is always reloaded from the local database.
        requestFiles$default(this, null, null, null, 7, null).doOnSubscribe(new Consumer() {
            // Runs when the sync request is subscribed, so loading appears before any network
            // wait.
            public final void showLoadingIfNeeded(Disposable disposable) {
                if (FileViewModel.this.isShowingLoading()) {
                    FileViewModel.this.getLoading().postValue(true);
                }
            }

            @Override
            public void accept(Object o) {
                showLoadingIfNeeded((Disposable) o);
            }
        }).observeOn(Schedulers.io()).subscribe(new RefreshRetryHandler(action), new Consumer() {
            // A failed sync is logged and posted to errors, and then the reload still runs so
            // stored rows are shown. Loading is cleared by that reload's complete handler, not
            // here.
            public final void handleError(Throwable e) {
                String localizedMessage;
                if (e == null || (localizedMessage = e.getLocalizedMessage()) == null) {
                    localizedMessage = "";
                }
                Log.e("FileViwModel", localizedMessage);
                FileViewModel.this.getErrors().postValue(e);
                action.execute();
            }

            @Override
            public void accept(Object o) {
                handleError((Throwable) o);
            }
        });
    }

    /**
     * Nothing runs until subscription; at that point the enum is mapped to the string kept in the
     * space type column, and the rows are read and converted. loadFilesOfType returns an empty
     * list instead of null, which matters because RxJava 2's fromCallable turns a null result into
     * an error.
     */
    private final Single<List<SpaceFile>> createFilesSingle() {
        Single<List<SpaceFile>> single = Single.fromCallable(new Callable() {
            @Nullable
            public final List<SpaceFile> loadFiles() {
                FileViewModel model = FileViewModel.this;
                SpaceType type = FileViewModel.this.getSpaceType();
                String typeName;
                switch (type) {
                    case Private:
                        typeName = "private";
                        break;
                    case Public:
                        typeName = "public";
                        break;
                    case Room:
                        typeName = "room";
                        break;
                    default:
                        // Reached only for a SpaceType constant not handled above.
                        throw new NoWhenBranchMatchedException();
                }

                return FileViewModel.filesOfType(model, typeName);
            }

            @Override
            public Object call() {
                return loadFiles();
            }
        });
        return single;
    }

    /**
     * Uses the same bridge scheme for three arguments: mask bits 1, 2 and 4 null out from, to and
     * limit. refresh passes 7, so all three are null.
     */
    static Single<List<SpaceFile>> requestFiles$default(FileViewModel model, Long from, Long to, Integer limit, int mask, Object marker) {
        return model.requestFiles((mask & 1) != 0 ? null : from, (mask & 2) != 0 ? null : to,
                (mask & 4) != 0 ? null : limit);
    }

    private final Single<List<SpaceFile>> requestFiles(Long from, Long to, Integer limit) {
        // Each request builds a fresh converter and handler chain. The saver and the event applier
        // share one converter, so both build rows the same way.
        FileConverter converter = new FileConverter(this);
        LocalFileSaver saver = new LocalFileSaver(this, converter);
        LocalFileCleaner cleaner = new LocalFileCleaner(this);
        FileSyncDispatcher dispatcher = new FileSyncDispatcher(cleaner, saver);
        FileEventApplier applier = new FileEventApplier(this, converter);
        SpaceType type = this.spaceType;
        if (type == null) {
            Intrinsics.throwUninitializedPropertyAccessException("type");
        }

        Single<List<SpaceFile>> single;
        switch (type) {
            case Private: {
                // Private files are synced incrementally, starting after the highest locally stored index.
                List<com.syvonix.finochat.model.db.SpaceFile> list = this.getDao().queryBuilder()
                        .where(SpaceFileDao.Properties.SpaceType.eq("private"))
                        .orderDesc(SpaceFileDao.Properties.Index).limit(1).list();
                NetDiskService api = NetDiskServiceFactory.create4();
                long index;
                // With no private rows yet, the sync starts from index 0. Example: stored indexes
                // 3, 7 and 12 give a request from 12.
                if (list == null || list.isEmpty()) {
                    index = 0L;
                } else {
                    index = list.get(0).getIndex();
                }

                // doOnSuccess performs the database writes before the success reaches refresh's
                // subscriber, so the reload triggered there already sees them. The private path
                // applies events one by one instead of cleaning and saving.
                single = api.getEvents(Long.valueOf(index), null).subscribeOn(Schedulers.io()).doOnSuccess(new PrivateFilesHandler(applier));
                break;
            }
            case Public:
                // The cleaner removes stored rows missing from this response, so the response acts
                // as the full list of the owner's public files.
                single = NetDiskServiceFactory.create4().getPeopleFiles(this.owner, from, to, limit).subscribeOn(Schedulers.io())
                        .doOnSuccess(new PublicFilesHandler(dispatcher));
                break;
            case Room:
                single = NetDiskServiceFactory.create4().getRoomFiles(this.roomId, from, to, limit).subscribeOn(Schedulers.io())
                        .doOnSuccess(new RoomFilesHandler(dispatcher));
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return single;
    }

    /**
     * Reads the rows for the type string and converts each with NetDiskKt.toSpaceFile. A null
     * result from an unknown type and an empty result both become an empty list.
     */
    private final List<SpaceFile> loadFilesOfType(String type) {
        List<com.syvonix.finochat.model.db.SpaceFile> list = this.queryDbFiles(type);
        if (list != null && !list.isEmpty()) {
            // collectionSizeOrDefault returns the list's size here, so the result is presized.
            List<SpaceFile> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (com.syvonix.finochat.model.db.SpaceFile file : list) {
                result.add(this.convertFile(file));
            }
            return result;
        } else {
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Every query sorts the newest timestamp first. Each local class wraps one query, and only the
     * one chosen below runs.
     */
    private final List<com.syvonix.finochat.model.db.SpaceFile> queryDbFiles(final String type) {
        final class AllFilesQuery extends Lambda implements Function0 {
            AllFilesQuery() {
                super(0);
            }

            @Nullable
            public final List<com.syvonix.finochat.model.db.SpaceFile> query() {
                return FileViewModel.daoOf(FileViewModel.this).queryBuilder()
                        .orderDesc(SpaceFileDao.Properties.Timestamp).list();
            }

            @Override
            public Object invoke() {
                return query();
            }
        }
        AllFilesQuery allFiles = new AllFilesQuery();
        final class SpaceTypeFilesQuery extends Lambda implements Function0 {
            SpaceTypeFilesQuery() {
                super(0);
            }

            @Nullable
            public final List<com.syvonix.finochat.model.db.SpaceFile> query() {
                return FileViewModel.daoOf(FileViewModel.this).queryBuilder()
                        .where(SpaceFileDao.Properties.SpaceType.eq(type))
                        .orderDesc(SpaceFileDao.Properties.Timestamp).list();
            }

            @Override
            public Object invoke() {
                return query();
            }
        }
        SpaceTypeFilesQuery privateFiles = new SpaceTypeFilesQuery();
        final class PublicFilesQuery extends Lambda implements Function0 {
            PublicFilesQuery() {
                super(0);
            }

            @Nullable
            public final List<com.syvonix.finochat.model.db.SpaceFile> query() {
                // The public query does not filter by space type, so any stored row marked public
                // with this owner is listed, whatever space it was synced under.
                return FileViewModel.daoOf(FileViewModel.this).queryBuilder()
                        .where(SpaceFileDao.Properties.IsPublic.eq(true),
                                SpaceFileDao.Properties.Owner.eq(FileViewModel.this.getOwner()))
                        .orderDesc(SpaceFileDao.Properties.Timestamp).list();
            }

            @Override
            public Object invoke() {
                return query();
            }
        }
        PublicFilesQuery publicFiles = new PublicFilesQuery();
        final class RoomFilesQuery extends Lambda implements Function0 {
            RoomFilesQuery() {
                super(0);
            }

            @Nullable
            public final List<com.syvonix.finochat.model.db.SpaceFile> query() {
                // Room rows must match both the space type and the current room ID, which
                // FileConverter wrote from the view model at sync time.
                return FileViewModel.daoOf(FileViewModel.this).queryBuilder()
                        .where(SpaceFileDao.Properties.SpaceType.eq(type),
                                SpaceFileDao.Properties.RoomId.eq(FileViewModel.this.getRoomId()))
                        .orderDesc(SpaceFileDao.Properties.Timestamp).list();
            }

            @Override
            public Object invoke() {
                return query();
            }
        }
        RoomFilesQuery roomFiles = new RoomFilesQuery();

        // A null or empty type lists every stored row.
        if (type == null || type.length() == 0) {
            return allFiles.query();
        }
        switch (type) {
            case "public":
                return publicFiles.query();
            case "private":
                return privateFiles.query();
            case "room":
                return roomFiles.query();
            // An unknown type string gives null, which loadFilesOfType and LocalFileCleaner both
            // treat as nothing stored.
            default:
                return null;
        }
    }

    private final SpaceFile convertFile(com.syvonix.finochat.model.db.SpaceFile file) {
        return NetDiskKt.toSpaceFile(file);
    }

    private final SpaceFileDao getDao() {
        return (SpaceFileDao) this.dao$delegate.getValue();
    }

    /**
     * These static accessors let the handler classes in this package reach the private loading,
     * query and DAO methods.
     */
    public static final List<SpaceFile> filesOfType(FileViewModel model, String type) {
        return model.loadFilesOfType(type);
    }

    public static final List<com.syvonix.finochat.model.db.SpaceFile> dbFilesOf(FileViewModel model, String type) {
        return model.queryDbFiles(type);
    }

    public static final SpaceFileDao daoOf(FileViewModel model) {
        return model.getDao();
    }

    public static final Single<List<SpaceFile>> filesSingleOf(FileViewModel model) {
        return model.createFilesSingle();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
