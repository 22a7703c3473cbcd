/*
 * Lets the user search contacts and chats, pick rooms to forward to, and then either confirm the
 * forward or return the chosen room IDs to the caller. The selection lives in one selectedRooms
 * list, which both adapters and the toggle callbacks share; the toggles add a room summary when it
 * is absent and remove it when present. Typed text is debounced and fed to searchRooms, which
 * concatenates contact and chat results into a fresh list and swaps the result adapter's contents
 * when both finish. Views and adapters are created lazily, so they must only be touched after
 * onCreate has set the content view.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.customed.SelectorContainerView;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.ForwardSearchAdapter;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.RoomSelectionListener;
import com.syvonix.finochat.finocontacts.contact.forward.adapter.SelectedAvatarAdapter;
import com.syvonix.finochat.finocontacts.contact.forward.search.SearchResult;
import com.syvonix.finochat.finocontacts.contact.forward.send.SearchRepository;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.model.forward.BaseForwardModel;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.custom.LoadingView;
import com.syvonix.finochat.repository.DatabaseHolder;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.utility.utils.ResourceKt;
import com.syvonix.utility.views.ClearableEditText;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

@SuppressLint({"CheckResult"})
public final class ForwardMultipleSearchActivity extends BaseActivity implements RoomSelectionListener, ForwardSearchAdapter.ChatSelectListener, ForwardSearchAdapter.ItemClickListener {
    public static final Companion Companion = new Companion();
    // Maps view IDs to found views for _$_findCachedViewById and is created on the first lookup.
    private HashMap _$_findViewCache;
    // Total number of room summaries in the current session, set once in onCreate and passed with
    // the selection to every updateConfirmCount call.
    private int selectedCount;
    // Holds the running search so the next searchRooms call can dispose it before starting
    // another.
    private Disposable searchDisposable;
    // The lambdas read selectedRooms only when first evaluated, after field initialization, so
    // declaring the list below them is harmless. Both adapters receive the same list instance the
    // activity mutates.
    private final Lazy mSelectedAdapter$delegate = LazyKt.lazy(() -> new SelectedAvatarAdapter(this, this.selectedRooms));
    private final Lazy mRoomsListAdapter$delegate = LazyKt.lazy(() -> new ForwardSearchAdapter(this, this, this, this.selectedRooms));
    private final ArrayList<RoomSummary> selectedRooms = new ArrayList<>();
    // Depends on mStatusManager, which in turn looks up roomsList, so neither may be read before
    // setContentView has run.
    private final Lazy mEmptyTipsView$delegate = LazyKt.lazy(() -> (TextView) getMStatusManager().getEmptyLayout().findViewById(R.id.text));
    private final Lazy mStatusManager$delegate = LazyKt.lazy(() -> new StatusLayoutManager.Builder((RecyclerView) _$_findCachedViewById(R.id.roomsList))
            .setEmptyLayout(R.layout.finocontacts_layout_users_preview_searcher_no_result)
            .build());
    // Taken from the current session when the activity is constructed and used everywhere to turn
    // room IDs into summaries.
    private final IMXStore store;
    private final Lazy colorSpan$delegate;

    public ForwardMultipleSearchActivity() {
        this.store = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore();
        this.colorSpan$delegate = LazyKt.lazy(() -> new ForegroundColorSpan(ResourceKt.attrColor(this, R.attr.TP_color_normal)));
    }

    private final SelectedAvatarAdapter getMSelectedAdapter() {
        Lazy delegate = this.mSelectedAdapter$delegate;
        return (SelectedAvatarAdapter) delegate.getValue();
    }

    private final ForwardSearchAdapter getMRoomsListAdapter() {
        Lazy delegate = this.mRoomsListAdapter$delegate;
        return (ForwardSearchAdapter) delegate.getValue();
    }

    private final TextView getMEmptyTipsView() {
        Lazy delegate = this.mEmptyTipsView$delegate;
        return (TextView) delegate.getValue();
    }

    private final StatusLayoutManager getMStatusManager() {
        Lazy delegate = this.mStatusManager$delegate;
        return (StatusLayoutManager) delegate.getValue();
    }

    private final ForegroundColorSpan getColorSpan() {
        Lazy delegate = this.colorSpan$delegate;
        return (ForegroundColorSpan) delegate.getValue();
    }

    @Override
    public void onItemToggle(@NotNull String roomId) {
        // Unknown room IDs are ignored; a known one is added if absent and removed if present, so
        // two calls with the same ID leave the selection unchanged.
        RoomSummary summary = this.store.getSummary(roomId);
        if (summary != null) {
            if (!this.selectedRooms.contains(summary)) {
                this.selectedRooms.add(summary);
            } else {
                this.selectedRooms.remove(summary);
            }
        }
    }

    @Override
    public void onItemClick(@NotNull String userId) {
        // Finds the friend record whose ToFcid equals the user ID and toggles that friend's room
        // just as onItemToggle does; a missing friend or missing room summary changes nothing.
        Friend friend = (Friend) DatabaseHolder.INSTANCE.getDaoSession().getFriendDao().queryBuilder().where(FriendDao.Properties.ToFcid.eq(userId)).unique();
        if (friend != null) {
            RoomSummary summary = this.store.getSummary(friend.roomId);
            if (summary != null) {
                if (!this.selectedRooms.contains(summary)) {
                    this.selectedRooms.add(summary);
                } else {
                    this.selectedRooms.remove(summary);
                }
            }
        }
    }

    @Override
    public void onRoomSelected(@NotNull RoomSummary summary) {
        // Unlike onRoomDeselected, a selection also scrolls the candidate container to the last
        // selected room before the confirm count is refreshed.
        getMSelectedAdapter().addRoom(summary);
        ((SelectorContainerView) _$_findCachedViewById(R.id.candidateContainer)).scrollToLast(this.selectedRooms);
        ((SelectorContainerView) _$_findCachedViewById(R.id.candidateContainer)).updateConfirmCount(this.selectedRooms, this.selectedCount);
    }

    @Override
    public void onRoomDeselected(@NotNull RoomSummary summary) {
        getMSelectedAdapter().removeRoom(summary);
        ((SelectorContainerView) _$_findCachedViewById(R.id.candidateContainer)).updateConfirmCount(this.selectedRooms, this.selectedCount);
    }

    @Override
    public void onChatSelected(@NotNull String filterType, @NotNull String matchedString) {
        // A chat suggestion reruns the search with fullSearch set, while typed text always
        // searches with it cleared.
        searchRooms(matchedString, true);
    }

    private final void setupRoomsList() {
        // Both lookups go through the view cache, so the second call returns the same
        // RecyclerView.
        getMRoomsListAdapter().setChatListener(this);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.roomsList);
        recyclerView.setLayoutManager(new LinearLayoutManager((Context) this));
        recyclerView = (RecyclerView) _$_findCachedViewById(R.id.roomsList);
        recyclerView.setAdapter(getMRoomsListAdapter());
    }

    private final void setupCandidates() {
        ((SelectorContainerView) _$_findCachedViewById(R.id.candidateContainer)).setAdapter(getMSelectedAdapter());
        ((SelectorContainerView) _$_findCachedViewById(R.id.candidateContainer)).setButtonListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ArrayList<String> list = new ArrayList<>();
                // Maps each selected summary to its room ID, keeping selection order; the size
                // argument only presizes the list.
                Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectedRooms, 10));
                for (RoomSummary summary : selectedRooms) {
                    collection.add(summary.getRoomId());
                }
                CollectionsKt.toCollection((Iterable) collection, (Collection) list);
                // Attaches the IDs to the forward payload passed in by Companion.start and hands
                // it to ForwardConfirmFragment.
                BaseForwardModel payload = (BaseForwardModel) getIntent().getParcelableExtra("FORWARD_KEY_BASE_MODEL");
                payload.setRooms(list);
                ForwardConfirmFragment.Companion dialog = ForwardConfirmFragment.Companion;
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                dialog.show(1, supportFragmentManager, payload, null);
            }
        });
    }

    private final void setupFinishButton() {
        ((TextView) _$_findCachedViewById(R.id.finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ArrayList<String> list = new ArrayList<>();
                Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectedRooms, 10));
                for (RoomSummary summary : selectedRooms) {
                    collection.add(summary.getRoomId());
                }
                CollectionsKt.toCollection((Iterable) collection, (Collection) list);
                // Unlike the confirm button, this path forwards nothing itself; it only returns
                // the selected IDs to the caller and closes.
                Intent intent = new Intent().putStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME", list);
                // The caller reads the IDs under
                // FORWARD_MULTI_SEARCH_RESULT_USERNAME.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private final void setupSearch() {
        // Text is passed on only after typing pauses for 400 ms, timed on the main thread;
        // switchMap lets each new query replace the previous one.
        Observable textChanges = RxTextView.textChanges((ClearableEditText) _$_findCachedViewById(R.id.et_search)).debounce(400L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).switchMap(TextToObservable.instance);
        // The subscription ends when the activity reaches DESTROY, so typing cannot start a search
        // after teardown.
        RxlifecycleKt.bindUntilEvent(textChanges, (LifecycleProvider) this, ActivityEvent.DESTROY).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence sequence) {
                searchRooms(sequence.toString(), false);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.finocontacts_activity_forward_multiple_search);
        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        // A missing session stops creation with an exception before any view is set up.
        if (session == null) {
            throw new NullPointerException();
        }
        this.selectedCount = RoomSummaryUtils.getRoomSections(session).getAllSummaries().size();
        // Tapping a selected avatar hands that room to the result list adapter's removeRoom.
        getMSelectedAdapter().setClickListener(new SelectedAvatarAdapter.SelectedAvatarClickListener() {
            @Override
            public void onRoomClick(@NotNull RoomSummary roomSummary, int position) {
                getMRoomsListAdapter().removeRoom(roomSummary);
            }
        });
        Intent intent = getIntent();
        // Room IDs come from Companion.start; IDs with no summary in the store are dropped. For
        // example, three IDs of which one is unknown preload two avatars.
        ArrayList<String> source = intent.getStringArrayListExtra("FORWARD_MULTI_SEARCH_SOURCE_SELECTED");
        List<RoomSummary> summaries = new ArrayList<>();
        for (String roomId : source) {
            RoomSummary summary = this.store.getSummary(roomId);
            if (summary != null) {
                summaries.add(summary);
            }
        }
        // Preselected rooms go straight to the avatar adapter rather than through onRoomSelected,
        // and the confirm count is refreshed once after the loop.
        for (RoomSummary summary : summaries) {
            getMSelectedAdapter().addRoom(summary);
            ((SelectorContainerView) _$_findCachedViewById(R.id.candidateContainer)).scrollToLast(this.selectedRooms);
        }
        ((SelectorContainerView) _$_findCachedViewById(R.id.candidateContainer)).updateConfirmCount(this.selectedRooms, this.selectedCount);
        // Click handlers, the result list and the search are wired only after the preselected
        // rooms are in place.
        setupFinishButton();
        setupRoomsList();
        setupCandidates();
        setupSearch();
    }

    private final void showNoResultTips(@NotNull CharSequence charSequence) {
        // Queries longer than 10 characters are cut to their first 10 plus the ellipsis string; a
        // 14-character query, for example, keeps only its first 10 characters.
        if (charSequence.length() > 10) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(charSequence.subSequence(0, 10).toString());
            stringBuilder.append(getString(R.string.ellipses));
            charSequence = stringBuilder.toString();
        }
        CharSequence string = getString(R.string.find_no_relative_results, new Object[]{charSequence});
        SpannableStringBuilder spannableString = new SpannableStringBuilder(string);
        // Highlights the quoted search text inside the tip
        spannableString.setSpan(getColorSpan(), 5, charSequence.length() + 7, 33);
        TextView mEmptyTipsView = getMEmptyTipsView();
        mEmptyTipsView.setText(spannableString);
        getMStatusManager().showEmptyLayout();
    }

    private final void searchRooms(@Nullable final String query, boolean fullSearch) {
        // A null or whitespace-only query clears the results and shows the list layout without
        // calling the repository.
        if (query == null || StringsKt.isBlank(query)) {
            getMStatusManager().showSuccessLayout();
            getMRoomsListAdapter().setResults(CollectionsKt.emptyList());
            return;
        }
        LoadingView loadingView = (LoadingView) _$_findCachedViewById(R.id.loadingView);
        ViewExtensionsKt.setVisible(loadingView, true);
        // Both streams are built before anything subscribes; concat runs the contact search to
        // completion before the chat search, so contacts come first in the results.
        Observable<List<SearchResult>> contactsObservable = SearchRepository.Companion.searchContacts(query, fullSearch, true);
        Observable<List<SearchResult>> chatObservable = SearchRepository.Companion.getRoomContacts(query, true);
        // A new list is created for each call, filled by ResultCollector and read only in the
        // completion action.
        final ArrayList results = new ArrayList<>();
        Observable combined = Observable.concat(contactsObservable, chatObservable);
        // Disposing the previous search keeps its late results from reaching the adapter after a
        // newer query has started.
        if (this.searchDisposable != null) {
            this.searchDisposable.dispose();
        }
        // Work runs on the io scheduler and results arrive on the main thread; errors go to
        // ErrorLogger, and the completion action runs only if both streams complete.
        this.searchDisposable = RxlifecycleKt.bindToLifecycle(combined, (LifecycleProvider) this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultCollector(results), ErrorLogger.instance, new Action() {
            @Override
            public final void run() {
                LoadingView view = (LoadingView) _$_findCachedViewById(R.id.loadingView);
                ViewExtensionsKt.setVisible(view, false);
                // When neither source matched, the empty tip is built from the query as it was
                // passed in.
                if (results.isEmpty()) {
                    showNoResultTips(query);
                } else {
                    getMStatusManager().showSuccessLayout();
                    getMRoomsListAdapter().setResults(results);
                }
            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        // Emptying the map makes every later lookup call findViewById again.
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        // The map is created on first use. A view that findViewById cannot find is stored as null
        // and looked up again on the next call, because get also returns null for it.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public static void start(@Nullable Activity activity, int requestCode, @NotNull BaseForwardModel payload,
                @Nullable ArrayList<RoomSummary> selected) {
            // A null activity makes the call a no-op.
            if (activity == null) {
                return;
            }
            ArrayList<String> roomIds = new ArrayList<>();
            // A null selection sends an empty ID list; summaries with a null room ID are skipped.
            if (selected != null) {
                Collection collection = new ArrayList<>();
                for (RoomSummary summary : selected) {
                    String roomId = summary.getRoomId();
                    if (roomId != null) {
                        collection.add(roomId);
                    }
                }
                CollectionsKt.toCollection((Iterable) collection, (Collection) roomIds);
            }
            // onCreate and the confirm button read both extras back, and the caller receives the
            // finish button's result under requestCode.
            activity.startActivityForResult(new Intent((Context) activity, ForwardMultipleSearchActivity.class)
                    .putStringArrayListExtra("FORWARD_MULTI_SEARCH_SOURCE_SELECTED", roomIds)
                    .putExtra("FORWARD_KEY_BASE_MODEL", (Parcelable) payload), requestCode);
        }
    }
}
