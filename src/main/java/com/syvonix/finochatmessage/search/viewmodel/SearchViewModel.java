/*
 * Drives an in-room message search screen. init takes a colour span, a room id and a room-search
 * flag, builds the UI controller, creates the filter builder and publishes filters built from the
 * room's state. search stores the keyword, marks loading and, for the none, url and file
 * categories, asks the current session for an advanced media search in the room. The callback
 * feeds showSearchResults, which rewrites the controller's result list, empty hint, paging token
 * and page state. The controller's observable values are the state the view reads, so init must
 * run before search, refresh or getController.
 */
package com.syvonix.finochatmessage.search.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.search.model.SearchPageUiController;
import com.syvonix.finochatmessage.search.filter.SearchFilterBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse;

@SuppressLint("CheckResult")
public final class SearchViewModel extends AndroidViewModel {

    private static final String TAG = "SearchViewModel";

    /**
     * Category keys. none, url and file are the ones search sends to the server, while media and
     * members are used here only for naming in empty hints.
     */
    private static final String CATEGORY_NONE = "none";
    private static final String CATEGORY_MEMBERS = "members";
    private static final String CATEGORY_URL = "url";
    private static final String CATEGORY_FILE = "file";
    private static final String CATEGORY_MEDIA = "media";

    /**
     * Page-state values compared against and written to the controller's page state.
     */
    private static final String PAGE_STATE_ON_SEARCHING_ALL = "onSearchAll";
    private static final String PAGE_STATE_ON_ENTER = "onEnter";

    /**
     * Application context taken in the constructor and used for string resources and the filter
     * builder.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context appContext;
    private SearchFilterBuilder service;
    private String keyword;
    private ArrayList<Event> searchResults;
    /**
     * Category key sent with each search. It starts as none and changes only through
     * setFilterType, so refresh keeps whatever was last set.
     */
    @NotNull
    private String filterType;
    @NotNull
    public SearchPageUiController controller;
    @NotNull
    public String mRoomId;
    /**
     * Span applied to the keyword inside the empty-result hint; set by init.
     */
    private ForegroundColorSpan colorSpan;
    /**
     * Passed to the filter builder to choose which filters to offer.
     */
    private boolean isRoomSearch;

    public SearchViewModel(@NotNull Application context) {
        super(context);
        this.appContext = context.getApplicationContext();
        filterType = CATEGORY_NONE;
        searchResults = new ArrayList<>();
    }

    /**
     * Takes effect at the next search or refresh; no request is started here.
     */
    public final void setFilterType(@NotNull String type) {
        this.filterType = type;
    }

    /**
     * Returns false and leaves all these fields unset when the intent or its extras are null; the
     * extras' content is never read. The controller must exist before loadFilters writes into it,
     * and the service before loadFilters calls createFilters.
     */
    public final boolean init(@Nullable Intent intent,
                 @NotNull ForegroundColorSpan colorSpan,
                 @NotNull String roomID,
                 boolean isRoomSearch) {
        if (intent == null) {
            return false;
        }
        if (intent.getExtras() == null) {
            return false;
        }
        this.colorSpan = colorSpan;
        this.mRoomId = roomID;
        this.isRoomSearch = isRoomSearch;
        initController();
        initService();
        loadFilters();

        return true;
    }

    @NotNull
    public final SearchPageUiController getController() {
        return controller;
    }

    private void initService() {
        service = new SearchFilterBuilder(appContext);
    }

    /**
     * Creates a fresh controller whose initial values are the search hint and the all-filter
     * label.
     */
    private void initController() {
        SearchPageUiController controller = new SearchPageUiController();
        controller.getSearchHint().setValue(appContext.getString(R.string.search));
        controller.getFilterText().setValue(appContext.getString(R.string.all));
        this.controller = controller;
    }

    /**
     * The keyword is stored before the request so the callback and refresh read the latest one.
     * Categories other than none, url and file make no request here.
     */
    public final void search(@Nullable String keyword) {
        this.keyword = keyword;
        controller.getIsLoading().setValue(true);
        switch (this.filterType) {
            case CATEGORY_NONE:
            case CATEGORY_URL:
            case CATEGORY_FILE:
                searchFiles(keyword);
                break;
            default:
                break;
        }
    }

    private void searchFiles(String keyword) {
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        assert session != null;
        // The none category is sent as an empty type string and the others as their key, e.g. file
        // sends "file".
        session.advanceSearchMedias(keyword, mRoomId, CATEGORY_NONE.equals(filterType) ? "" : filterType, null, new ApiCallback<AdvanceSearchResponse>() {

            @Override
            public void onSuccess(@NotNull AdvanceSearchResponse info) {
                controller.getIsLoading().setValue(false);
                // Reads the field at callback time, so a keyword set by a later search call is
                // shown with this response; null becomes empty.
                String currentKeyword = SearchViewModel.this.keyword;
                showSearchResults(filterType, currentKeyword == null ? "" : currentKeyword, info.searchCategories.roomEvents.results, info.searchCategories.roomEvents.nextBatch);
            }

            @Override
            public void onNetworkError(@Nullable Exception e) {
                // Failures only clear the loading flag and log, so the previous results and empty
                // state stay as they were.
                controller.getIsLoading().setValue(false);
                AppLogger.logError(TAG, "loadFiles: " + (e != null ? e.getLocalizedMessage() : null));
            }

            @Override
            public void onMatrixError(@Nullable MatrixError e) {
                controller.getIsLoading().setValue(false);
                AppLogger.logError(TAG, "loadFiles: " + e);
            }

            @Override
            public void onUnexpectedError(@Nullable Exception e) {
                controller.getIsLoading().setValue(false);
                AppLogger.logError(TAG, "loadFiles: " + (e != null ? e.getLocalizedMessage() : null));
            }
        });
    }

    private void showSearchResults(String type, String keyword, List<? extends Event> results, String nextBatch) {
        controller.getIsLoading().setValue(false);
        // Clears the existing list in place and sets the same instance back, so observers see it
        // emptied before the new data arrives.
        ArrayList resultList = controller.getResultList().getValue();
        if (resultList != null) {
            resultList.clear();
        }
        controller.getResultList().setValue(controller.getResultList().getValue());
        if (results == null || results.isEmpty()) {
            // With no keyword, the hint is a literal prefix joined with the category name, with no
            // highlighting.
            if (keyword == null || keyword.length() == 0) {
                controller.getEmptyHint().setValue("没有找到相关" + getCategoryName(type));
            } else {
                // Keywords over ten characters are cut to ten plus the ellipsis string, so 12
                // characters become the first 10 followed by the ellipsis.
                if (keyword.length() > 10) {
                    keyword = keyword.substring(0, 10) + appContext.getString(R.string.ellipses);
                }
                String s = appContext.getString(R.string.find_no_relative_results_type, keyword, getCategoryName(type));
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(s);
                // Colours from index 5 over the keyword length plus two characters, so a
                // 6-character keyword spans indices 5 to 13. The offsets depend on the resource's
                // layout and on the possibly truncated keyword.
                spannableStringBuilder.setSpan(colorSpan, 5, 5 + keyword.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                controller.getEmptyHint().setValue(spannableStringBuilder);
            }
            controller.getIsEmpty().setValue(true);
        } else {
            // A copy of the results becomes the list, and the next-batch token goes to onLoadMore,
            // with null turned into an empty string.
            controller.getResultList().setValue(new ArrayList<>(results));
            controller.getOnLoadMore().setValue(nextBatch == null ? "" : nextBatch);
            controller.getKeyword().setValue(keyword);
            controller.getIsEmpty().setValue(false);
        }
        // Only a successful delivery while the page is in the entering state moves it to
        // searching-all and shows the filter entry; later deliveries leave the page state alone.
        if (isOnEnter()) {
            controller.getPageState().setValue(PAGE_STATE_ON_SEARCHING_ALL);
            controller.getFilterEnterVisible().setValue(true);
        }
    }

    private boolean isOnEnter() {
        return PAGE_STATE_ON_ENTER.equals(controller.getPageState().getValue());
    }

    /**
     * Maps a category key to a display name. Null, none and unknown keys all fall back to the same
     * literal.
     */
    private String getCategoryName(@Nullable String type) {
        if (type == null) {
            return "内容";
        }
        switch (type) {
            case SearchViewModel.CATEGORY_MEDIA:
                return appContext.getString(R.string.picture_and_video);
            case SearchViewModel.CATEGORY_URL:
                return appContext.getString(R.string.link);
            case SearchViewModel.CATEGORY_FILE:
                return appContext.getString(R.string.file);
            case SearchViewModel.CATEGORY_MEMBERS:
                return appContext.getString(R.string.membersMessagesSearching);
            default:
                return "内容";
        }
    }

    @NotNull
    public final String getFilterType() {
        return filterType;
    }

    /**
     * Reads the room from the current session's store by mRoomId and publishes filters built from
     * its state. It runs only from init.
     */
    private void loadFilters() {
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        assert session != null;
        Room room = session.getDataHandler().getStore().getRoom(mRoomId);
        RoomState state = room.getState();
        controller.getSearchFilters().setValue(service.createFilters(isRoomSearch, state));
    }

    @NotNull
    public final String getRoomId() {
        return mRoomId;
    }

    /**
     * Repeats search with the stored keyword under whatever filterType is set at that moment.
     */
    public final void refresh() {
        // Runs the current keyword again under the current (back to none) category.
        search(keyword);
    }
}
