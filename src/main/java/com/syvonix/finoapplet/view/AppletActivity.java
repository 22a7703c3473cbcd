package com.syvonix.finoapplet.view;

import android.annotation.SuppressLint;
import android.content.Context;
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

/**
 * Screen listing recently used, favourite and hot applets in three sections, refreshed each time
 * the activity resumes. Each section is hidden when its list is empty.
 */
@Route(path = "/finoapplet/appletActivity")
public final class AppletActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    /**
     * Resolved through ARouter at construction and may be null, in which case every fetch falls
     * back to an empty list.
     */
    private final AppletService appletService = ARouter.getInstance().navigation(AppletService.class);
    private MultiTypeAdapter<Applet> usedAppletAdapter;
    private MultiTypeAdapter<Applet> myAppletAdapter;
    private MultiTypeAdapter<Applet> hotAppletAdapter;
    private HashMap viewCache;

    /**
     * Must run after setContentView, since every view is looked up by id in the inflated layout.
     * Each adapter gets one item type and a click handler that opens the tapped applet.
     */
    private final void setupViews() {
        RecyclerView recyclerView;
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(R.id.applet_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) _$_findCachedViewById(R.id.tvSearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ARouter.getInstance().build("/finoapplet/appletSearchActivity").navigation((Context) AppletActivity.this);
            }
        });

        ((TextView) _$_findCachedViewById(R.id.tvRecentlyUsed)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ARouter.getInstance().build("/finoapplet/usedAppletActivity").navigation((Context) AppletActivity.this);
            }
        });

        ((TextView) _$_findCachedViewById(R.id.tvMyFavourite)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ARouter.getInstance().build("/finoapplet/myAppletActivity").navigation((Context) AppletActivity.this);
            }
        });

        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.rvRecentlyUsed);
        // Orientation 0 is horizontal, so recent applets scroll sideways in a single row.
        recyclerView2.setLayoutManager((RecyclerView.LayoutManager) new LinearLayoutManager(recyclerView2.getContext(), 0, false));
        MultiTypeAdapter<Applet> adapter = new MultiTypeAdapter<>();
        MultiTypeAdapter<Applet> adapter2 = adapter;
        recyclerView = recyclerView2;
        // The value 40 is a bit mask passed to the library's default-argument bridge, marking the
        // two null arguments as left at their defaults.
        MultiTypeAdapter.registerType$default(adapter2, R.layout.fino_applet_item_applet_in_horizontal_list,
                RecentHolderFactory.INSTANCE, HorizontalItemBinder.INSTANCE, null, new RecentAppletStarter(recyclerView), null, 40,
                null);
        recyclerView2.setAdapter((RecyclerView.Adapter) adapter);
        this.usedAppletAdapter = adapter;

        recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvMyFavourite);
        recyclerView.setLayoutManager((RecyclerView.LayoutManager) new LinearLayoutManager(recyclerView.getContext(), 0, false));
        adapter = new MultiTypeAdapter<>();
        adapter2 = adapter;
        RecyclerView recyclerView3 = recyclerView;
        MultiTypeAdapter.registerType$default(adapter2, R.layout.fino_applet_item_applet_in_horizontal_list,
                FavouriteHolderFactory.INSTANCE, FavouriteItemBinder.INSTANCE, null, new FavouriteAppletStarter(recyclerView3), null, 40,
                null);
        recyclerView.setAdapter((RecyclerView.Adapter) adapter);
        this.myAppletAdapter = adapter;

        recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvHotApplets);
        // Orientation 1 is vertical, so hot applets use the vertical item layout instead of the
        // horizontal one.
        recyclerView.setLayoutManager((RecyclerView.LayoutManager) new LinearLayoutManager(recyclerView.getContext(), 1, false));
        MultiTypeAdapter<Applet> multiTypeAdapter = new MultiTypeAdapter<>();
        adapter2 = multiTypeAdapter;
        RecyclerView recyclerView4 = recyclerView;
        MultiTypeAdapter.registerType$default(adapter2, R.layout.fino_applet_item_applet_in_vertical_list,
                HotHolderFactory.INSTANCE, VerticalItemBinder.INSTANCE, null, new HotAppletStarter(recyclerView4), null, 40,
                null);
        recyclerView.setAdapter((RecyclerView.Adapter) multiTypeAdapter);
        this.hotAppletAdapter = multiTypeAdapter;
    }

    /**
     * When all three lists are empty, the empty-state view replaces the whole list container.
     * Otherwise each section's header and list are shown only if it has items.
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
            // The hot section's divider appears only if at least one section above it is visible,
            // so the first visible section never starts with a divider.
            ViewExtensionsKt.setVisible(divider, !usedApplets.isEmpty() || !myApplets.isEmpty());
            MultiTypeAdapter<Applet> adapter = this.hotAppletAdapter;
            adapter.setItems(hotApplets);
        }
    }

    /**
     * The returned Disposable is dropped, so the subscription is not cancelled when the activity
     * is destroyed.
     */
    @SuppressLint({"CheckResult"})
    private final void refreshData() {
        // zip waits for all three fetches, and the combiner fixes the order as used, favourite,
        // hot, matching the indices read below. Rendering is moved to the main thread because it
        // touches views.
        Single.zip(fetchUsedApplets(), fetchMyApplets(), fetchHotApplets(), AppletListsCombiner.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<List<Applet>>>() {
                    @Override
                    public void accept(List<List<Applet>> lists) {
                        renderApplets(lists.get(0), lists.get(1), lists.get(2));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e1) {
                        // Any failure in any of the three fetches is logged, and the screen falls
                        // back to the empty state.
                        AppLogger.logError("AppletActivity", "refreshData : " + e1.getLocalizedMessage());
                        renderApplets(CollectionsKt.<Applet>emptyList(), CollectionsKt.<Applet>emptyList(),
                                CollectionsKt.<Applet>emptyList());
                    }
                });
    }

    /**
     * Runs the blocking service call on a background scheduler. A null service or a null result
     * gives an empty list.
     */
    private final Single<List<Applet>> fetchUsedApplets() {
        Single<List<Applet>> single = Single.fromCallable(new Callable<List<Applet>>() {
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
                list = CollectionsKt.emptyList();
                return list;
            }
        }).subscribeOn(Schedulers.io());
        return single;
    }

    private final Single<List<Applet>> fetchMyApplets() {
        Single<List<Applet>> single;
        AppletService appletService = this.appletService;
        // Either a missing service or a null Single from it is replaced by an empty list, so zip
        // always receives three sources.
        if (appletService == null || (single = appletService.fetchApplets()) == null) {
            single = Single.just(CollectionsKt.<Applet>emptyList());
        }
        single = single.subscribeOn(Schedulers.io());
        return single;
    }

    private final Single<List<Applet>> fetchHotApplets() {
        // Always yields an empty list, so the hot section stays hidden.
        Single<List<Applet>> single = Single.just(CollectionsKt.<Applet>emptyList()).subscribeOn(Schedulers.io());
        return single;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Lazily creates the cache, keyed by view id. A null lookup result is stored, but it is looked
     * up again on the next call because only non-null hits are reused.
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

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // Set before super.onCreate so the base activity sees the flag during its own setup.
        setSwipeback(false);
        super.onCreate(bundle);
        setContentView(R.layout.fino_applet_activity_applet);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    public static final class Companion {
        private Companion() {}
    }
}
