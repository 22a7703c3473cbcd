/*
 * Loads notices page by page for the chosen filter and shows the results through LiveData.
 * filterType holds an index into NoticeType.values(); loadNotices turns it into a type name and
 * requests the given page. While the request runs it reports progress through loading. Page 1
 * replaces notices and sets hasData to true. Later pages are appended, and hasData then tells
 * whether that page returned anything. Failures go to error and are logged. page changes only
 * after a successful response.
 */
package com.syvonix.finowork.notice;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finowork.api.NoticeApi;
import com.syvonix.finowork.api.NoticeApiFactory;
import com.syvonix.finowork.model.Notice;
import com.syvonix.finowork.model.NoticeType;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import io.reactivex.functions.Consumer;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NoticeViewModel extends ViewModel {

    /**
     * Has no members; only the instance exists.
     */
    public static final Companion Companion = new Companion(null);

    @NotNull
    private final MutableLiveData<Integer> filterType = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<List<Notice>> notices = new MutableLiveData();
    /**
     * Last page that loaded successfully. It is set from the callback, not when a request starts.
     */
    private int page = 1;

    @NotNull
    private final MutableLiveData<Boolean> hasData = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();

    public NoticeViewModel() {
        // Starts at 0 so that loadNotices works before the user has picked a filter.
        this.filterType.setValue(Integer.valueOf(0));
    }

    @NotNull
    public final MutableLiveData<Integer> getFilterType() {
        return this.filterType;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    @NotNull
    public final MutableLiveData<List<Notice>> getNotices() {
        return this.notices;
    }

    // Default-argument bridge: page defaults to 1 when bit 0 of the mask is set
    public static void loadNotices$default(NoticeViewModel model, int page, int mask, Object marker) {
        if ((mask & 1) != 0) {
            page = 1;
        }

        model.loadNotices(page);
    }

    public final void loadNotices(final int page) {
        NoticeApi api = NoticeApiFactory.createNoticeApi();
        NoticeType[] types = NoticeType.values();
        // A null value throws an NPE, and an index outside NoticeType.values() throws
        // ArrayIndexOutOfBoundsException.
        Object filter = this.filterType.getValue();
        if (filter == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(filter, "filterType.value!!");

        // Bridges singleWithLoading's boolean callback to the loading LiveData.
        final class LoadingSetter extends Lambda implements Function1 {
            LoadingSetter() {
                super(1);
            }

            public final void setLoading(boolean isLoading) {
                NoticeViewModel.this.getLoading().setValue(Boolean.valueOf(isLoading));
            }

            @Override
            public Object invoke(Object value) {
                this.setLoading((Boolean) value);
                return Unit.INSTANCE;
            }
        }

        // Mask 9 (bits 0 and 3) lets the null argument and the 0 argument take getNoticeList's
        // declared defaults. The type name and page are passed explicitly.
        RxExtensionsKt.singleWithLoading(
                RxExtensionsKt.asyncIO(
                        NoticeApi.Companion.getNoticeList(
                                api, null, types[((Number) filter).intValue()].name(), page, 0, 9, null)),
                (Function1) new LoadingSetter()).subscribe((Consumer) new Consumer() {
            public final void handleNotices(List<Notice> list) {
                Object value = list;
                // The page is recorded only on success, so a failed request leaves getPage at the
                // last good page.
                NoticeViewModel.this.setPage(page);
                MutableLiveData target;
                if (page == 1) {
                    NoticeViewModel.this.getHasData().setValue(Boolean.valueOf(true));
                    target = NoticeViewModel.this.getNotices();
                } else {
                    MutableLiveData<List<Notice>> noticesData = NoticeViewModel.this.getNotices();
                    // Copies the current list, or uses an empty list when none is loaded yet, so
                    // the append never changes the list that observers already hold.
                    List current = (List) NoticeViewModel.this.getNotices().getValue();
                    current = current != null ? (List) CollectionsKt.toMutableList((Collection) current) : null;
                    if (current == null) {
                        current = CollectionsKt.emptyList();
                    }

                    Intrinsics.checkExpressionValueIsNotNull(list, "it");
                    // plus makes a new list, and setValue then notifies observers with it.
                    // Example: 20 notices already loaded plus a page of 10 gives 30.
                    noticesData.setValue(CollectionsKt.plus((Collection) current, (Iterable) list));
                    target = NoticeViewModel.this.getHasData();
                    // An empty later page sets hasData to false, while notices is still set again
                    // with the same items.
                    value = !((Collection) list).isEmpty();
                }

                target.setValue(value);
            }

            @Override
            public void accept(Object o) {
                handleNotices((List) o);
            }
        }, (Consumer) new Consumer() {
            public final void handleError(Throwable throwable) {
                // The error is posted for the UI before it is logged; page and notices are left
                // unchanged.
                NoticeViewModel.this.getError().setValue(throwable);
                AppLogger.LogDelegate logger = AppLogger.logger;
                Intrinsics.checkExpressionValueIsNotNull(throwable, "it");
                logger.logErrorWithThrowable("NoticeViewModel", "noticelist", throwable);
            }

            @Override
            public void accept(Object o) {
                handleError((Throwable) o);
            }
        });
    }

    public final int getPage() {
        return this.page;
    }

    @NotNull
    public final MutableLiveData<Boolean> getHasData() {
        return this.hasData;
    }

    @NotNull
    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    @NotNull
    public final MutableLiveData<Throwable> getError() {
        return this.error;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
