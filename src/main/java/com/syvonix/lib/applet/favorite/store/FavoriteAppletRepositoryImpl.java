/*
 * Singleton repository of applets that joins the remote store API with a local FinAppletDao table
 * keyed by appId. Remote favorite responses pass through mapper functions that convert each
 * FinStoreApp with toFinApplet, run the shared sync action to rewrite local debuggable flags and
 * store the favorites, then usually sort with the lazily built comparator. When the favorites
 * request fails, observeApplets and searchApplets fall back to local rows whose debuggable flag is
 * set, while fetchFavoritesOrEmpty yields an empty list. deleteApplet and updateApplet send a
 * remote request and, on completion, set or clear the flag of one local row. The static helpers
 * expose toFinApplet, the DAO, the comparator and the sync action to the other classes of this
 * package.
 */
package com.syvonix.lib.applet.favorite.store;

import android.content.Context;
import android.widget.Toast;

import com.syvonix.finoapplet.finoappletapi.FavoriteReqBody;
import com.syvonix.finoapplet.finoappletapi.FinStoreApp;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.db.DaoSessionHolder;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.db.entity.FinAppletDao;
import com.syvonix.lib.applet.service.contract.AppletRepository;
import com.syvonix.lib.applet.net.api.AppletApi;
import com.syvonix.lib.applet.net.api.AppletApiFactory;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FavoriteAppletRepositoryImpl implements AppletRepository {
   /**
    * Holds the comparator that ComparatorProvider builds on first access; getComparator reads it,
    * so one instance is shared by every sort here and in the mappers.
    */
   private static final Lazy comparatorLazy;
   /**
    * Shared FavoritesSyncAction, handed out by getSyncAction and invoked by the favorite mappers
    * on each mapped response.
    */
   private static final Function1<List<? extends FinApplet>, Unit> syncFavoritesAction;
   public static final FavoriteAppletRepositoryImpl INSTANCE;
   /**
    * Kotlin property metadata for the comparator; getComparator reads the entry, but the value
    * comes only from comparatorLazy.
    */
   static final KProperty[] properties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FavoriteAppletRepositoryImpl.class), "finAppletComparator", "getFinAppletComparator()Ljava/util/Comparator;"))};

   private FavoriteAppletRepositoryImpl() {
   }

   /**
    * Fetches the DAO from the session holder on each call rather than caching it.
    */
   private final FinAppletDao dao() {
      return DaoSessionHolder.INSTANCE.getDaoSession().getFinAppletDao();
   }

   private final Comparator<FinApplet> getComparator() {
      Lazy lazy = comparatorLazy;
      KProperty property = properties[0];
      return (Comparator)lazy.getValue();
   }
   /**
    * Read again on each request, so each call uses the user id configured at that moment.
    */
   private final String getUserId() {
	   return FinAppClient.INSTANCE.getFinAppConfig().getUserId();
   }

   @Override
   @NotNull
   public Single<FinApplet> findApplet(@NotNull String appId) {
      Intrinsics.checkParameterIsNotNull(appId, "appId");
      AppletApi appletApi = AppletApiFactory.createApi();
      String userId = getUserId();
       // Converted with isFavorite false; toFinApplet keeps the stored category and createdAt of
       // this appId when a row exists.
       Single result = appletApi.getApplet(appId,userId).map((Function)ToAppletEntityMapper.INSTANCE);
      Intrinsics.checkExpressionValueIsNotNull(result, "appletApi.getAppletInfo(\u2026eApp.toFinApplet(false) }");
      return result;
   }

   @Override
   @NotNull
   public Single<List<FinApplet>> searchAppletsByName(@NotNull String name, int pageNum, int pageSize) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      // Delegates with the search field fixed to "name".
      return this.searchApplets("name", name, pageNum, pageSize);
   }

   @NotNull
   public Single<List<FinApplet>> searchApplets(@NotNull String searchFields, @NotNull String searchText, int pageNum, int pageSize) {
      Intrinsics.checkParameterIsNotNull(searchFields, "searchFields");
      Intrinsics.checkParameterIsNotNull(searchText, "searchText");
      // Search results are mapped with isFavorite false on the io scheduler; their favorite flags
      // are filled in by the zip below.
      Single result = AppletApi.AppletSearchApi.searchApplets(AppletApiFactory.createApi(), this.getUserId(), (String)null, (String)null, searchFields, searchText, pageNum, pageSize, 6, (Object)null).map((Function)(SearchResultMapper.INSTANCE)).subscribeOn(Schedulers.io());
      // Marks each search result as favorite or not, using the remote favorites or the local ones on error
      result = result.zipWith((SingleSource)AppletApiFactory.createApi().getFavorites(this.getUserId()).map((Function)(FavoriteResponseMapperUnsorted.INSTANCE)).onErrorReturn((Function)(LocalFavoritesUnsorted.INSTANCE)).subscribeOn(Schedulers.io()), (BiFunction)(SearchFavoriteZipper.INSTANCE));
      // The zip waits for both requests; a failed search still fails the result, because only the
      // favorites side has a fallback.
      Intrinsics.checkExpressionValueIsNotNull(result, "searched.zipWith(favorit\u2026ntains(id) } }\n        })");
      return result;
   }

   @Override
   @NotNull
   public List<FinApplet> getAllApplets() {
      List applets = this.dao().loadAll();
      Intrinsics.checkExpressionValueIsNotNull(applets, "finAppletDao.loadAll()");
      // Returns a new list sorted by version code, then file size, both descending; e.g. (code 2,
      // size 10), (5, 1), (2, 30) come back as 5, then 2/30, then 2/10.
      return (List)CollectionsKt.sortedWith((Iterable)applets, this.getComparator());
   }

   @Override
   public void openApplet(@NotNull Context context, @NotNull String appId) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(appId, "appId");
      // Without a valid license, a short toast is shown and the applet is not opened.
      if(!FinAppClient.INSTANCE.checkLicense()) {
         Toast.makeText(context, R.string.fin_applet_app_key_is_invalid, Toast.LENGTH_SHORT).show();
      } else {
         FinAppClient.INSTANCE.getFinAppManager().openApplet(context, appId);
      }
   }

   @Override
   public void openAppletWithParams(@NotNull Context context, @NotNull String appId, @NotNull Map<String, String> startParams) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(appId, "appId");
      Intrinsics.checkParameterIsNotNull(startParams, "startParams");
      // Same license gate as openApplet; the start parameters are passed on only when it passes.
      if(!FinAppClient.INSTANCE.checkLicense()) {
         Toast.makeText(context, R.string.fin_applet_app_key_is_invalid, Toast.LENGTH_SHORT).show();
      } else {
         FinAppClient.INSTANCE.getFinAppManager().startAppWithParams(context, appId, startParams);
      }
   }

   @Override
   public void saveApplet(@NotNull FinApplet finApplet) {
      Intrinsics.checkParameterIsNotNull(finApplet, "finApplet");
      FinAppletDao finAppletDao = this.dao();
      FinApplet[] finApplets = new FinApplet[]{finApplet};
      // Insert or replace by key, so saving an existing appId overwrites its whole stored row,
      // debuggable flag included.
      finAppletDao.insertOrReplaceInTx(finApplets);
   }

   @Override
   @Nullable
   public FinApplet getApplet(@NotNull String appId) {
      Intrinsics.checkParameterIsNotNull(appId, "appId");
      // Null when no row has this appId.
      return (FinApplet)this.dao().load(appId);
   }

   @Override
   @NotNull
   public Single<List<FinApplet>> observeApplets() {
      AppletApi appletApi = AppletApiFactory.createApi();
      String userId = getUserId();
      // Remote favorites are converted, synced to the local table and sorted; on an error in the
      // request or mapping, the sorted local rows with debuggable set are returned instead of an
      // error.
      Single  result = appletApi.getFavorites(userId).map((Function)(FavoriteResponseMapper.INSTANCE)).onErrorReturn((Function)(LocalFavoritesFallback.INSTANCE));

      Intrinsics.checkExpressionValueIsNotNull(result, "appletApi.getFavoriteApp\u2026th(finAppletComparator) }");
      return result;
   }

   @NotNull
   public Single<List<FinApplet>> fetchFavoritesOrEmpty() {
      AppletApi appletApi = AppletApiFactory.createApi();
      String userId = getUserId();
      // Like observeApplets, but a failure yields an empty list instead of local rows; the success
      // path still syncs the local table.
      Single result = appletApi.getFavorites(userId).map((Function)(FavoriteResponseMapperSaved.INSTANCE)).onErrorReturn((Function)(EmptyListOnError.INSTANCE));
      Intrinsics.checkExpressionValueIsNotNull(result, "appletApi.getFavoriteApp\u2026rorReturn { emptyList() }");
      return result;
   }

   @Override
   public boolean containsApplet(@NotNull String appId) {
      Intrinsics.checkParameterIsNotNull(appId, "appId");
      FinApplet finApplet = (FinApplet)this.dao().load(appId);
      // Checks only that a row exists, not its debuggable flag.
      return finApplet != null;
   }

   @Override
   public void removeApplet(@NotNull String appId) {
      Intrinsics.checkParameterIsNotNull(appId, "appId");
      FinApplet finApplet = this.getApplet(appId);
      if(finApplet != null) {
         // The archive path is the dist path plus appId-createdAt.zip; e.g. appId "a1" with
         // createdAt "1.0" gives <dist>/a1-1.0.zip.
         String filePath = FinAppClient.INSTANCE.getFinAppManager().getDistPath() + "/" + appId + "-" + finApplet.getCreatedAt() + ".zip";
         File file = new File(filePath);
         boolean delete = file.delete();
         // The row is removed only if the file was deleted or was already absent, so a file that
         // cannot be deleted keeps its row.
         if(delete || !file.exists()) {
            this.dao().deleteByKey(appId);
         }

      }
   }

   @Override
   public boolean isInstalled(@NotNull String appId) {
      Intrinsics.checkParameterIsNotNull(appId, "appId");
      this.fetchFavoritesOrEmpty();
      FinApplet finApplet = (FinApplet)this.dao().load(appId);
      // areEqual against true makes both a missing row and a null flag count as false; only a
      // stored true returns true.
      return Intrinsics.areEqual(finApplet != null ? finApplet.getDebuggable() : null, true);
   }

   @Override
   @NotNull
   public Completable deleteApplet(@NotNull String appId) {
      Intrinsics.checkParameterIsNotNull(appId, "appId");
      // On completion FavoriteRunnable sets the local row's debuggable flag; on error
      // CancelErrorHandler runs and the error still reaches the subscriber.
      Completable result = AppletApiFactory.createApi().addFavorite(new FavoriteReqBody(this.getUserId(), appId)).doOnComplete((Action)(new FavoriteRunnable(appId))).doOnError((Consumer)(CancelErrorHandler.INSTANCE));
      Intrinsics.checkExpressionValueIsNotNull(result, "appletApi.favoriteApplet\u2026riteAppletsFromRemote() }");
      return result;
   }

   @Override
   @NotNull
   public Completable updateApplet(@NotNull String appId) {
      Intrinsics.checkParameterIsNotNull(appId, "appId");
      AppletApi appletApi = AppletApiFactory.createApi();
      // On completion UnfavoriteRunnable clears the local flag; FavoriteErrorHandler runs on
      // error, which is still passed on.
      Completable result = appletApi
              .removeFavorite(getUserId(), appId)
              .doOnComplete((Action)(new UnfavoriteRunnable(appId)))
              .doOnError((Consumer)(FavoriteErrorHandler.INSTANCE));
      Intrinsics.checkExpressionValueIsNotNull(result, "appletApi.cancelFavorite\u2026riteAppletsFromRemote() }");
      return result;
   }

   // Builds the local entity, keeping the category and version already stored for this applet
   private final FinApplet toFinApplet(FinStoreApp finStoreApp, boolean isFavorite) {
      // Loaded first so the stored category and createdAt survive a remote refresh.
      FinApplet finAppletInDb = (FinApplet)this.dao().load(finStoreApp.getAppId());
      String appId = finStoreApp.getAppId();
      String appName = finStoreApp.getName();
      String appType = finStoreApp.getAppType();
      String icon = finStoreApp.getLogo();
      // Null when the remote app has no custom data.
      String desc = finStoreApp.getCustomData()==null?null:finStoreApp.getCustomData().getDetailDescription();
      // Only the first source file and the first preview are used; a null or empty list gives
      // null.
      String sourceUrl = finStoreApp.getCustomData()==null?null:finStoreApp.getCustomData().getSourceFile()!=null&&!finStoreApp.getCustomData().getSourceFile().isEmpty()&&finStoreApp.getCustomData().getSourceFile().get(0)!=null?finStoreApp.getCustomData().getSourceFile().get(0).getUrl():null;
      String developerId = finStoreApp.getDeveloperId();
      // A missing status gives a null status value here and 0 for the file size below.
      String appStatus = finStoreApp.getStatus()==null?null:finStoreApp.getStatus().getValue();
      // A missing row or category gives an empty string, not null.
      String category = finAppletInDb==null||finAppletInDb.getCategory()==null?"":finAppletInDb.getCategory();
      // The stored createdAt wins over the remote version, which is used only when no row or no
      // stored value exists; e.g. stored "1.2" and remote "1.5" give "1.2".
      String version = finAppletInDb==null||finAppletInDb.getCreatedAt()==null?finStoreApp.getVersion():finAppletInDb.getCreatedAt();
      String versionDescription = finStoreApp.getAppClass();
      String preview = finStoreApp.getCustomData()==null?null:finStoreApp.getCustomData().getPreview()!=null&&!finStoreApp.getCustomData().getPreview().isEmpty()?finStoreApp.getCustomData().getPreview().get(0):null;
      String sourceId = "";
      List<String> relativePath =null;
      List<String> absolutePath = null;
      // File size is taken from the status's last-updated value, 0 when either is null; it decides
      // the tie-break order.
      long fileSize = finStoreApp.getStatus()==null?0:finStoreApp.getStatus().getLastUpdated()==null?0:finStoreApp.getStatus().getLastUpdated();
      // Version code is always 0 for converted entries, so among them the primary comparator ties
      // and file size alone sets the order.
      int versionCode =0;
      return new FinApplet(appId, appName, appType, icon, desc, sourceUrl, developerId, appStatus, category, version, versionDescription, preview, sourceId, relativePath, absolutePath, null, fileSize, versionCode, isFavorite);
   }

   /**
    * Static bridge that lets the mapper classes call the private toFinApplet.
    */
   public static final FinApplet toFinAppletVia(FavoriteAppletRepositoryImpl repository,
		FinStoreApp finStoreApp, boolean isFavorite) {
      return repository.toFinApplet(finStoreApp, isFavorite);
   }

   /**
    * Returns the shared sync action; the repository argument is not used.
    */
   public static final Function1 getSyncAction(FavoriteAppletRepositoryImpl repository) {
      return syncFavoritesAction;
   }

   /**
    * Bridge to the private DAO for the helper classes.
    */
   public static final FinAppletDao daoOf(FavoriteAppletRepositoryImpl repository) {
      return repository.dao();
   }

   /**
    * Bridge to the lazily built comparator for the helper classes.
    */
   public static final Comparator comparatorOf(FavoriteAppletRepositoryImpl repository) {
      return repository.getComparator();
   }

   static {
      // Stores only the factory; ComparatorProvider runs on the first getComparator call.
      comparatorLazy = LazyKt.lazy((Function0)(ComparatorProvider.INSTANCE));
      syncFavoritesAction = (Function1)(FavoritesSyncAction.INSTANCE);
      // INSTANCE is assigned after the lazy and the sync action, so both are set before any caller
      // can obtain the singleton.
      FavoriteAppletRepositoryImpl repository = new FavoriteAppletRepositoryImpl();
      INSTANCE = repository;
   }
}
