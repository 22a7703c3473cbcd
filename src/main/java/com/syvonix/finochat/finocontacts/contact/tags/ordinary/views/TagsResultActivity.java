/*
 * Shows a list of TagUser entries passed in under the EXTRA_RESULT intent extra, lets the user
 * refine it on a searcher screen, and on completion opens a room-creation route with the chosen
 * users' fcids. The start type, adapter and user list are lazy values wired up in the constructor
 * and computed on first use, so they all depend on the launching intent. onCreate sorts the list
 * and hands it to the adapter; onActivityResult replaces it with the searcher's sorted result.
 * When the room screen returns OK under request code 1, this activity also finishes with OK.
 * Launcher is the shown way to start it.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.adapter.TagUserAdapter;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.sorting.TagUserComparator;
import com.syvonix.finochat.finocontacts.contact.tags.search.result.view.UsersPreviewSearcherActivity;
import com.syvonix.finochat.model.tags.TagUser;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.DialogsKt;
import org.jetbrains.anko.ToastsKt;
import org.jetbrains.anko.appcompat.v7.SupportAlertBuilderKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class TagsResultActivity extends BaseActivity {

    /**
     * Maps view ids to views for _$_findCachedViewById; it stays null until the first lookup.
     */
    private HashMap _$_findViewCache;
    /**
     * Each of these three delegates computes its value on the first getValue call and returns that
     * same value afterwards.
     */
    private final Lazy startType$delegate;
    private final Lazy adapter$delegate;
    private final Lazy userList$delegate;
    /**
     * Entries 0, 1 and 2 pair with getStartType, getAdapter and getUserList; the getters read
     * their entry but take the value only from the delegate.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TagsResultActivity.class), "mType", "getMType()I")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TagsResultActivity.class), "mAdapter", "getMAdapter()Lcom/syvonix/finochat/finocontacts/contact/tags/ordinary/adapter/TagsResultAdapter;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TagsResultActivity.class), "userList", "getUserList()Ljava/util/ArrayList;"))};
    /**
     * One shared Launcher, created in the static initializer below.
     */
    public static final TagsResultActivity.Launcher launcher;

    /**
     * Returns the START_TYPE extra, read once, or 0 when the intent lacks it; 0 and 1 are the only
     * types the menu code treats as known.
     */
    private final int getStartType() {
        Lazy delegate = this.startType$delegate;
        KProperty property = $$delegatedProperties[0];
        return ((Number)delegate.getValue()).intValue();
    }

    /**
     * Static accessor that lets the anonymous click listener in onCreate reach the private adapter
     * getter.
     */
    public static final TagUserAdapter adapterOf(TagsResultActivity receiver) {
        return receiver.getAdapter();
    }

    /**
     * A null count is shown as 0. The title is a fixed prefix followed by the count in
     * parentheses, so a count of 3 yields the prefix plus "(3)".
     */
    private final String selectedTitle(Integer count) {
        Integer shownCount = count;
        if(count == null) {
            shownCount = Integer.valueOf(0);
        }

        return "\u5df2\u9009\u62e9(" + shownCount + ')';
    }

    private final TagUserAdapter getAdapter() {
        Lazy delegate = this.adapter$delegate;
        KProperty property = $$delegatedProperties[1];
        return (TagUserAdapter)delegate.getValue();
    }

    /**
     * Returns the same list object on every call, so the clear and addAll in onActivityResult
     * change what later title counts read.
     */
    private final ArrayList<TagUser> getUserList() {
        Lazy delegate = this.userList$delegate;
        KProperty property = $$delegatedProperties[2];
        return (ArrayList)delegate.getValue();
    }

    /**
     * Empties the cache so the next lookup of each id goes back to findViewById; before the first
     * lookup the map is null and nothing happens.
     */
    public void _$_clearFindViewByIdCache() {
        if(this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * A first lookup stores whatever findViewById returns. A stored null reads back as a miss, so
     * ids that were not found are searched again on every call.
     */
    public View _$_findCachedViewById(int viewId) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(Integer.valueOf(viewId));
        if(view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the list unchanged.
        if(resultCode == Activity.RESULT_OK) {
            // 2065: result of the users preview searcher
            if(requestCode != 2065) {
                // Request code 1 is the one used for the room-creation navigation in
                // onOptionsItemSelected; an OK from there ends this screen with OK as well.
                if(requestCode != 1) {
                    return;
                }

                this.setResult(Activity.RESULT_OK);
                this.finish();
            } else {
                TagUserComparator comparator;
                if(data == null) {
                    return;
                }

                // The searcher returns its list under the same EXTRA_RESULT key this activity is
                // launched with.
                ArrayList result = data.getParcelableArrayListExtra("EXTRA_RESULT");
                comparator = new TagUserComparator();
                // Sorted with the same comparator as in onCreate, so rows keep one ordering rule
                // after each search.
                Collections.sort((List)result, (Comparator)comparator);
                ArrayList<TagUser> userList = this.getUserList();
                // Clears and refills the existing list rather than replacing it, because the lazy
                // delegate keeps returning the original object; the title below reads its new
                // size.
                userList.clear();
                userList.addAll((Collection)result);
                TagUserAdapter adapter = this.getAdapter();
                Intrinsics.checkExpressionValueIsNotNull(result, "result");
                // Here the adapter gets the list through setUsers, whereas onCreate uses addUsers.
                adapter.setUsers((List)result);
                ActionBar actionBar = this.getSupportActionBar();
                // The action bar may be absent; then only the title update is skipped and the list
                // still changes.
                if(actionBar != null) {
                    String title = this.selectedTitle(Integer.valueOf(this.getUserList().size()));
                    actionBar.setTitle((CharSequence)title);
                }
            }
        }

    }

    /**
     * Asks for confirmation before leaving. Cancel only dismisses the dialog; confirm dismisses it
     * and finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
     */
    public void onBackPressed() {
        final class ExitDialogBuilder extends Lambda implements Function1 {
            ExitDialogBuilder() {
                super(1);
            }

            /**
             * Receives the dialog builder that alert passes in and attaches both buttons before
             * the dialog is shown.
             */
            public final void configure(@NotNull AlertBuilder<? extends AlertDialog> builder) {
                Intrinsics.checkParameterIsNotNull(builder, "$receiver");
                builder.negativeButton(R.string.cancel, (Function1) CancelExitAction.INSTANCE);
                final class ConfirmExitAction extends Lambda implements Function1 {
                    ConfirmExitAction() {
                        super(1);
                    }

                    public final void onConfirm(@NotNull DialogInterface it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        it.dismiss();
                        // Refers to the enclosing activity, not to the dialog.
                        TagsResultActivity.this.finish();
                    }

                    @Override
                    public Object invoke(Object o) {
                        onConfirm((DialogInterface) o);
                        return Unit.INSTANCE;
                    }
                }
                builder.positiveButton(R.string.confirm, (Function1) new ConfirmExitAction());
            }

            @Override
            public Object invoke(Object o) {
                configure((AlertBuilder) o);
                return Unit.INSTANCE;
            }
        }
        // The message and title are fixed strings; show is called right away, so every back press
        // opens a new dialog.
        DialogsKt.alert((Context)this, SupportAlertBuilderKt.getAppcompat(), "\u79bb\u5f00\u5f53\u524d\u9875\u9762\uff0c\u5df2\u9009\u62e9\u6807\u7b7e\u5c06\u4f1a\u6e05\u7a7a\uff0c\u662f\u5426\u786e\u5b9a\uff1f", "\u79bb\u5f00\u9875\u9762", (Function1) new ExitDialogBuilder()).show();
    }

    /**
     * The content view must be set before any cached lookup, because the lookups search the
     * inflated layout. The title count comes from the launch list. That list is sorted before the
     * adapter receives it, so the first rows appear in comparator order.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.finocontacts_activity_tags_result);
        Toolbar toolbar = (Toolbar)this._$_findCachedViewById(R.id.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        String title = this.selectedTitle(Integer.valueOf(this.getUserList().size()));
        this.initToolBar(toolbar, title);
        ((TextView)this._$_findCachedViewById(R.id.searcher)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View view) {
                // Passes the adapter's current users and request code 2065, the code
                // onActivityResult handles as a searcher result.
                UsersPreviewSearcherActivity.Companion.start((BaseActivity)TagsResultActivity.this, TagsResultActivity.adapterOf(TagsResultActivity.this).getUsers(), 2065);
            }
        }));
        TagUserComparator comparator = new TagUserComparator();
        Collections.sort((List)this.getUserList(), (Comparator)comparator);
        RecyclerView recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
        recyclerView.setAdapter((RecyclerView.Adapter)this.getAdapter());
        recyclerView = (RecyclerView)this._$_findCachedViewById(R.id.recyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
        recyclerView.setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager((Context)this)));
        TagUserAdapter adapter = this.getAdapter();
        ArrayList<TagUser> userList = this.getUserList();
        Intrinsics.checkExpressionValueIsNotNull(userList, "userList");
        // The user list is given to the adapter only after it has been sorted in place above.
        adapter.addUsers((List)userList);
    }

    /**
     * Returns true for the fixed id and for the complete item; any other item is passed to the
     * base class and its answer is returned.
     */
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        boolean handled;
        handled = true;
        int itemId = item.getItemId();
        // This fixed id is routed to onBackPressed, so it shows the same leave confirmation.
        if(itemId == 16908332) {
            this.onBackPressed();
        } else if(itemId != R.id.complete) {
            handled = super.onOptionsItemSelected(item);
        } else {
            // The fcids come from the adapter's users, so any change made through the searcher is
            // included.
            ArrayList<TagUser> users = this.getAdapter().getUsers();
            ArrayList<String> fcidList = new ArrayList<>();
            Iterable<TagUser> userIterable = (Iterable)users;
            Collection<TagUser> usersWithFcid = (Collection)(new ArrayList<>());

            for(TagUser user : userIterable) {
                // TextUtils.isEmpty is true for both null and empty strings, so users with fcids
                // "a", "" and "b" yield the list ["a", "b"].
                if(!TextUtils.isEmpty((CharSequence)user.getToFcid())) {
                    usersWithFcid.add(user);
                }
            }

            for(TagUser user : (List<TagUser>)usersWithFcid) {
                String toFcid = user.getToFcid();
                // The filter above has already removed null values, so this check only guards the
                // type and never fires for those users.
                if(toFcid == null) {
                    Intrinsics.throwNpe();
                }

                fcidList.add(toFcid);
            }

            // Start types 0 and 1 take the same route; any other value only shows a toast with
            // that value and navigates nowhere.
            switch(this.getStartType()) {
                case 0:
                case 1:
                    Postcard postcard = ARouter.getInstance().build("/finoroom/createRoomSettingActivity").withBoolean("FINISH_WHEN_ADD_REMOVE", true);
                    ServiceLocator serviceFactory = ServiceLocator.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
                    ISessionManager sessionManager = serviceFactory.getSessionManager();
                    Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
                    MXSession session = sessionManager.getCurrentSession();
                    // Without a current session this throws a NullPointerException before any
                    // navigation happens.
                    if(session == null) {
                        Intrinsics.throwNpe();
                    }

                    // Request code 1 makes an OK result from the room screen reach the branch of
                    // onActivityResult that finishes this activity.
                    postcard.withString("userId", session.getMyUserId()).withStringArrayList("members", fcidList).navigation((Activity)this, 1);
                    break;
                default:
                    ToastsKt.toast((Context)this, (CharSequence)("\u672a\u77e5\u7c7b\u578b:" + this.getStartType()));
            }
        }

        return handled;
    }

    /**
     * The menu is inflated once; the complete button is renamed only for known start types.
     */
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        this.getMenuInflater().inflate(R.menu.menu_complete, menu);
        MenuItem button = menu.findItem(R.id.complete);
        // For unknown types the item keeps its title from the menu resource, and the same
        // unknown-type toast appears as on completion.
        switch(this.getStartType()) {
            case 0:
            case 1:
                Intrinsics.checkExpressionValueIsNotNull(button, "button");
                button.setTitle((CharSequence)"\u521b\u5efa");
                break;
            default:
                ToastsKt.toast((Context)this, (CharSequence)("\u672a\u77e5\u7c7b\u578b:" + this.getStartType()));
        }

        // The return value comes from the base class, which decides whether the menu is displayed.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the lazy wrappers are built here. getIntent is first called when a value is first read,
     * which happens in onCreate, after the intent has been attached.
     */
    public TagsResultActivity() {
        final class StartTypeReader extends Lambda implements Function0 {
            StartTypeReader() {
                super(0);
            }

            public final int readStartType() {
                return TagsResultActivity.this.getIntent().getIntExtra("START_TYPE", 0);
            }

            @Override
            public Object invoke() {
                return Integer.valueOf(this.readStartType());
            }
        }
        this.startType$delegate = LazyKt.lazy((Function0)new StartTypeReader());
        final class AdapterFactory extends Lambda implements Function0 {
            AdapterFactory() {
                super(0);
            }

            @NotNull
            public final TagUserAdapter createAdapter() {
                return new TagUserAdapter((AppCompatActivity)TagsResultActivity.this);
            }

            @Override
            public Object invoke() {
                return this.createAdapter();
            }
        }
        this.adapter$delegate = LazyKt.lazy((Function0)new AdapterFactory());
        final class UserListReader extends Lambda implements Function0 {
            UserListReader() {
                super(0);
            }

            public final ArrayList<TagUser> readResultList() {
                // Launcher always puts a non-empty list under this key; if the activity is started
                // without the extra, this returns null.
                return TagsResultActivity.this.getIntent().getParcelableArrayListExtra("EXTRA_RESULT");
            }

            @Override
            public Object invoke() {
                return this.readResultList();
            }
        }
        this.userList$delegate = LazyKt.lazy((Function0)new UserListReader());
    }

    static {
        TagsResultActivity.Launcher instance = new TagsResultActivity.Launcher((DefaultConstructorMarker)null);
        launcher = instance;
    }

    public static final class Launcher {
        /**
         * A null or empty list starts nothing and gives no feedback. Otherwise the list and a
         * START_TYPE of 1 go into the intent, and the result comes back under the caller's
         * requestCode.
         */
        public final void start(@NotNull Activity activity, @Nullable ArrayList<TagUser> users, int requestCode) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            if(users != null && !users.isEmpty()) {
                Intent intent = new Intent((Context)activity, TagsResultActivity.class).putParcelableArrayListExtra("EXTRA_RESULT", users).putExtra("START_TYPE", 1);
                activity.startActivityForResult(intent, requestCode);
            }

        }

        private Launcher() {
        }

        /**
         * Delegates to the private constructor; the marker argument is not used.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

    }
}
