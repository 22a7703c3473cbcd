/*
 * Builds the side drawer that shows applets in two four-column grids, a short recently-used list
 * and a full list, and reloads both each time the drawer opens. The constructor stores the
 * DrawerLayout and calls setup. setup runs initViews, which inflates the layout and wires the
 * clicks, adapters and drawer listener, and then runs the first loadApplets. loadApplets zips the
 * Singles from getUsedApplets and getMyApplets, which both read the AppletService resolved through
 * ARouter, and then shows either the empty view or the scroll container. All view lookups go
 * through findCachedViewById, which stores each findViewById result by id in viewCache.
 */
package com.syvonix.finoapplet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finoapplet.R;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.model.FinoFeature;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppletDrawerView extends LinearLayout {
    public static final Companion Companion = new Companion(null);

    /**
     * Resolved once, when the view is built. When it is null, getMyApplets and getUsedApplets both
     * return empty lists, so the drawer ends up on its empty view.
     */
    private final AppletService appletService = (AppletService) com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(AppletService.class);
    /**
     * Both adapters stay null when the licence has the applet feature off. In that state
     * usedAppletAdapterOf and myAppletAdapterOf throw if they are called.
     */
    private MultiTypeAdapter<Applet> usedAppletAdapter;
    private MultiTypeAdapter<Applet> myAppletAdapter;

    @Nullable
    private DrawerLayout drawerLayout;
    /**
     * Maps an Integer view id to its View and is created on first use. A null findViewById result
     * is stored too, but get then returns null again, so that id is looked up afresh on every
     * call.
     */
    private HashMap viewCache;

    /**
     * A null context or drawerLayout throws before any field is set. setup runs inside the
     * constructor, so the layout is inflated and the first load starts as soon as the view exists.
     */
    public AppletDrawerView(@NotNull Context context, @NotNull DrawerLayout drawerLayout) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(drawerLayout, "drawerLayout");
        this.drawerLayout = drawerLayout;
        setup();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only forwards to the private constructor; the Companion has no other members.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final void setup() {
        initViews();
        // The load only runs when initViews set up the adapters, which it skips when the applet
        // feature is off.
        if (usedAppletAdapter != null && myAppletAdapter != null) {
            loadApplets();
        }
    }

    private final void initViews() {
        // The layout is attached to this LinearLayout, so every later findCachedViewById searches
        // this view's own children.
        inflate(getContext(), R.layout.fino_applet_view_applet_drawer, this);

        FinoFeature feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature();
        Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");

        // With applets disabled, the whole rlApplets block is hidden and the method returns before
        // any adapter or listener is set. Both adapter fields stay null, setup skips the load, and
        // no drawer listener is added.
        if (!feature.isApplet()) {
            RelativeLayout rlApplets = (RelativeLayout) findCachedViewById(R.id.rlApplets);
            Intrinsics.checkExpressionValueIsNotNull(rlApplets, "rlApplets");
            ViewExtensionsKt.setVisible(rlApplets, false);
            return;
        }

        TextView recentlyUsedTitle = (TextView) findCachedViewById(R.id.tvRecentlyUsed);
        // Tapping the section title opens the full used-applet route rather than starting a single
        // applet.
        recentlyUsedTitle.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finoapplet/usedAppletActivity").navigation(AppletDrawerView.this.getContext());
            }
        });

        TextView myAppliedTitle = (TextView) findCachedViewById(R.id.tvMyFavourite);
        myAppliedTitle.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finoapplet/myAppletActivity").navigation(AppletDrawerView.this.getContext());
            }
        });

        RecyclerView recentlyUsed = (RecyclerView) findCachedViewById(R.id.rvRecentlyUsed);
        // Four columns per row. getUsedApplets keeps at most 4 applets, so the recent grid never
        // grows past one row.
        recentlyUsed.setLayoutManager((RecyclerView.LayoutManager) new GridLayoutManager(recentlyUsed.getContext(), 4));
        // Turned off so the grid scrolls with the enclosing NestedScrollView instead of scrolling
        // on its own.
        recentlyUsed.setNestedScrollingEnabled(false);

        MultiTypeAdapter recentlyUsedAdapter = new MultiTypeAdapter();
        // Registers the single item type for this grid. The holder factory wraps each inflated
        // item view, the binder fills in the name and icon, and the click handler starts the
        // applet using the RecyclerView's Context.
        MultiTypeAdapter.registerType$default(recentlyUsedAdapter, R.layout.fino_applet_item_applet_in_drawer, RecentItemHolderFactory.INSTANCE, RecentItemBinder.INSTANCE, null, new RecentAppletClickHandler(recentlyUsed), null, 40, null);
        recentlyUsed.setAdapter(recentlyUsedAdapter);

        usedAppletAdapter = recentlyUsedAdapter;

        RecyclerView myApplets = (RecyclerView) findCachedViewById(R.id.rvMyFavourite);
        myApplets.setLayoutManager((RecyclerView.LayoutManager) new GridLayoutManager(myApplets.getContext(), 4));
        myApplets.setNestedScrollingEnabled(false);

        MultiTypeAdapter myAppletAdapter = new MultiTypeAdapter();
        // Same item layout as the recent grid, but bound with the favourite binder and a click
        // handler that holds myApplets.
        MultiTypeAdapter.registerType$default(myAppletAdapter, R.layout.fino_applet_item_applet_in_drawer, FavouriteItemHolderFactory.INSTANCE, FavouriteItemBinder.INSTANCE, null, new FavouriteAppletClickHandler(myApplets), null, 40, null);
        myApplets.setAdapter(myAppletAdapter);

        this.myAppletAdapter = myAppletAdapter;

        ImageView ivBack = (ImageView) findCachedViewById(R.id.ivBack);
        ivBack.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // The field is nullable, so it is read again and checked at click time. Back only
                // closes the drawer on the start side.
                DrawerLayout drawerLayout = AppletDrawerView.this.drawerLayout;
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }
        });

        ImageView ivMain = (ImageView) findCachedViewById(R.id.ivMain);
        ivMain.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // The logo and the hot-applets button below both open the same applet route.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finoapplet/appletActivity").navigation(AppletDrawerView.this.getContext());
            }
        });

        Button btnHotApplets = (Button) findCachedViewById(R.id.btnHotApplets);
        btnHotApplets.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finoapplet/appletActivity").navigation(AppletDrawerView.this.getContext());
            }
        });

        DrawerLayout drawer = this.drawerLayout;
        if (drawer != null) {
            drawer.addDrawerListener((DrawerLayout.DrawerListener) new DrawerLayout.DrawerListener() {
                public void onDrawerStateChanged(int newState) {
                }

                public void onDrawerSlide(@NotNull View drawerView, float slideOffset) {
                    Intrinsics.checkParameterIsNotNull(drawerView, "drawerView");
                }

                public void onDrawerOpened(@NotNull View drawerView) {
                    Intrinsics.checkParameterIsNotNull(drawerView, "drawerView");
                    // Every open reloads both lists, so changes made elsewhere show up without
                    // rebuilding the view. Each open starts a new subscription.
                    AppletDrawerView.loadAppletsOf(AppletDrawerView.this);
                }

                public void onDrawerClosed(@NotNull View drawerView) {
                    Intrinsics.checkParameterIsNotNull(drawerView, "drawerView");
                }
            });
        }
    }

    // Consume touches so they don't reach the views behind the drawer.
    public boolean onTouchEvent(@Nullable MotionEvent e) {
        return true;
    }

    @SuppressLint({"CheckResult"})
    private final void loadApplets() {

        // zip waits for both Singles and emits one Pair of (used, favourites). If either source
        // fails, the second consumer runs instead of the first.
        RxExtensionsKt.applySchedulers(io.reactivex.rxkotlin.Singles.INSTANCE.zip(getUsedApplets(), getMyApplets())).subscribe((Consumer) new Consumer() {
            public final void onApplets(Pair<? extends List<Applet>, ? extends List<Applet>> pair) {
                List usedApplets = (List) pair.getFirst();
                List applets = (List) pair.getSecond();
                // The empty view replaces the container only when both lists are empty. For
                // example, 0 recent and 3 favourites still shows the container, with only the
                // favourites title visible.
                if (usedApplets.isEmpty() && applets.isEmpty()) {
                    LinearLayout llEmpty = (LinearLayout) AppletDrawerView.this.findCachedViewById(R.id.llEmpty);
                    Intrinsics.checkExpressionValueIsNotNull(llEmpty, "llEmpty");
                    ViewExtensionsKt.setVisible(llEmpty, true);
                    NestedScrollView nsContainer = (NestedScrollView) AppletDrawerView.this.findCachedViewById(R.id.nsContainer);
                    Intrinsics.checkExpressionValueIsNotNull(nsContainer, "nsContainer");
                    ViewExtensionsKt.setVisible(nsContainer, false);
                    return;
                }

                LinearLayout llEmpty = (LinearLayout) AppletDrawerView.this.findCachedViewById(R.id.llEmpty);
                Intrinsics.checkExpressionValueIsNotNull(llEmpty, "llEmpty");
                ViewExtensionsKt.setVisible(llEmpty, false);

                NestedScrollView nsContainer = (NestedScrollView) AppletDrawerView.this.findCachedViewById(R.id.nsContainer);
                Intrinsics.checkExpressionValueIsNotNull(nsContainer, "nsContainer");
                ViewExtensionsKt.setVisible(nsContainer, true);

                TextView recentlyUsedTitle = (TextView) AppletDrawerView.this.findCachedViewById(R.id.tvRecentlyUsed);
                Intrinsics.checkExpressionValueIsNotNull(recentlyUsedTitle, "tvRecentlyUsed");
                // Each section title is hidden when its own list is empty, independently of the
                // other section.
                ViewExtensionsKt.setVisible(recentlyUsedTitle, !usedApplets.isEmpty());

                // Every drawer open replaces both lists with what was just loaded.
                AppletDrawerView.usedAppletAdapterOf(AppletDrawerView.this).setItems(usedApplets);

                TextView myFavouriteTitle = (TextView) AppletDrawerView.this.findCachedViewById(R.id.tvMyFavourite);
                Intrinsics.checkExpressionValueIsNotNull(myFavouriteTitle, "tvMyFavourite");
                Intrinsics.checkExpressionValueIsNotNull(applets, "myApplets");
                ViewExtensionsKt.setVisible(myFavouriteTitle, !applets.isEmpty());

                AppletDrawerView.myAppletAdapterOf(AppletDrawerView.this).setItems(applets);
            }

            @Override
            public void accept(Object o) {
                onApplets((Pair) o);
            }
        }, (Consumer) new Consumer() {
            // A failure from either source shows the same empty view as having no applets, and the
            // message is logged.
            public final void onError(Throwable it) {
                LinearLayout llEmpty = (LinearLayout) AppletDrawerView.this.findCachedViewById(R.id.llEmpty);
                Intrinsics.checkExpressionValueIsNotNull(llEmpty, "llEmpty");
                ViewExtensionsKt.setVisible(llEmpty, true);

                NestedScrollView nsContainer = (NestedScrollView) AppletDrawerView.this.findCachedViewById(R.id.nsContainer);
                Intrinsics.checkExpressionValueIsNotNull(nsContainer, "nsContainer");
                ViewExtensionsKt.setVisible(nsContainer, false);

                AppLogger.logError("AppletDrawerView", "Get applets : " + it.getLocalizedMessage());
            }

            @Override
            public void accept(Object o) {
                onError((Throwable) o);
            }
        });
    }

    /**
     * Static accessors that the anonymous listeners and callables use to reach this view's private
     * members.
     */
    public static final DrawerLayout drawerLayoutOf(AppletDrawerView view) {
        return view.drawerLayout;
    }

    public static final void loadAppletsOf(AppletDrawerView view) {
        view.loadApplets();
    }

    /**
     * Throws UninitializedPropertyAccessException if initViews returned early. loadApplets reaches
     * this accessor only after setup has confirmed both adapters exist, or from the drawer
     * listener, which is registered only when they do.
     */
    public static final MultiTypeAdapter myAppletAdapterOf(AppletDrawerView view) {
        MultiTypeAdapter<Applet> adapter = view.myAppletAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("myAppletAdapter");
        }
        return adapter;
    }

    public static final MultiTypeAdapter usedAppletAdapterOf(AppletDrawerView view) {
        MultiTypeAdapter<Applet> adapter = view.usedAppletAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("usedAppletAdapter");
        }
        return adapter;
    }

    public static final AppletService appletServiceOf(AppletDrawerView view) {
        return view.appletService;
    }

    private final Single<List<Applet>> getMyApplets() {
        AppletService appletService = this.appletService;
        // Favourites come from the service's asynchronous fetchApplets.
        Single<List<Applet>> allApplets = appletService != null ? appletService.fetchApplets() : null;

        if (allApplets != null) {
            return allApplets;
        }

        // With no service, an already-completed Single of an empty list is returned so that zip
        // still emits instead of failing.
        Single<List<Applet>> listOf = Single.just(CollectionsKt.emptyList());
        Intrinsics.checkExpressionValueIsNotNull(listOf, "Single.just(emptyList())");
        return listOf;
    }

    private final Single<List<Applet>> getUsedApplets() {
        // fromCallable defers the read until subscription, so each drawer open reads the service's
        // getApplets again. take(4) caps the list: 7 applets give the first 4, and 2 give both.
        Single<List<Applet>> single = Single.fromCallable((Callable) new Callable<List<? extends Applet>>() {
            @NotNull
            public final List<Applet> call() {
                List<Applet> recentApplets;
                AppletService appletService = AppletDrawerView.appletServiceOf(AppletDrawerView.this);
                if (appletService != null) {
                    List<Applet> applets = appletService.getApplets();
                    if (applets != null) {
                        recentApplets = CollectionsKt.take(applets, 4);
                        return recentApplets != null ? recentApplets : CollectionsKt.emptyList();
                    }
                }
                recentApplets = CollectionsKt.emptyList();
                return recentApplets != null ? recentApplets : CollectionsKt.emptyList();
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.fromCallable { ap\u2026.take(4) ?: emptyList() }");
        return single;
    }

    /**
     * Looks up each id through findViewById once and serves later calls for that id from
     * viewCache.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
