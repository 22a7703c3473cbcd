/*
 * Gathers applet search, search history and favourites behind one singleton. Local searches load
 * every applet from the repository, map each to Applet and filter by name and an optional tag.
 * Remote calls build a Retrofit AppletRemoteApi for tags and name suggestions. The repository is
 * created on first use through AppletApiManagerProvider. The search history is kept in a
 * DraftPreference that the static initializer opens with the app context from ServiceLocator.
 */
package com.syvonix.finoapplet.search;

import android.annotation.SuppressLint;
import android.content.Context;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.model.MapperKt;
import com.syvonix.finoapplet.store.AppletRemoteApi;
import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.repository.DraftPreference;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.service.contract.AppletRepository;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

@SuppressLint("StaticFieldLeak")
public final class AppletSearchHelper {

    /**
     * Resolved on the first getAppletApiManager call; Kotlin's default lazy is synchronized, so
     * concurrent first calls share one repository.
     */
    private static final Lazy appletApiManagerLazy = LazyKt.lazy(AppletApiManagerProvider.INSTANCE);
    /**
     * KProperty arguments for the delegates: index 0 belongs to the repository, and index 1 to
     * searchHistory, which readSearchHistory and saveSearchHistory pass to the preference store.
     */
    static final KProperty[] appletPropertyRefs = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppletSearchHelper.class), "appletApiManager", "getAppletApiManager()Lcom/syvonix/lib/applet/sdk/api/IAppletApiManager;"))
            , Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppletSearchHelper.class), "searchHistory", "getSearchHistory()Ljava/util/List;"))};
    /**
     * INSTANCE is built before the static block assigns searchHistoryStore, so the constructor
     * must not touch the history store.
     */
    public static final AppletSearchHelper INSTANCE = new AppletSearchHelper();

    private AppletSearchHelper() {
    }

    // Default-argument bridge: bit 2 of the mask leaves the tag unset.
    public static List searchAppletsWithFilter$default(AppletSearchHelper helper, String editText, String appletTag, int mask, Object marker) {
        // For example, mask 2 gives 2 & 2 = 2, so the tag becomes null and every name match is
        // returned; mask 0 keeps the given tag.
        return helper.searchAppletsWithFilter(editText, (mask & 2) != 0 ? (String) null : appletTag);
    }

    private final List<String> readSearchHistory() {
        // Yields the preference's current list, or the empty-list default when nothing is stored
        // yet.
        return (List<String>) searchHistoryStore.getValue(this, appletPropertyRefs[1]);
    }

    private final void saveSearchHistory(List<String> value) {
        searchHistoryStore.setValue(this, appletPropertyRefs[1], value);
    }

    private final AppletRepository getAppletApiManager() {
        Lazy lazy = appletApiManagerLazy;
        KProperty kProperty = appletPropertyRefs[0];
        // The first call runs AppletApiManagerProvider, and later calls reuse the same repository.
        return (AppletRepository) lazy.getValue();
    }


    /**
     * Assigned once in the static block, under the key appletSearchHistory with an empty list as
     * the default.
     */
    private static final DraftPreference<List<String>> searchHistoryStore;

    @NotNull
    public final Single<List<String>> loadRemoteSearchHistory() {
        // A new Retrofit service proxy is created on each call; throwNpe turns a null result into
        // a NullPointerException.
        AppletRemoteApi api = (AppletRemoteApi) ApiClient.getRetrofit().create(AppletRemoteApi.class);
        if (api == null) {
            Intrinsics.throwNpe();
        }
        // Retrofit's Single is cold, so no request is sent until the caller subscribes.
        return api.getAllTags();
    }

    @NotNull
    public final List<Applet> searchApplets(@NotNull String editText) {
        Intrinsics.checkParameterIsNotNull(editText, "editText");
        // Loads every applet from the repository synchronously on the calling thread.
        Iterable finApplets = (Iterable) getAppletApiManager().getAllApplets();
        Collection mapped = (Collection) (new ArrayList<>(CollectionsKt.collectionSizeOrDefault(finApplets, 10)));
        Iterator iterator = finApplets.iterator();
        while (iterator.hasNext()) {
            FinApplet it = (FinApplet) iterator.next();
            Applet applet = MapperKt.toApplet(it);
            mapped.add(applet);
        }
        Iterable applets = (Iterable) ((List<Applet>) mapped);
        Collection collection = (Collection) new ArrayList();
        Iterator appletIterator = applets.iterator();
        while (appletIterator.hasNext()) {
            Object element = appletIterator.next();
            Applet applet = (Applet) element;
            String name = applet.getName();
            // An applet without a name throws NullPointerException and aborts the whole search.
            if (name == null) {
                Intrinsics.throwNpe();
            }
            // Case-sensitive substring test: the query "ail" matches "Mail Box" but "mail" does
            // not, and an empty query matches every applet.
            if (StringsKt.contains((CharSequence) name, editText, false) ){
                collection.add(element);
            }
        }
        return (List<Applet>) collection;
    }

    @Nullable
    public final List<Applet> searchAppletsWithFilter(@NotNull String editText, @Nullable String appletTag) {
        Intrinsics.checkParameterIsNotNull(editText, "editText");
        // Same load and mapping as searchApplets; only the filter below differs.
        Iterable finApplets = (Iterable) getAppletApiManager().getAllApplets();
        Collection mapped = (Collection) (new ArrayList<>(CollectionsKt.collectionSizeOrDefault(finApplets, 10)));
        Iterator iterator = finApplets.iterator();
        while (iterator.hasNext()) {
            FinApplet it = (FinApplet) iterator.next();
            Applet applet = MapperKt.toApplet(it);
            mapped.add(applet);
        }
        Iterable applets = (Iterable) ((List<Applet>) mapped);
        Collection collection = (Collection) new ArrayList();
        Iterator appletIterator = applets.iterator();
        while (appletIterator.hasNext()) {
            Object element = appletIterator.next();
            Applet applet = (Applet) element;
            String name = applet.getName();
            if (name == null) {
                Intrinsics.throwNpe();
            }
            if (!StringsKt.contains((CharSequence) name, editText, false)) continue;
            // A null tag turns off tag filtering; otherwise the tags must be equal including case,
            // so "tools" keeps "tools" but not "Tools", and untagged applets are dropped.
            if (appletTag == null || StringsKt.equals(applet.getTag(), appletTag, false)) {
                collection.add(element);
            }
        }
        return (List<Applet>) collection;
    }

    @SuppressLint("CheckResult")
    public final void searchAppletsByName(@NotNull String name, @Nullable String tag, @NotNull Function<List<Applet>, Unit> action) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(action, "action");
        // Calls the repository's default-argument bridge: mask 6 sets bits 1 and 2, so the two
        // zeros are replaced by their defaults, and AppletListMapper converts the resulting
        // entities.
        Single results = (Single) AppletRepository.SearchDefaults.searchAppletsByName(getAppletApiManager(), name, 0, 0, 6, null).map(AppletListMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(results, "appletApiManager.searchA\u2026 finApplet.toApplet() } }");
        // applySchedulers chooses the threads; SearchResultConsumer passes a success to action,
        // and SearchErrorLogger logs a failure.
        RxExtensionsKt.applySchedulers(results).subscribe(new SearchResultConsumer<Object>(action), (Consumer) SearchErrorLogger.INSTANCE);
    }

    @Nullable
    public final Single<List<String>> fetchSearchSuggestions(@NotNull String editText) {
        Intrinsics.checkParameterIsNotNull(editText, "editText");
        // Blank text, either empty or only whitespace such as "  ", returns null and no request,
        // so callers must handle a null Single.
        if (StringsKt.isBlank((CharSequence) editText)) {
            return null;
        }
        AppletRemoteApi api =  (AppletRemoteApi)ApiClient.getRetrofit().create(AppletRemoteApi.class);
        if (api == null) {
            Intrinsics.throwNpe();
        }
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceLocator.getInstance()");
        ISessionManager sessionManager = serviceLocator.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
        // A signed-in session is required; without one, throwNpe raises a NullPointerException
        // before any request is built.
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
        }
        // The user id scopes the store query, which filters the name field by the typed text;
        // AppletNameExtractor reduces the response to app names.
        String myUserId = session.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull((Object) myUserId, "currentSession!!.myUserId");
        // Mask 6 leaves the two null arguments at their defaults.
        return AppletRemoteApi.FinStoreApiDefaults.getApps(api, myUserId, null, null, "name", editText, 6, null).map(AppletNameExtractor.INSTANCE);
    }

    @NotNull
    public final List<Applet> getAllApplets() {
        // Synchronous full load, mapped in repository order without any filtering.
        Iterable finApplets = (Iterable) getAppletApiManager().getAllApplets();
        Collection mapped = (Collection) (new ArrayList<>(CollectionsKt.collectionSizeOrDefault(finApplets, 10)));
        Iterator iterator = finApplets.iterator();
        while (iterator.hasNext()) {
            FinApplet it = (FinApplet) iterator.next();
            Applet applet = MapperKt.toApplet(it);
            mapped.add(applet);
        }
        return (List<Applet>) (List) mapped;
    }


    @NotNull
    public final Single<List<Applet>> getFavoriteApplets() {
        // Maps each list the repository emits through FavoriteAppletMapper.
        Single favorites = (Single) getAppletApiManager().observeApplets().map(FavoriteAppletMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(favorites, "appletApiManager.getFavo\u2026 finApplet.toApplet() } }");
        return (Single<List<Applet>>) favorites;
    }



    /** Takes the applet off the user's favourites on the store. */
    @NotNull
    public final Completable removeMyApplet(@NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        return getAppletApiManager().updateApplet(appId);
    }

    public final void removeFavorite(@NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        // Returns nothing, unlike the Completable-returning calls next to it, so the caller gets
        // no signal of completion or failure.
        getAppletApiManager().removeApplet(appId);
    }

    @Nullable
    public final List<String> getSearchHistory() {
        // reversed builds a new list and leaves the store unchanged: stored [a, b, c] is returned
        // as [c, b, a], newest first.
        return CollectionsKt.reversed((Iterable) readSearchHistory());
    }

    public final boolean isFavorite(@NotNull String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        // Answered by the repository on every call; nothing is cached here.
        return getAppletApiManager().containsApplet(id);
    }

    @NotNull
    public final Completable addFavorite(@NotNull String appletId) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        return getAppletApiManager().deleteApplet(appletId);
    }

    public final void clearSearchHistory() {
        // Writes an empty list, the same value as the preference default.
        saveSearchHistory(CollectionsKt.emptyList());
    }

    public final void clearHistoryItem(@NotNull String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
    }

    public final void addSearchHistory(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        // toMutableSet yields an insertion-ordered set that drops duplicates: with [a, b] stored,
        // adding a keeps [a, b], while adding c gives [a, b, c].
        Set<String> queryItems = CollectionsKt.toMutableSet((Iterable) readSearchHistory());
        queryItems.add(name);
        // The history is stored oldest first, and getSearchHistory reverses it on reading.
        saveSearchHistory(CollectionsKt.toList((Iterable) queryItems));
    }

    public final void removeSearchHistory(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        List<String> queryItems = CollectionsKt.toMutableList((Collection) readSearchHistory());
        // Removes only the first equal entry; a name that isn't present leaves the list unchanged,
        // but the list is still written back.
        queryItems.remove(name);
        saveSearchHistory(queryItems);
    }

    static {

        // Runs when the class first loads, so ServiceLocator must already hold a session manager
        // with an app context; a failed check here makes class initialization fail.
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceLocator.getInstance()");
        ISessionManager sessionManager = serviceLocator.getSessionManager();

        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
        Context value = sessionManager.getAppContext();
        Intrinsics.checkExpressionValueIsNotNull(value, "ServiceFactory.getInstan\u2026anager.applicationContext");
        // The trailing argument is passed as null.
        searchHistoryStore = new DraftPreference<List<String>>(value, "appletSearchHistory", CollectionsKt.emptyList(), null);
    }

}
