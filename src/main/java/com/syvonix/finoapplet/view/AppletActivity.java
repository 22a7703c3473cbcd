/*
 * Shows the applet home screen with three sections (recently used, favourites, hot), each a
 * RecyclerView with its own MultiTypeAdapter. onCreate inflates the layout and calls setupViews,
 * which wires the toolbar, three navigation links and the adapters. onResume then calls
 * refreshData each time the screen comes back. refreshData runs the three fetches off the main
 * thread, joins their results and hands them to renderApplets on the main thread. renderApplets
 * switches section and empty-state visibility and fills the adapters, and every view lookup goes
 * through a per-activity id cache.
 */
package com.syvonix.finoapplet.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.R;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.ViewExtensionsKt;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.Nullable;

@Route(path = "/finoapplet/appletActivity")
public final class AppletActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    /**
     * Resolved once per activity through ARouter by interface; both service-based fetch methods
     * check it for null and fall back to an empty list.
     */
    private final AppletService appletService = ARouter.getInstance().navigation(AppletService.class);
    /**
     * The three adapter fields are set in setupViews and read in renderApplets, so setupViews must
     * run before the first refresh; onCreate runs before onResume, which keeps that order.
     */
    private MultiTypeAdapter<Applet> usedAppletAdapter;
    private MultiTypeAdapter<Applet> myAppletAdapter;
    private MultiTypeAdapter<Applet> hotAppletAdapter;
    /**
     * Raw map from view id to the View found for it, filled lazily by _$_findCachedViewById and
     * emptied by _$_clearFindViewByIdCache.
     */
    private HashMap viewCache;

    /**
     * Every lookup here searches the inflated layout, so this must run after setContentView. Each
     * section follows the same steps: a layout manager, a new adapter registered with one item
     * layout, a holder factory, an item binder and a click starter bound to that RecyclerView,
     * then the adapter is kept in its field for renderApplets.
     */
    private final void setupViews() {
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(R.id.applet_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) _$_findCachedViewById(R.id.tvSearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Only navigates by ARouter path with this activity as context; no extras are
                // passed, and the two title links below work the same way.
                ARouter.getInstance().build("/finoapplet/appletSearchActivity").navigation(AppletActivity.this);
            }
        });

        ((TextView) _$_findCachedViewById(R.id.tvRecentlyUsed)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ARouter.getInstance().build("/finoapplet/usedAppletActivity").navigation(AppletActivity.this);
            }
        });

        ((TextView) _$_findCachedViewById(R.id.tvMyFavourite)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ARouter.getInstance().build("/finoapplet/myAppletActivity").navigation(AppletActivity.this);
            }
        });

        RecyclerView recentlyUsed = (RecyclerView) _$_findCachedViewById(R.id.rvRecentlyUsed);
        // Recent applets scroll sideways in a single row.
        recentlyUsed.setLayoutManager(new LinearLayoutManager(recentlyUsed.getContext(), LinearLayoutManager.HORIZONTAL, false));
        MultiTypeAdapter<Applet> adapter = new MultiTypeAdapter<>();
        // The starter receives this RecyclerView so a tapped applet is launched with its context.
        MultiTypeAdapter.registerType$default(adapter, R.layout.fino_applet_item_applet_in_horizontal_list,
                RecentHolderFactory.INSTANCE, HorizontalItemBinder.INSTANCE, null, new RecentAppletStarter(recentlyUsed), null, 40,
                null);
        recentlyUsed.setAdapter(adapter);
        this.usedAppletAdapter = adapter;

        RecyclerView myApplets = (RecyclerView) _$_findCachedViewById(R.id.rvMyFavourite);
        myApplets.setLayoutManager(new LinearLayoutManager(myApplets.getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new MultiTypeAdapter<>();
        MultiTypeAdapter.registerType$default(adapter, R.layout.fino_applet_item_applet_in_horizontal_list,
                FavouriteHolderFactory.INSTANCE, FavouriteItemBinder.INSTANCE, null, new FavouriteAppletStarter(myApplets), null, 40,
                null);
        myApplets.setAdapter(adapter);
        this.myAppletAdapter = adapter;

        RecyclerView hotApplets = (RecyclerView) _$_findCachedViewById(R.id.rvHotApplets);
        // Hot applets use the vertical item layout instead of the horizontal one.
        hotApplets.setLayoutManager(new LinearLayoutManager(hotApplets.getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new MultiTypeAdapter<>();
        MultiTypeAdapter.registerType$default(adapter, R.layout.fino_applet_item_applet_in_vertical_list,
                HotHolderFactory.INSTANCE, VerticalItemBinder.INSTANCE, null, new HotAppletStarter(hotApplets), null, 40,
                null);
        hotApplets.setAdapter(adapter);
        this.hotAppletAdapter = adapter;
    }

    /**
     * If all three lists are empty, only the empty-state layout shows; otherwise the applet
     * container shows and each section's title and list follow whether its own list is empty,
     * while a divider shows only when an earlier section is visible. Example: recent empty,
     * favourites with 2 items, hot with 3 gives hidden recent title and list, a hidden favourites
     * divider, and a visible hot divider because favourites is not empty. Hidden sections keep
     * their previous adapter items.
     */
    private final void renderApplets(List<Applet> usedApplets, List<Applet> myApplets, List<Applet> hotApplets) {
        if (usedApplets.isEmpty() && myApplets.isEmpty() && hotApplets.isEmpty()) {
            RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(R.id.rlEmpty);
            ViewExtensionsKt.setVisible(relativeLayout, true);
            LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.llApplets);
            ViewExtensionsKt.setVisible(linearLayout, false);
            return;
        }
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(R.id.rlEmpty);
        ViewExtensionsKt.setVisible(relativeLayout, false);
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.llApplets);
        ViewExtensionsKt.setVisible(linearLayout, true);
        if (usedApplets.isEmpty()) {
            TextView textView = (TextView) _$_findCachedViewById(R.id.tvRecentlyUsed);
            ViewExtensionsKt.setVisible(textView, false);
            RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvRecentlyUsed);
            ViewExtensionsKt.setVisible(recyclerView, false);
        } else {
            TextView textView = (TextView) _$_findCachedViewById(R.id.tvRecentlyUsed);
            ViewExtensionsKt.setVisible(textView, true);
            RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvRecentlyUsed);
            ViewExtensionsKt.setVisible(recyclerView, true);
            MultiTypeAdapter<Applet> adapter = this.usedAppletAdapter;
            // Each resume replaces what the adapter holds with the lists just fetched.
            adapter.setItems(usedApplets);
        }
        if (myApplets.isEmpty()) {
            TextView textView = (TextView) _$_findCachedViewById(R.id.tvMyFavourite);
            ViewExtensionsKt.setVisible(textView, false);
            RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvMyFavourite);
            ViewExtensionsKt.setVisible(recyclerView, false);
            View divider = _$_findCachedViewById(R.id.dividerMyFavourite);
            ViewExtensionsKt.setVisible(divider, false);
        } else {
            TextView textView = (TextView) _$_findCachedViewById(R.id.tvMyFavourite);
            ViewExtensionsKt.setVisible(textView, true);
            RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvMyFavourite);
            ViewExtensionsKt.setVisible(recyclerView, true);
            // The divider only separates this section from a visible section above it
            View divider = _$_findCachedViewById(R.id.dividerMyFavourite);
            ViewExtensionsKt.setVisible(divider, !usedApplets.isEmpty());
            MultiTypeAdapter<Applet> adapter = this.myAppletAdapter;
            adapter.setItems(myApplets);
        }
        if (hotApplets.isEmpty()) {
            TextView textView = (TextView) _$_findCachedViewById(R.id.tvHotApplets);
            ViewExtensionsKt.setVisible(textView, false);
            RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvHotApplets);
            ViewExtensionsKt.setVisible(recyclerView, false);
            View divider = _$_findCachedViewById(R.id.dividerHotApplets);
            ViewExtensionsKt.setVisible(divider, false);
        } else {
            TextView textView = (TextView) _$_findCachedViewById(R.id.tvHotApplets);
            ViewExtensionsKt.setVisible(textView, true);
            RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvHotApplets);
            ViewExtensionsKt.setVisible(recyclerView, true);
            View divider = _$_findCachedViewById(R.id.dividerHotApplets);
            // Shown when either section above has items.
            ViewExtensionsKt.setVisible(divider, !usedApplets.isEmpty() || !myApplets.isEmpty());
            MultiTypeAdapter<Applet> adapter = this.hotAppletAdapter;
            adapter.setItems(hotApplets);
        }
    }

    /**
     * zip subscribes to all three sources, each on the io scheduler, and emits once all three have
     * produced a list, packed by AppletListsCombiner. The result is observed on the main thread
     * because renderApplets changes views. If any source fails, the error is logged and all
     * sections render empty, which shows the empty-state layout.
     */
    @SuppressLint({"CheckResult"})
    private final void refreshData() {
        Single.zip(fetchUsedApplets(), fetchMyApplets(), fetchHotApplets(), AppletListsCombiner.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<List<Applet>>>() {
                    @Override
                    public void accept(List<List<Applet>> lists) {
                        // Indices follow the argument order of zip: recent, favourite, hot.
                        renderApplets(lists.get(0), lists.get(1), lists.get(2));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e1) {
                        AppLogger.logError("AppletActivity", "refreshData : " + e1.getLocalizedMessage());
                        renderApplets(CollectionsKt.<Applet>emptyList(), CollectionsKt.<Applet>emptyList(),
                                CollectionsKt.<Applet>emptyList());
                    }
                });
    }

    /**
     * fromCallable defers getApplets until subscription, so the call runs on the io thread; a
     * missing service and a null result both give an empty list.
     */
    private final Single<List<Applet>> fetchUsedApplets() {
        return Single.fromCallable(new Callable<List<Applet>>() {
            @Override
            public List<Applet> call() {
                AppletService service = appletService;
                List<Applet> list;
                if (service != null) {
                    list = service.getApplets();
                    if (list != null) {
                        return list;
                    }
                }
                return CollectionsKt.emptyList();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The service already returns a Single, so only its subscription moves to io; a null service
     * or a null Single becomes a single empty list.
     */
    private final Single<List<Applet>> fetchMyApplets() {
        Single<List<Applet>> single;
        AppletService appletService = this.appletService;
        if (appletService == null || (single = appletService.fetchApplets()) == null) {
            single = Single.just(CollectionsKt.<Applet>emptyList());
        }
        return single.subscribeOn(Schedulers.io());
    }

    /**
     * Emits one empty list, so renderApplets hides the hot title, list and divider whenever this
     * source is used.
     */
    private final Single<List<Applet>> fetchHotApplets() {
        return Single.just(CollectionsKt.<Applet>emptyList()).subscribeOn(Schedulers.io());
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Returns the cached view for an id and calls findViewById on a miss. A null result is stored
     * as well, but because get then returns null again, the next call for that id searches once
     * more.
     */
    @Override
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * setContentView must come before setupViews, whose lookups need the inflated layout.
     */
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        setSwipeback(false);
        super.onCreate(bundle);
        setContentView(R.layout.fino_applet_activity_applet);
        setupViews();
    }

    /**
     * Refreshing here rather than only in onCreate reloads the lists whenever the user returns,
     * for example from the screens opened by the links.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    public static final class Companion {
        private Companion() {}
    }
}
