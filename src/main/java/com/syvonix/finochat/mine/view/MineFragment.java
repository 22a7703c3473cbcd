/*
 * Builds the profile tab. The tab has a header with the avatar, display name, the local part of
 * the Matrix user id and an optional QR-code entry, and below it a list of menu items supplied by
 * the plugin manager. The constructor captures the current session's user. Each onResume reloads
 * the profile and replaces the menu adapter. The display name comes from the local user record, or
 * from the home server when the local store holds no rooms, and is written on the UI thread
 * through setDisplayName. MenuViewHolder binds the menu rows and routes clicks by item id; item
 * 102 toggles a Keycloak binding. onActivityResult redraws the menu after requests 544 and 598
 * succeed, and opens BindConflictActivity when a canceled 598 result carries error 409.
 */
package com.syvonix.finochat.mine.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.mine.R;
import com.syvonix.finochat.mine.api.KeycloakApiFactory;
import com.syvonix.finochat.mine.model.IdResponse;
import com.syvonix.finochat.modules.base.DisposableFragment;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.IPluginManager;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finowalletapi.WalletService;
import com.syvonix.utility.views.LoadingDialog;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.ToastsKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.MyUser;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.client.ProfileRestClient;
import org.gallarel.androidsdk.rest.model.MatrixError;

@Route(path = "/finomine/fragment")
public final class MineFragment extends DisposableFragment {

    static final KProperty[] kProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MineFragment.class), "dividerItemDecoration", "getDividerItemDecoration()Lcom/syvonix/finochat/mine/view/DividerItemDecoration;"))};
    public static final Companion Companion
            = new Companion(null);

    /**
     * Maps view ids to views found under getView(). It is filled lazily by _$_findCachedViewById
     * and emptied in onDestroyView, so lookups after a view is recreated search the new layout.
     */
    private HashMap viewCache;

    public void _$_clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Returns the view with id i from the current fragment view and caches hits. A cached null
     * counts as a miss and is looked up again. When the fragment has no view (before onCreateView
     * or after onDestroyView), it returns null and caches nothing.
     */
    public View _$_findCachedViewById(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View)viewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            viewCache.put(i, view);
        }

        return view;
    }

    /**
     * The current session's user, captured once in the constructor. Its user_id drives the avatar
     * and the id text; its displayname is the local name and the fallback whenever the server
     * lookup fails.
     */
    private final MyUser userModel;
    /**
     * Created on the first getDividerItemDecoration call, then reused for the fragment's lifetime,
     * including when its view is recreated.
     */
    private final Lazy dividerItemDecoration$delegate;

    private final DividerItemDecoration getDividerItemDecoration() {
        return (DividerItemDecoration)this.dividerItemDecoration$delegate.getValue();
    }

    /**
     * Requires a current session with a user at instantiation time. If either is null the
     * constructor throws a NullPointerException, so the fragment can only be created once a
     * session exists.
     */
    public MineFragment() {

        final class DividerProvider extends Lambda implements Function0 {
            @NotNull
            public final DividerItemDecoration createDivider() {
                // Runs on first access from onViewCreated, when the fragment is attached. A null
                // context here throws instead of building a divider without a drawable.
                Context context = MineFragment.this.getContext();
                if (context == null) {
                    Intrinsics.throwNpe();
                }

                Drawable divider = ContextCompat.getDrawable(context, R.drawable.divider);
                return new DividerItemDecoration(divider);
            }

            @Override
            public Object invoke() {
                return createDivider();
            }

            DividerProvider() {
                super(0);
            }
        }
        // Deferred with a lazy because a freshly constructed fragment is not yet attached, so no
        // context exists to load the drawable from.
        this.dividerItemDecoration$delegate = LazyKt.lazy((Function0)(new DividerProvider()));
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceLocator.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
        }

        MyUser myUser = session.getMyUser();
        if (myUser == null) {
            Intrinsics.throwNpe();
        }

        this.userModel = myUser;
    }

    /**
     * Static bridge that lets the anonymous callbacks in refreshProfile reach the private
     * setDisplayName. Callers may be on any thread, because setDisplayName itself hops to the UI
     * thread.
     */
    public static final void setDisplayNameOf(MineFragment fragment, String displayName) {
        fragment.setDisplayName(displayName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only two request codes are handled; any other result goes no further than the
        // superclass.
        switch(requestCode) {
            // Request 544 is the code this fragment passes to BindConflictActivity below. On
            // RESULT_OK the menu is redrawn.
            case 544:
                if (resultCode == Activity.RESULT_OK) {
                    RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.rv_mine);
                    if (recyclerView != null) {
                        recyclerView.postDelayed((Runnable)(new Runnable() {
                            @Override
                            public final void run() {

                                // The list is looked up again inside the delayed task. If the view
                                // was destroyed during the 100 ms, the cleared cache and the null
                                // getView() yield null, and the refresh is skipped.
                                RecyclerView menuList = (RecyclerView)MineFragment.this._$_findCachedViewById(R.id.rv_mine);
                                if (menuList != null) {
                                    RecyclerView.Adapter adapter = menuList.getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            }
                        }), 100L);
                    }
                }
                break;
            // Request 598: resultCode 0 is Activity.RESULT_CANCELED and -1 is RESULT_OK.
            case 598:
                switch(resultCode) {
                    case 0:
                        // A canceled result without an intent carries no error details, so the
                        // menu is left as it is.
                        if (data == null) {
                            return;
                        }

                        // Only ERROR_CODE 409 leads on. The ERR JSON and KEY_CLOAK_TOKEN extras
                        // are passed to BindConflictActivity, whose result returns under request
                        // 544 and is handled in the case above. Both extras must be present, or
                        // the not-null checks throw. Any other error code changes nothing.
                        if (data.getIntExtra("ERROR_CODE", 0) == 409) {
                            String token = data.getStringExtra("KEY_CLOAK_TOKEN");
                            String errJson = data.getStringExtra("ERR");
                            BindConflictActivity.Companion launcher = BindConflictActivity.Companion;
                            Fragment fragment = (Fragment)this;
                            Intrinsics.checkExpressionValueIsNotNull(errJson, "errJson");
                            Intrinsics.checkExpressionValueIsNotNull(token, "token");
                            launcher.start(fragment, errJson, token, 544);
                        }
                        break;
                    case -1:
                        // On success the menu is redrawn 100 ms later, so item 102 rebinds and
                        // reads the binding status again from the session credentials.
                        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.rv_mine);
                        if (recyclerView != null) {
                            recyclerView.postDelayed((Runnable)(new Runnable() {
                                @Override
                                public final void run() {

                                    RecyclerView menuList = (RecyclerView)MineFragment.this._$_findCachedViewById(R.id.rv_mine);
                                    if (menuList != null) {
                                        RecyclerView.Adapter adapter = menuList.getAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                }
                            }), 100L);
                        }
                }
        }

    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.fc_fragment_mine, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache here prevents the next view hierarchy from being served views from
        // the one just destroyed.
        this._$_clearFindViewByIdCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both refreshes run on every resume, so changes made while the fragment was paused are
        // picked up. refreshMenu dereferences getContext(), so the fragment must be attached at
        // this point.
        this.refreshProfile();
        this.refreshMenu();
    }

    /**
     * Wires the header clicks, the QR entry, the id text and the menu list. settingsContainer,
     * mineContainer, iv_qrcode and rv_mine are dereferenced without null checks, so
     * fc_fragment_mine must define them or this method throws.
     */
    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);

        ((LinearLayout)this._$_findCachedViewById(R.id.settingsContainer)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Starts SettingActivity with no extras through Anko's internal starter. The
                // hosting activity must be non-null when the click arrives.
                Fragment fragment = MineFragment.this;
                Pair[] params = new Pair[0];
                FragmentActivity activity = fragment.getActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
                AnkoInternals.internalStartActivity((Context)activity, SettingActivity.class, params);
            }
        }));
        ((RelativeLayout)this._$_findCachedViewById(R.id.mineContainer)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Fragment fragment = MineFragment.this;
                Pair[] params = new Pair[0];
                FragmentActivity activity = fragment.getActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
                // Same pattern as the settings row, opening PersonalDetailActivity with no extras.
                AnkoInternals.internalStartActivity((Context)activity, PersonalDetailActivity.class, params);
            }
        }));
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
        FinoChatOption option = serviceLocator.getOptions();
        Intrinsics.checkExpressionValueIsNotNull(option, "ServiceFactory.getInstance().options");
        ImageView qrCodeView;
        // The QR-code entry is visible and clickable only when the SDK options enable
        // scanQrCodeAddFriend. Otherwise it is hidden and gets no click listener.
        if (option.mine.scanQrCodeAddFriend) {
            qrCodeView = (ImageView)this._$_findCachedViewById(R.id.iv_qrcode);
            Intrinsics.checkExpressionValueIsNotNull(qrCodeView, "iv_qrcode");
            ViewExtensionsKt.setVisible((View)qrCodeView, true);
            ((ImageView)this._$_findCachedViewById(R.id.iv_qrcode)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    Fragment fragment = MineFragment.this;
                    Pair[] params = new Pair[0];
                    FragmentActivity activity = fragment.getActivity();
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
                    AnkoInternals.internalStartActivity((Context)activity, QRCodeActivity.class, params);
                }
            }));
        } else {
            qrCodeView = (ImageView)this._$_findCachedViewById(R.id.iv_qrcode);
            Intrinsics.checkExpressionValueIsNotNull(qrCodeView, "iv_qrcode");
            ViewExtensionsKt.setVisible((View)qrCodeView, false);
        }

        // The text shown is the local part of the Matrix user id (between '@' and ':')
        Regex userIdRegex = new Regex("@(.*):.*");
        // find() scans for the first '@', and the greedy group runs up to the last ':'. So
        // "@u1:hs" shows "u1", but "@u1:hs:8448" shows "u1:hs". With no match, localPart stays
        // null and the TextView shows no text.
        TextView userIdView = (TextView)this._$_findCachedViewById(R.id.userId);
        if (userIdView != null) {
            String userId = this.userModel.user_id;
            Intrinsics.checkExpressionValueIsNotNull(userId, "userModel.user_id");
            String localPart = null;
            MatchResult match = userIdRegex.find((CharSequence)userId, 0);
            if (match != null) {
                List<String> groupValues = match.getGroupValues();
                if (groupValues != null) {
                    localPart = groupValues.get(1);
                }
            }
            userIdView.setText(localPart);
        }

        // The layout manager and divider are attached to the freshly inflated list each time a
        // view is created. The divider is the single lazy instance shared across view recreations.
        RecyclerView menuList = (RecyclerView)this._$_findCachedViewById(R.id.rv_mine);
        if (menuList != null) {
            menuList.setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager(this.getContext())));
        }

        ((RecyclerView)this._$_findCachedViewById(R.id.rv_mine)).addItemDecoration((RecyclerView.ItemDecoration)this.getDividerItemDecoration());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the profile is refreshed, and only when the fragment is both visible and resumed.
        // Before resume the view may not exist yet, and onResume performs the refresh anyway.
        if(isVisibleToUser && this.isResumed()) {
            this.refreshProfile();
        }

    }

    @SuppressLint("CheckResult")
    private final void refreshProfile() {
        // The avatar load is skipped when the view is gone. Otherwise the default avatar loader is
        // keyed by the user id.
        ImageView avatarView = (ImageView)this._$_findCachedViewById(R.id.avatar);
        if(avatarView != null) {
            String userId = this.userModel.user_id;
            Intrinsics.checkExpressionValueIsNotNull(userId, "userModel.user_id");
            ImageLoaders.userAvatarLoader().loadDefault(avatarView.getContext(), userId, avatarView);
        }

        // rooms stays null when there is no session, data handler or store. A null collection
        // falls through to the local display name below; only a present but empty collection
        // triggers the server fetch.
        Collection<Room> rooms = null;
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceLocator.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession mxSession = sessionManager.getCurrentSession();
        if(mxSession != null) {
            MXDataHandler dataHandler = mxSession.getDataHandler();
            if(dataHandler != null) {
                IMXStore store = dataHandler.getStore();
                if(store != null) {
                    rooms = store.getRooms();
                }
            }
        }

        // Without any room the local store has no profile data yet, so ask the home server
        if(rooms != null && rooms.isEmpty()) {
            // Observable.just(1) only serves to run loadDisplayName once on an io thread.
            // bindUntilEvent(DESTROY_VIEW) ends the stream if the view is destroyed first.
            Observable observable = Observable.just(1);
            Consumer displayNameLoader = (Consumer)(new Consumer() {

                public final void loadDisplayName(Integer it) {
                    // The session is fetched again at call time on the io thread. Without a
                    // session or profile client, no request is made and the name label keeps
                    // whatever it showed before.
                    ServiceLocator locator = ServiceLocator.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(locator, "ServiceFactory.getInstance()");
                    ISessionManager manager = locator.getSessionManager();
                    Intrinsics.checkExpressionValueIsNotNull(manager, "ServiceFactory.getInstance().sessionManager");
                    MXSession session = manager.getCurrentSession();
                    if(session != null) {
                        ProfileRestClient profileApiClient = session.getProfileApiClient();
                        if(profileApiClient != null) {
                            ServiceLocator currentLocator = ServiceLocator.getInstance();
                            Intrinsics.checkExpressionValueIsNotNull(currentLocator, "ServiceFactory.getInstance()");
                            ISessionManager currentManager = currentLocator.getSessionManager();
                            Intrinsics.checkExpressionValueIsNotNull(currentManager, "ServiceFactory.getInstance().sessionManager");
                            MXSession currentSession = currentManager.getCurrentSession();
                            // If this second lookup yields null, the throw inside the RxJava
                            // onNext consumer is routed to the error consumer below, which falls
                            // back to the local name.
                            if(currentSession == null) {
                                Intrinsics.throwNpe();
                            }

                            // Each callback ends in setDisplayName, which posts to the UI thread,
                            // so the callback thread does not matter. Matrix, network and
                            // unexpected errors all fall back to the locally stored displayname.
                            profileApiClient.displayname(currentSession.getMyUserId(), (ApiCallback)(new ApiCallback() {
                                public void onDisplayNameLoaded(@Nullable String displayName) {
                                    AppLogger.logError("MineFragment", "From HomeServer:" + displayName);
                                    MineFragment.setDisplayNameOf(MineFragment.this, displayName);
                                }

                                @Override
                                public void onMatrixError(@Nullable MatrixError e) {
                                    MineFragment.setDisplayNameOf(MineFragment.this, MineFragment.this.userModel.displayname);
                                }

                                @Override
                                public void onNetworkError(@Nullable Exception e) {
                                    MineFragment.setDisplayNameOf(MineFragment.this, MineFragment.this.userModel.displayname);
                                }

                                @Override
                                public void onSuccess(Object info) {
                                    // The success payload is cast to String. A null name from the
                                    // server later becomes the unset placeholder in
                                    // setDisplayName.
                                    this.onDisplayNameLoaded((String)info);
                                }

                                @Override
                                public void onUnexpectedError(@Nullable Exception e) {
                                    MineFragment.setDisplayNameOf(MineFragment.this, MineFragment.this.userModel.displayname);
                                }
                            }));
                        }
                    }
                }

                @Override
                public void accept(Object t) {
                    this.loadDisplayName((Integer)t);
                }
            });
            observable.compose((ObservableTransformer)this.bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribeOn(Schedulers.io()).subscribe(displayNameLoader, (Consumer)(new Consumer() {
                public final void onLoadError(Throwable it) {
                    // A null throwable or a null message is replaced by a fixed text, so the log
                    // line always carries a readable reason.
                    String message = it != null ? it.getLocalizedMessage() : null;
                    if(message == null) {
                        message = "Unknown exception with null localizedMessage.";
                    }

                    AppLogger.logError("MineFragment", "Load displayName from HomeServer failed: " + message);
                    MineFragment.setDisplayNameOf(MineFragment.this, MineFragment.this.userModel.displayname);
                }

                @Override
                public void accept(Object t) {
                    this.onLoadError((Throwable)t);
                }
            }));
        } else {
            // Rooms are present, or the store is unreachable: the locally known name is used
            // without a network call.
            this.setDisplayName(this.userModel.displayname);
        }

    }

    /**
     * A null name becomes the finomine_un_set string. When the fragment is detached (no context),
     * nothing is shown, because both the string lookup and the UI-thread hop need a context. For
     * example, a null server name while attached shows the unset text; the same result arriving
     * while detached is dropped.
     */
    private final void setDisplayName(String displayName) {
        final Context context = this.getContext();

        if(displayName == null && context != null) {
            displayName = this.getString(R.string.finomine_un_set);
            Intrinsics.checkExpressionValueIsNotNull(displayName, "getString(R.string.finomine_un_set)");
        }

        if(context != null) {
            final String name = displayName;

            final class DisplayNameSetter extends Lambda implements Function1 {
                public final void apply(@NotNull Context receiver) {
                    Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                    // The view is resolved when the UI task runs. If the view was destroyed in the
                    // meantime, the lookup yields null and the text is skipped.
                    TextView displayNameView = (TextView)MineFragment.this._$_findCachedViewById(R.id.displayNameText);
                    if(displayNameView != null) {
                        displayNameView.setText(name);
                    }

                }

                @Override
                public Object invoke(Object arg) {
                    this.apply((Context)arg);
                    return Unit.INSTANCE;
                }

                DisplayNameSetter() {
                    super(1);
                }
            }
            AsyncKt.runOnUiThread(context, (Function1)(new DisplayNameSetter()));
        }

    }

    /**
     * Builds a new MenuAdapter on every call from the plugin manager's current items and select
     * listener. The fragment must be attached, because a null getContext() throws. An empty item
     * list hides rv_mine; otherwise the list is shown and its adapter replaced. The listener may
     * be null, in which case clicks meant for the plugin are ignored.
     */
    private final void refreshMenu() {
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
        IPluginManager pluginManager = serviceLocator.getPluginManager();
        Intrinsics.checkExpressionValueIsNotNull(pluginManager, "ServiceFactory.getInstance().pluginManager");
        List<IPluginManager.MenuItem> menuItems = pluginManager.getMenuMineItems();
        ServiceLocator listenerLocator = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(listenerLocator, "ServiceFactory.getInstance()");
        IPluginManager listenerPluginManager = listenerLocator.getPluginManager();
        Intrinsics.checkExpressionValueIsNotNull(listenerPluginManager, "ServiceFactory.getInstance().pluginManager");
        IPluginManager.MenuSelectListener menuSelectListener = listenerPluginManager.getMenuMineSelectListener();
        Context context = this.getContext();
        if(context == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        Intrinsics.checkExpressionValueIsNotNull(menuItems, "menuItems");
        MineFragment.MenuAdapter menuAdapter = new MineFragment.MenuAdapter(context, menuItems, this, menuSelectListener);
        Collection items = (Collection)menuItems;
        if(!items.isEmpty()) {
            RecyclerView menuList = (RecyclerView)this._$_findCachedViewById(R.id.rv_mine);
            if(menuList != null) {
                menuList.setVisibility(View.VISIBLE);
            }

            RecyclerView adapterTarget = (RecyclerView)this._$_findCachedViewById(R.id.rv_mine);
            if(adapterTarget != null) {
                adapterTarget.setAdapter((RecyclerView.Adapter)menuAdapter);
            }

            menuList = (RecyclerView)this._$_findCachedViewById(R.id.rv_mine);
            if(menuList != null) {
                RecyclerView.Adapter adapter = menuList.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            RecyclerView menuList = (RecyclerView)this._$_findCachedViewById(R.id.rv_mine);
            if(menuList != null) {
                menuList.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Adapter for the plugin menu rows. It passes itself to each holder so a holder can redraw
     * every row after an unbind. It also hands over the fragment and listener that the click
     * routes need.
     */
    public static final class MenuAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final List<IPluginManager.MenuItem> items;
        private final MineFragment fragment;
        private final IPluginManager.MenuSelectListener menuSelectListener;

        @NotNull
        public MenuViewHolder createItemViewHolder(@NotNull ViewGroup parent, int viewType) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            // Rows are inflated from fc_mine_item without attaching; RecyclerView adds them
            // itself.
            View view = this.inflater.inflate(R.layout.fc_mine_item, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            return new MenuViewHolder(view, this.fragment, this.menuSelectListener, this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItem((MenuViewHolder) holder, position);
        }

        public void bindItem(@NotNull MenuViewHolder holder, int position) {
            Intrinsics.checkParameterIsNotNull(holder, "holder");
            // RecyclerView supplies a position in 0..getItemCount()-1, so the shared items list
            // must not shrink without the adapter being notified.
            holder.bind(this.items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public MenuAdapter(@NotNull Context context, @NotNull List<? extends IPluginManager.MenuItem> items, @NotNull MineFragment fragment, @Nullable IPluginManager.MenuSelectListener menuSelectListener) {
            super();
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(items, "items");
            Intrinsics.checkParameterIsNotNull(fragment, "fragment");
            this.fragment = fragment;
            this.menuSelectListener = menuSelectListener;
            // The list reference is stored as given, so getItemCount and bindItem read the plugin
            // manager's list directly.
            this.items = (List<IPluginManager.MenuItem>)items;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Holds one row's views plus what its click routes need: the fragment for contexts and
         * lifecycle binding, the plugin listener, and the adapter for the redraw after unbinding.
         */
        public static final class MenuViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView nameView;
            private final TextView additionView;
            private final MineFragment fragment;
            private final IPluginManager.MenuSelectListener listener;
            private final MenuAdapter adapter;

            /**
             * Fills the icon, name and status text, then replaces the row's click listener.
             * Holders are recycled across items, so every bind sets all three texts and a new
             * listener for the current item.
             */
            public final void bind(@NotNull final IPluginManager.MenuItem item) {
                Intrinsics.checkParameterIsNotNull(item, "item");
                this.iconView.setImageResource(item.iconRes);
                this.nameView.setText(item.name);

                View holderView = this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(holderView, "itemView");
                Context context = holderView.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
                // A loading dialog is created on every bind; it shows while an unbind request
                // runs and is dismissed in the unbind callbacks.
                final LoadingDialog loadingDialog = new LoadingDialog(context, "正在解除绑定");

                // Menu item 102 shows whether the account is bound to a Keycloak id
                if (item.id == 102) {
                    // A missing session throws. An absent payload, a missing keycloakId or a blank
                    // one such as "  " all count as unbound.
                    ServiceLocator serviceLocator = ServiceLocator.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
                    ISessionManager sessionManager = serviceLocator.getSessionManager();
                    Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                    MXSession mxSession = sessionManager.getCurrentSession();
                    if(mxSession == null) {
                        Intrinsics.throwNpe();
                    }

                    Map payload = mxSession.getCredentials().payload;
                    String keycloakId = payload != null ? (String)payload.get("keycloakId") : null;
                    TextView additionText = this.additionView;
                    boolean unbound = (keycloakId == null || StringsKt.isBlank((CharSequence)keycloakId));
                    String status = unbound ? "去绑定" : "已绑定";
                    additionText.setText(status);

                } else {

                    // Cleared for other ids so that a recycled holder which last showed item 102
                    // does not keep the status label.
                    this.additionView.setText("");
                }

                this.itemView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        switch(item.id) {
                            case 100: {
                                // Item 100 opens the /finonetdisk/space route only when the
                                // license enables the net disk feature; otherwise the click does
                                // nothing.
                                IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
                                Intrinsics.checkExpressionValueIsNotNull(licenseService, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
                                FinoFeature feature = licenseService.getFeature();
                                Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
                                if (feature.isNetDisk()) {
                                    Postcard postcard = ARouter.getInstance().build("/finonetdisk/space");
                                    View itemView = MenuViewHolder.this.itemView;
                                    Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                                    postcard.navigation(itemView.getContext());
                                }
                                break;
                            }
                            case 101: {
                                // Item 101 looks up the WalletService implementation through
                                // ARouter on each click and initializes it with the row's context.
                                WalletService service = ARouter.getInstance().navigation(WalletService.class);
                                View itemView = MenuViewHolder.this.itemView;
                                Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                                Context itemContext = itemView.getContext();
                                Intrinsics.checkExpressionValueIsNotNull(itemContext, "itemView.context");
                                service.initialize(itemContext);
                                break;
                            }
                            case 102: {
                                // The binding state is read again at click time rather than taken
                                // from bind(), so it reflects changes made since the row was
                                // drawn.
                                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                                Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
                                ISessionManager sessionManager = serviceLocator.getSessionManager();
                                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                                MXSession mxSession = sessionManager.getCurrentSession();
                                if (mxSession == null) {
                                    Intrinsics.throwNpe();
                                }
                                Map payload = mxSession.getCredentials().payload;
                                String keycloakId = payload != null ? (String) payload.get("keycloakId") : null;

                                // Not bound yet: let the plugin start the binding flow
                                if (keycloakId == null || StringsKt.isBlank((CharSequence) keycloakId)) {
                                    // The plugin receives the fragment under the key "fragment",
                                    // together with the fragment's context. Without a listener, a
                                    // click on the unbound row does nothing.
                                    HashMap params = new HashMap();

                                    params.put("fragment", MenuViewHolder.this.fragment);
                                    IPluginManager.MenuSelectListener listener = MenuViewHolder.this.listener;
                                    if (listener != null) {
                                        listener.onMenuSelect(MenuViewHolder.this.fragment.getContext(), item, (Map) params);
                                    }
                                    break;
                                }

                                // Already bound: confirmation is asked first. The negative button
                                // only cancels the dialog, through the shared CancelClickListener.
                                new AlertDialog.Builder(MenuViewHolder.this.fragment.getContext()).setPositiveButton((CharSequence) "解绑", (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int which) {
                                        // The confirmation closes before the loading dialog
                                        // appears. The unbind request is bound to the fragment's
                                        // DESTROY_VIEW, so its stream ends with the view.
                                        dialogInterface.dismiss();
                                        loadingDialog.show();
                                        Observable unbindRequest = RxlifecycleKt.bindUntilEvent(KeycloakApiFactory.create().unbind(),
                                                (LifecycleProvider) MenuViewHolder.this.fragment, FragmentEvent.DESTROY_VIEW);
                                        Consumer onSuccess = (Consumer) (new Consumer() {

                                            public final void onUnbindSuccess(IdResponse response) {
                                                // Local state is updated first, so the delayed
                                                // notifyDataSetChanged rebinds item 102 with the
                                                // unbound label, and the next click starts binding
                                                // instead of unbinding.
                                                MenuViewHolder.this.unbind();
                                                MenuViewHolder.this.itemView.postDelayed((Runnable) (new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        MenuViewHolder.this.adapter.notifyDataSetChanged();
                                                    }
                                                }), 100L);
                                                loadingDialog.dismiss();

                                                // The toast needs the fragment still attached; a
                                                // null context throws here.
                                                Context fragmentContext = MenuViewHolder.this.fragment.getContext();
                                                if (fragmentContext == null) {
                                                    Intrinsics.throwNpe();
                                                }
                                                Intrinsics.checkExpressionValueIsNotNull(fragmentContext, "fragment.context!!");
                                                ToastsKt.toast(fragmentContext, (CharSequence) "解除绑定成功");
                                            }

                                            @Override
                                            public void accept(Object t) {
                                                this.onUnbindSuccess((IdResponse) t);
                                            }
                                        });
                                        RxExtensionsKt.applySchedulers(unbindRequest).subscribe(onSuccess, (Consumer) (new Consumer() {
                                            public final void onUnbindError(Throwable error) {
                                                // On failure the loading dialog closes and the local
                                                // binding is left untouched, so the row keeps its
                                                // bound label.
                                                loadingDialog.dismiss();

                                                AppLogger.logErrorWithThrowable("MineFragment", "bindApi.unbind()", error);
                                                Context fragmentContext = MenuViewHolder.this.fragment.getContext();
                                                if (fragmentContext == null) {
                                                    Intrinsics.throwNpe();
                                                }
                                                Intrinsics.checkExpressionValueIsNotNull(fragmentContext, "fragment.context!!");
                                                ToastsKt.toast(fragmentContext, (CharSequence) "解除绑定失败");
                                            }

                                            @Override
                                            public void accept(Object t) {
                                                this.onUnbindError((Throwable) t);
                                            }
                                        }));
                                    }
                                })).setNegativeButton((CharSequence) "取消", (DialogInterface.OnClickListener) CancelClickListener.INSTANCE).setMessage((CharSequence) "确认解除绑定？").show();

                                break;
                            }
                            default: {
                                // Any other id goes to the plugin listener with the row's context
                                // and no extra parameters. With no listener the click is ignored.
                                IPluginManager.MenuSelectListener listener = MenuViewHolder.this.listener;
                                if (listener != null) {
                                    View itemView = MenuViewHolder.this.itemView;
                                    Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                                    listener.onMenuSelect(itemView.getContext(), item, null);
                                }
                                break;
                            }
                        }
                    }
                }));

            }

            // Drops the Keycloak binding from the stored home server credentials
            private final void unbind() {
                // Requires a current session and a non-null credentials payload on its home server
                // config. The edited config is then handed to the account info through
                // replaceConnectionConfig.
                ServiceLocator serviceLocator = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
                ISessionManager sessionManager = serviceLocator.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession mxSession = sessionManager.getCurrentSession();
                if(mxSession == null) {
                    Intrinsics.throwNpe();
                }

                HomeServerConnectionConfig cfg = mxSession.getHomeServerConfig();
                Intrinsics.checkExpressionValueIsNotNull(cfg, "cfg");
                cfg.getCredentials().payload.remove("keycloakId");
                serviceLocator = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
                ISessionManager manager = serviceLocator.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(manager, "ServiceFactory.getInstance().sessionManager");
                manager.getAccountInfo().replaceConnectionConfig(cfg);
            }

            /**
             * Row views are resolved once here. fc_mine_item must contain iv_icon, tv_name and
             * addition, or the not-null checks throw.
             */
            public MenuViewHolder(@NotNull View itemView, @NotNull MineFragment fragment, @Nullable IPluginManager.MenuSelectListener listener, @NotNull MenuAdapter adapter) {
                super(itemView);
                Intrinsics.checkParameterIsNotNull(itemView, "itemView");
                Intrinsics.checkParameterIsNotNull(fragment, "fragment");
                Intrinsics.checkParameterIsNotNull(adapter, "adapter");
                this.fragment = fragment;
                this.listener = listener;
                this.adapter = adapter;
                ImageView icon = (ImageView)itemView.findViewById(R.id.iv_icon);
                Intrinsics.checkExpressionValueIsNotNull(icon, "itemView.iv_icon");
                this.iconView = icon;
                TextView name = (TextView)itemView.findViewById(R.id.tv_name);
                Intrinsics.checkExpressionValueIsNotNull(name, "itemView.tv_name");
                this.nameView = name;
                TextView addition = (TextView) itemView.findViewById(R.id.addition);
                Intrinsics.checkExpressionValueIsNotNull(addition, "itemView.addition");
                this.additionView = addition;
            }
        }
    }

    /**
     * Kotlin companion holder with no members. The marker constructor serves only the static field
     * initializer.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
