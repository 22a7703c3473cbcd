package com.syvonix.finoapplet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finoapplet.AppletResources;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.model.FinoFeature;

import d.b.j;
import d.g.b.g;
import d.g.b.l;
import d.m;

import io.b.ab;
import io.b.d.f;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drawer panel showing recently used applets and the user's applets in two 4-column grids. It
 * reloads both lists each time the drawer finishes opening, and it swallows all touches so they
 * never reach the content behind it.
 */
public final class AppletDrawerView extends LinearLayout {
    public static final Companion Companion = new Companion(null);

    /**
     * Looked up through the router, so it may be null. Both loaders check for null and fall back
     * to empty lists.
     */
    private final AppletService appletService = (AppletService) com.alibaba.android.arouter.c.a_2.a().a(AppletService.class);
    private MultiTypeAdapter<Applet> usedAppletAdapter;
    private MultiTypeAdapter<Applet> myAppletAdapter;

    @Nullable
    private DrawerLayout drawerLayout;
    private HashMap viewCache;

    /**
     * The drawer is stored so the back icon can close it and so an open listener can be attached.
     * Setup runs right away, so the layout is inflated during construction.
     */
    public AppletDrawerView(@NotNull Context context, @NotNull DrawerLayout drawerLayout) {
        super(context);
        l.b(context, "context");
        l.b(drawerLayout, "drawerLayout");
        this.drawerLayout = drawerLayout;
        setup();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g marker) {
            this();
        }
    }

    /**
     * The views must exist before loadApplets runs, because its callbacks find views and use both
     * adapters.
     */
    private final void setup() {
        initViews();
        // This load still runs when the applet feature is off. The adapters are then never set, so
        // a success callback would fail on the null adapter check.
        loadApplets();
    }

    private final void initViews() {
        inflate(getContext(), AppletResources.Layout.fino_applet_view_applet_drawer, this);

        FinoFeature feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature();
        l.a(feature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");

        // Without the applet feature the whole applet section is hidden and no listeners, adapters
        // or drawer callback are set up.
        if (!feature.isApplet()) {
            RelativeLayout rlApplets = (RelativeLayout) findCachedViewById(AppletResources.Id.rlApplets);
            l.a(rlApplets, "rlApplets");
            ViewExtensionsKt.setVisible(rlApplets, false);
            return;
        }

        TextView recentlyUsedTitle = (TextView) findCachedViewById(AppletResources.Id.tvRecentlyUsed);
        recentlyUsedTitle.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                com.alibaba.android.arouter.c.a_2.a().a("/finoapplet/usedAppletActivity").a(AppletDrawerView.this.getContext());
            }
        });

        TextView myAppliedTitle = (TextView) findCachedViewById(AppletResources.Id.tvMyFavourite);
        myAppliedTitle.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                com.alibaba.android.arouter.c.a_2.a().a("/finoapplet/myAppletActivity").a(AppletDrawerView.this.getContext());
            }
        });

        RecyclerView recentlyUsed = (RecyclerView) findCachedViewById(AppletResources.Id.rvRecentlyUsed);
        recentlyUsed.setLayoutManager((RecyclerView.LayoutManager) new GridLayoutManager(recentlyUsed.getContext(), 4));
        // Nested scrolling is turned off so the outer scroll container scrolls both grids as one.
        recentlyUsed.setNestedScrollingEnabled(false);

        MultiTypeAdapter recentlyUsedAdapter = new MultiTypeAdapter();
        // The 40 tells the default-argument helper to use defaults for the two null parameters.
        MultiTypeAdapter.addLayoutType$default(recentlyUsedAdapter, AppletResources.Layout.fino_applet_item_applet_in_drawer, RecentItemHolderFactory.INSTANCE, RecentItemBinder.INSTANCE, null, new RecentAppletClickHandler(recentlyUsed), null, 40, null);
        recentlyUsed.setAdapter(recentlyUsedAdapter);

        usedAppletAdapter = recentlyUsedAdapter;

        RecyclerView myApplets = (RecyclerView) findCachedViewById(AppletResources.Id.rvMyFavourite);
        myApplets.setLayoutManager((RecyclerView.LayoutManager) new GridLayoutManager(myApplets.getContext(), 4));
        myApplets.setNestedScrollingEnabled(false);

        MultiTypeAdapter myAppletAdapter = new MultiTypeAdapter();
        MultiTypeAdapter.addLayoutType$default(myAppletAdapter, AppletResources.Layout.fino_applet_item_applet_in_drawer, FavouriteItemHolderFactory.INSTANCE, FavouriteItemBinder.INSTANCE, null, new FavouriteAppletClickHandler(myApplets), null, 40, null);
        myApplets.setAdapter(myAppletAdapter);

        this.myAppletAdapter = myAppletAdapter;

        ImageView ivBack = (ImageView) findCachedViewById(AppletResources.Id.ivBack);
        ivBack.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                DrawerLayout drawerLayout = AppletDrawerView.this.drawerLayout;
                // The drawer is only ever set in the constructor, but the null check guards the
                // click anyway.
                if (drawerLayout != null) {
                    // 8388611 is Gravity.START
                    drawerLayout.f(8388611);
                }
            }
        });

        ImageView ivMain = (ImageView) findCachedViewById(AppletResources.Id.ivMain);
        ivMain.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                com.alibaba.android.arouter.c.a_2.a().a("/finoapplet/appletActivity").a(AppletDrawerView.this.getContext());
            }
        });

        Button btnHotApplets = (Button) findCachedViewById(AppletResources.Id.btnHotApplets);
        btnHotApplets.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                com.alibaba.android.arouter.c.a_2.a().a("/finoapplet/appletActivity").a(AppletDrawerView.this.getContext());
            }
        });

        DrawerLayout drawer = this.drawerLayout;
        if (drawer != null) {
            // Only the drawer-opened callback does anything. It reloads both lists so they are
            // fresh every time the drawer is shown.
            drawer.a((DrawerLayout.c_2) new DrawerLayout.c_2() {
                public void a(int newState) {
                }

                public void a(@NotNull View drawerView, float slideOffset) {
                    l.b(drawerView, "drawerView");
                }

                public void a(@NotNull View drawerView) {
                    l.b(drawerView, "drawerView");
                    AppletDrawerView.access$loadApplets(AppletDrawerView.this);
                }

                public void b(@NotNull View drawerView) {
                    l.b(drawerView, "drawerView");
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

        RxExtensionsKt.applySchedulers(io.b.i.b_2.a(getUsedApplets(), getMyApplets())).a((f) new f() {
            public final void onApplets(m<? extends List<Applet>, ? extends List<Applet>> pair) {
                List usedApplets = (List) pair.a();
                List applets = (List) pair.b();
                // When both lists are empty, the empty placeholder replaces the scroll container.
                if (usedApplets.isEmpty() && applets.isEmpty()) {
                    LinearLayout llEmpty = (LinearLayout) AppletDrawerView.this.findCachedViewById(AppletResources.Id.llEmpty);
                    l.a(llEmpty, "llEmpty");
                    ViewExtensionsKt.setVisible(llEmpty, true);
                    NestedScrollView nsContainer = (NestedScrollView) AppletDrawerView.this.findCachedViewById(AppletResources.Id.nsContainer);
                    l.a(nsContainer, "nsContainer");
                    ViewExtensionsKt.setVisible(nsContainer, false);
                    return;
                }

                LinearLayout llEmpty = (LinearLayout) AppletDrawerView.this.findCachedViewById(AppletResources.Id.llEmpty);
                l.a(llEmpty, "llEmpty");
                ViewExtensionsKt.setVisible(llEmpty, false);

                NestedScrollView nsContainer = (NestedScrollView) AppletDrawerView.this.findCachedViewById(AppletResources.Id.nsContainer);
                l.a(nsContainer, "nsContainer");
                ViewExtensionsKt.setVisible(nsContainer, true);

                TextView recentlyUsedTitle = (TextView) AppletDrawerView.this.findCachedViewById(AppletResources.Id.tvRecentlyUsed);
                l.a(recentlyUsedTitle, "tvRecentlyUsed");
                // Each section title is hidden when its own list is empty, so one section can show
                // while the other is blank.
                ViewExtensionsKt.setVisible(recentlyUsedTitle, !usedApplets.isEmpty());

                // addItems is called on every drawer open, so whether old items get replaced or
                // piled up depends on the adapter.
                AppletDrawerView.access$getUsedAppletAdapter$p(AppletDrawerView.this).addItems(usedApplets);

                TextView myFavouriteTitle = (TextView) AppletDrawerView.this.findCachedViewById(AppletResources.Id.tvMyFavourite);
                l.a(myFavouriteTitle, "tvMyFavourite");
                l.a(applets, "myApplets");
                ViewExtensionsKt.setVisible(myFavouriteTitle, !applets.isEmpty());

                AppletDrawerView.access$getMyAppletAdapter$p(AppletDrawerView.this).addItems(applets);
            }

            @Override
            public void accept(Object o) {
                onApplets((m) o);
            }
        }, (f) new f() {
            // On any load error the empty placeholder is shown in place of the lists and the
            // message is logged.
            public final void onError(Throwable it) {
                LinearLayout llEmpty = (LinearLayout) AppletDrawerView.this.findCachedViewById(AppletResources.Id.llEmpty);
                l.a(llEmpty, "llEmpty");
                ViewExtensionsKt.setVisible(llEmpty, true);

                NestedScrollView nsContainer = (NestedScrollView) AppletDrawerView.this.findCachedViewById(AppletResources.Id.nsContainer);
                l.a(nsContainer, "nsContainer");
                ViewExtensionsKt.setVisible(nsContainer, false);

                AppLogger.Companion.e("AppletDrawerView", "Get applets : " + it.getLocalizedMessage());
            }

            @Override
            public void accept(Object o) {
                onError((Throwable) o);
            }
        });
    }

    public static final DrawerLayout access$getDrawerLayout$p(AppletDrawerView $this) {
        return $this.drawerLayout;
    }

    public static final void access$loadApplets(AppletDrawerView $this) {
        $this.loadApplets();
    }

    /**
     * A null adapter means initViews returned early or has not run yet. The helper that receives
     * the name is then expected to throw.
     */
    public static final MultiTypeAdapter access$getMyAppletAdapter$p(AppletDrawerView $this) {
        MultiTypeAdapter<Applet> adapter = $this.myAppletAdapter;
        if (adapter == null) {
            l.b("myAppletAdapter");
        }
        return adapter;
    }

    public static final MultiTypeAdapter access$getUsedAppletAdapter$p(AppletDrawerView $this) {
        MultiTypeAdapter<Applet> adapter = $this.usedAppletAdapter;
        if (adapter == null) {
            l.b("usedAppletAdapter");
        }
        return adapter;
    }

    public static final AppletService access$getAppletService$p(AppletDrawerView $this) {
        return $this.appletService;
    }

    /**
     * The full applet list comes from the service. With no service this returns a single empty
     * list, so the zip still emits.
     */
    private final ab<List<Applet>> getMyApplets() {
        AppletService appletService = this.appletService;
        ab<List<Applet>> allApplets = appletService != null ? appletService.fetchApplets() : null;

        if (allApplets != null) {
            return allApplets;
        }

        ab<List<Applet>> listOf = ab.a(j.a());
        l.a(listOf, "Single.just(emptyList())");
        return listOf;
    }

    /**
     * The list is read lazily when the subscriber runs, which keeps the work on the scheduler
     * chosen by applySchedulers. Only the first 4 entries are kept, so with 10 applets the section
     * shows 4, which fills one grid row.
     */
    private final ab<List<Applet>> getUsedApplets() {
        ab<List<Applet>> single = ab.b((Callable) new Callable<List<? extends Applet>>() {
            @NotNull
            public final List<Applet> call() {
                List<Applet> recentApplets;
                AppletService appletService = AppletDrawerView.access$getAppletService$p(AppletDrawerView.this);
                if (appletService != null) {
                    List<Applet> applets = appletService.getApplets();
                    if (applets != null) {
                        recentApplets = j.b(applets, 4);
                        return recentApplets != null ? recentApplets : j.a();
                    }
                }
                recentApplets = j.a();
                return recentApplets != null ? recentApplets : j.a();
            }
        });
        l.a(single, "Single.fromCallable { ap\u2026.take(4) ?: emptyList() }");
        return single;
    }

    /**
     * This is a lazy id-to-view cache. A missing view is stored too, so it is never looked up
     * again.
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
