/*
 * Shows one kind of contact tag, chosen by the fragment arguments, in a RecyclerView list and
 * keeps that list current through the RxBus event bus. onViewCreated builds the TagGroupAdapter,
 * then onActivityCreated fetches all tags for the signed-in user off the main thread, and
 * updateTags hands the matching subset to the adapter. A TagItemPlaceholder on the bus triggers a
 * new fetch, and a TagType on the bus refreshes the adapter of the other lists. The type and the
 * stranger flag are read lazily from the arguments, once, and every step uses those values.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.api.ContactApi;
import com.syvonix.finochat.finocontacts.contact.api.ContactApiProviderKt;
import com.syvonix.finochat.finocontacts.contact.tags.advanced.state.TagIndex;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.adapter.TagGroupAdapter;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.b.TagItemPlaceholder;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.b.TagType;
import com.syvonix.finochat.model.tags.AllTags;
import com.syvonix.finochat.model.tags.TagResult;
import com.syvonix.finochat.model.tags.TagUser;
import com.syvonix.finochat.modules.base.DisposableFragment;
import com.syvonix.finochat.repository.event.RxBus;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class TagsTypesFragment extends DisposableFragment {
    /**
     * Created in onViewCreated and null before then, so updateTags, onResume and the bus
     * subscriber each check it before use.
     */
    private TagGroupAdapter tagsAdapter;
    /**
     * Maps view ids to views found under getView(); it is created on the first lookup and emptied
     * in onDestroyView.
     */
    private HashMap cachedViews;
    /**
     * Property metadata for the two lazy delegates below: index 0 belongs to type and index 1 to
     * isStrangerSelectable, matching the getters that read them.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TagsTypesFragment.class), "type", "getType()Ljava/lang/String;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TagsTypesFragment.class), "isStrangerSelectable", "isStrangerSelectable()Z"))};
    public static final TagsTypesFragment.Companion Companion = new TagsTypesFragment.Companion((DefaultConstructorMarker)null);
    /**
     * Lazy, so the arguments Bundle is read on first access only, and later changes to the
     * arguments are not seen.
     */
    private final Lazy typeDelegate = LazyKt.lazy((Function0)(new TagsTypesFragment.typeArgumentProvider()));
    private final Lazy strangerSelectableDelegate = LazyKt.lazy((Function0)(new TagsTypesFragment.StrangerSelectableProvider()));

    private String getType() {
        Lazy delegate = this.typeDelegate;
        KProperty property = $$delegatedProperties[0];
        return (String)delegate.getValue();
    }

    /**
     * Does nothing when allTags or the type is null, or when the type matches none of the three
     * names; the adapter is only updated if it already exists.
     */
    private void updateTags(AllTags allTags) {
        if(allTags != null) {
            String type = this.getType();
            if(type != null) {
                // The switch compares the string hash first and the equals call then confirms the
                // name, so a branch runs only for exactly TYPE_CUST, TYPE_ALL or TYPE_SYSTEM.
                switch(((String)type).hashCode()) {
                    case -959945672:
                        if(((String)type).equals("TYPE_CUST")) {
                            if(this.tagsAdapter != null) {
                                this.tagsAdapter.setTags(allTags.getCust());
                            }
                        }
                        break;
                    case 107579132:
                        if(((String)type).equals("TYPE_ALL")) {
                            // For TYPE_ALL the getCust tags come first, followed by the getSys
                            // tags only when isStrangerSelectable is true; a null list adds
                            // nothing.
                            ArrayList tags = new ArrayList();
                            List custTags = allTags.getCust();
                            if(custTags != null) {
                                tags.addAll((Collection)custTags);

                            }

                            if(this.isStrangerSelectable()) {
                                List sysTags = allTags.getSys();
                                if(sysTags != null) {
                                    tags.addAll((Collection)sysTags);
                                }
                            }

                            if(this.tagsAdapter != null) {
                                this.tagsAdapter.setTags((List)tags);
                            }

                            // Count the distinct users across all tags
                            Set users = (Set)(new HashSet());
                            // Users go into a set, so a user listed under several tags is counted
                            // once under TagUser equality; for example, tags A{u1,u2}, B{u2} and
                            // C{u3} give a set of size 3, or 2 if C came from getSys and strangers
                            // are not selectable.
                            Iterator iterator = tags.iterator();

                            while(iterator.hasNext()) {
                                TagResult tagResult = (TagResult)iterator.next();
                                List<TagUser> tagUsers = tagResult.getResult();
                                if(tagUsers != null) {
                                    users.addAll((Collection)tagUsers);
                                }
                            }

                            // The count goes out on the bus as a TagIndex and covers only the tags
                            // placed in this list.
                            RxBus.instance.post((Object)(new TagIndex(users.size())));
                        }
                        break;
                    case 1371940564:
                        if(((String)type).equals("TYPE_SYSTEM") && this.tagsAdapter != null) {
                            this.tagsAdapter.setTags(allTags.getSys());
                        }
                }
            }
        }

    }

    /**
     * Defaults to true when the fragment has no arguments or the flag was never put in them.
     */
    private boolean isStrangerSelectable() {
        Lazy delegate = this.strangerSelectableDelegate;
        KProperty property = $$delegatedProperties[1];
        return ((Boolean)delegate.getValue()).booleanValue();
    }

    /**
     * Throws a NullPointerException when the session manager has no current session. The request
     * runs on the io scheduler and its result lands on the main thread for updateTags. Errors go
     * to LoadErrorHandler, which logs them, and the stream is bound to this fragment's lifecycle
     * so it ends at the matching lifecycle event.
     */
    private void loadTags() {
        ContactApi contactApi = ContactApiProviderKt.createContactApi();
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
        ISessionManager iSessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(iSessionManager, "ServiceLocator.getInstance().sessionManager");
        MXSession currentSession = iSessionManager.getCurrentSession();
        if (currentSession == null) {
            Intrinsics.throwNpe();
        }
        String myUserId = currentSession.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull(myUserId, "currentSession!!.myUserId");
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(contactApi.getAllTags(myUserId), (LifecycleProvider)this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AllTags>() {
            @Override
            public void accept(AllTags allTags) throws Exception {
                TagsTypesFragment.this.updateTags(allTags);
            }
        }, LoadErrorHandler.INSTANCE);
    }

    public void _$_clearFindViewByIdCache() {
        if(this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    /**
     * Returns null when the fragment has no view. A failed lookup stores null, which the next call
     * treats as a miss and searches again.
     */
    public View _$_findCachedViewById(int id) {
        if(this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        View view = (View)this.cachedViews.get(Integer.valueOf(id));
        if(view == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.cachedViews.put(Integer.valueOf(id), view);
        }

        return view;
    }

    /**
     * Starts the first fetch here, after onViewCreated has built the adapter, so a result can
     * reach an existing adapter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.loadTags();
        Observable bus = RxBus.instance.getBus();

        // The filter lets only TagItemPlaceholder events through, so the cast cannot fail.
        Observable tagChanges = bus.filter((Predicate)(TagsChangedFilter.INSTANCE)).cast(TagItemPlaceholder.class);

        // Bound to DESTROY_VIEW, so the refetch listener created for one view is disposed when
        // that view is torn down.
        tagChanges.compose((ObservableTransformer) bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe((Consumer) (new Consumer<TagItemPlaceholder>() {
            public final void accept(TagItemPlaceholder tagItemPlaceholder) {
                TagsTypesFragment.this.loadTags();
            }
        }));

    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.finocontacts_fragment_tags_list, container, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here keeps _$_findCachedViewById from returning views of the
        // destroyed hierarchy.
        this._$_clearFindViewByIdCache();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the adapter each time the fragment resumes.
        if(this.tagsAdapter != null) {
            this.tagsAdapter.refresh();
        }

    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity fragmentActivity = this.getActivity();
        if(fragmentActivity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(fragmentActivity, "activity!!");
        Activity activity = (Activity)fragmentActivity;
        // A null type happens only when the fragment has no arguments at all, and here it ends in
        // a NullPointerException.
        String type = this.getType();
        if(type == null) {
            Intrinsics.throwNpe();
        }

        this.tagsAdapter = new TagGroupAdapter(activity, type);
        // Resolved through the view cache from the layout inflated in onCreateView.
        RecyclerView tagList = (RecyclerView)this._$_findCachedViewById(R.id.tagList);
        Context context = tagList.getContext();
        tagList.setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager(context)));
        tagList.setAdapter((RecyclerView.Adapter)this.tagsAdapter);
        RxBus rxBus = RxBus.instance;
        // Only TagType events pass the filter, so the cast cannot fail.
        Observable types = rxBus.getBus().filter((Predicate)(TagsTypeChangedFilter.INSTANCE)).cast(TagType.class);
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(types, (LifecycleProvider)this).filter((Predicate)(new Predicate() {
            // A change of the "all" list refreshes the other lists; any other change refreshes the "all" list
            public final boolean filterType(@NotNull TagType it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                String changedType = it.getType();
                // For example, a TYPE_ALL event refreshes the TYPE_CUST and TYPE_SYSTEM lists but
                // not the TYPE_ALL list, while a TYPE_CUST event refreshes only a TYPE_ALL list. A
                // hash match whose equals check fails falls through to the default case.
                switch (changedType.hashCode()) {
                    case 107579132:
                        if (changedType.equals("TYPE_ALL")) {
                            return !Intrinsics.areEqual(TagsTypesFragment.this.getType(), "TYPE_ALL");
                        }
                    default:
                        return Intrinsics.areEqual(TagsTypesFragment.this.getType(), "TYPE_ALL");
                }
            }

            @Override
            public boolean test(Object event) {
                return filterType((TagType) event);
            }
        })).subscribe(new Consumer<TagType>() {
            @Override
            public final void accept(TagType it) {
                // Only refreshes the existing adapter and does not fetch from the server, so it
                // shows whatever tags the adapter already holds.
                if(TagsTypesFragment.this.tagsAdapter != null) {
                    TagsTypesFragment.this.tagsAdapter.refresh();
                }
            }

        });

    }

   
    class typeArgumentProvider extends Lambda implements Function0 {
        typeArgumentProvider() {
            super(0);
        }

        public final String getValue() {
            Bundle arguments = TagsTypesFragment.this.getArguments();
            // Falls back to TYPE_SYSTEM when the TYPE key is absent, but returns null when the
            // fragment has no arguments; updateTags then ignores the type, while onViewCreated
            // throws.
            return arguments != null ? arguments.getString("TYPE", "TYPE_SYSTEM") : null;
        }

        @Override
        public Object invoke() {
            return this.getValue();
        }
    }


    class StrangerSelectableProvider extends Lambda implements Function0 {
        StrangerSelectableProvider() {
            super(0);
        }

        public final boolean isStrangerSelectable() {
            Bundle arguments = TagsTypesFragment.this.getArguments();
            return arguments != null ? arguments.getBoolean("EXTRA_STRANGLE_SELECTABLE", true) : true;
        }

        @Override
        public Object invoke() {
            return this.isStrangerSelectable();
        }
    }


    public static final class Companion {
        @NotNull
        public final Bundle newInstance(@NotNull String type, boolean isStrangerSelectable) {
            Intrinsics.checkParameterIsNotNull(type, "type");
            Bundle arguments = new Bundle();
            arguments.putString("TYPE", type);
            arguments.putBoolean("EXTRA_STRANGLE_SELECTABLE", isStrangerSelectable);
            return arguments;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }


}
