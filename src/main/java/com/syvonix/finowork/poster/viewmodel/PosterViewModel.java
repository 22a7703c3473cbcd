/*
 * Loads poster data through the adviser-zone API and exposes each result as LiveData. Every load
 * method builds a fresh API client and wraps the request with asyncIO and singleOnCommonError, and
 * all but loadTemplateTypes also wrap it with singleWithLoading. Successes are posted to the
 * matching LiveData, and the CommonRsp handed to the error callback goes to the private response
 * field. Failures are only logged, by one handler singleton per request. The $default helpers fill
 * default arguments from a bit mask before delegating, and page is state read only by
 * loadTemplates.
 */
package com.syvonix.finowork.poster.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finowork.api.AdviserZoneApiFactory;
import com.syvonix.finowork.model.Activities;
import com.syvonix.finowork.model.Products;
import com.syvonix.finowork.model.TemplateType;
import com.syvonix.finowork.model.Templates;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PosterViewModel extends ViewModel {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    @NotNull
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Shared by all four loads, so each CommonRsp handed to an error callback replaces the
     * previous one, whichever request produced it.
     */
    private final MutableLiveData<CommonRsp> response = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Templates> templates = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Products> products = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Activities> activities = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<List<TemplateType>> templateTypes = new MutableLiveData<>();
    /**
     * Page index sent with getPosterTemplates; it starts at 0 and changes only through setPage, so
     * callers paging templates must set it before calling loadTemplates.
     */
    private int page;

    /**
     * Each set bit in mask replaces one argument with its default: bit 1 gives status 0, bit 2
     * gives pageSize 100, bit 4 gives pageNumber 0. Example: mask 5 with pageSize 30 loads status
     * 0, 30 per page, page 0.
     */
    public static void loadActivities$default(PosterViewModel model, int status, int pageSize, int pageNumber, int mask, Object handler) {
        if ((mask & 1) != 0) {
            status = 0;
        }

        if ((mask & 2) != 0) {
            pageSize = 100;
        }

        if ((mask & 4) != 0) {
            pageNumber = 0;
        }

        model.loadActivities(status, pageSize, pageNumber);
    }

    /**
     * Bit 1 resets categoryId to 0 and bit 2 sets size to 100; mask 2 with categoryId 7 requests
     * category 7 with size 100.
     */
    public static void loadTemplates$default(PosterViewModel model, int categoryId, int size, int mask, Object handler) {
        if ((mask & 1) != 0) {
            categoryId = 0;
        }

        if ((mask & 2) != 0) {
            size = 100;
        }

        model.loadTemplates(categoryId, size);
    }

    /**
     * Same mask scheme as the other helpers, but the pageSize default is 20 rather than 100: mask
     * 3 requests category 0 with 20 items.
     */
    public static void loadProducts$default(PosterViewModel model, int categoryId, int pageSize, int mask, Object handler) {
        if ((mask & 1) != 0) {
            categoryId = 0;
        }

        if ((mask & 2) != 0) {
            pageSize = 20;
        }

        model.loadProducts(categoryId, pageSize);
    }

    @NotNull
    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    /**
     * Requests templates for the current page, category and size, and the result lands in
     * templates; because the loading filter tests categoryId == 0, a call with categoryId 3 leaves
     * loading unchanged.
     */
    public final void loadTemplates(final int categoryId, final int size) {
        RxExtensionsKt.singleWithLoading(RxExtensionsKt.singleOnCommonError(RxExtensionsKt.asyncIO(AdviserZoneApiFactory.createAdviserZoneApi()
         .getPosterTemplates(this.page, categoryId, size)), (Function1)(new Function1() {
            @Override
            public Object invoke(Object value) {
               this.postResponse((CommonRsp)value);
               return Unit.INSTANCE;
            }

            public final void postResponse(@NotNull CommonRsp it) {
               // postValue queues the update to the main thread, so this callback need not run
               // there.
               PosterViewModel.this.response.postValue(it);
            }
        })), (Function1)(new Function1() {
            @Override
            public Object invoke(Object value) {
               this.postLoading((Boolean)value);
               return Unit.INSTANCE;
            }

            // Only the first request reports its loading state
            public final void postLoading(boolean it) {
               if (categoryId == 0) {
                  PosterViewModel.this.getLoading().postValue(it);
               }

            }
         })).subscribe((Consumer)(new Consumer() {
            // On success the whole Templates object replaces the previous value; nothing is merged
            // with earlier pages.
            public final void onTemplates(Templates it) {
                PosterViewModel.this.getTemplates().postValue(it);
            }

            @Override
            public void accept(Object value) {
                this.onTemplates((Templates)value);
            }
        }), (Consumer)TemplatesErrorHandler.INSTANCE);
    }

    /**
     * Activities follow the same pipeline as templates but use status as the loading switch:
     * status 0 toggles loading, while any other status, say 2, loads silently.
     */
    public final void loadActivities(final int status, final int page_size, final int page_number) {
        RxExtensionsKt.singleWithLoading(RxExtensionsKt.singleOnCommonError(RxExtensionsKt.asyncIO(AdviserZoneApiFactory.createAdviserZoneApi()
         .getActivities(status, page_size, page_number)), (Function1)(new Function1() {
            @Override
            public Object invoke(Object value) {
               this.postResponse((CommonRsp)value);
               return Unit.INSTANCE;
            }

            public final void postResponse(@NotNull CommonRsp it) {
               PosterViewModel.this.response.postValue(it);
            }
        })), (Function1)(new Function1() {
            @Override
            public Object invoke(Object value) {
               this.postLoading((Boolean)value);
               return Unit.INSTANCE;
            }

            public final void postLoading(boolean it) {
               if (status == 0) {
                  PosterViewModel.this.getLoading().postValue(it);
               }

            }
         })).subscribe((Consumer)(new Consumer() {
            public final void onActivities(Activities it) {
                PosterViewModel.this.getActivities().postValue(it);
            }

            @Override
            public void accept(Object value) {
                this.onActivities((Activities)value);
            }
        }), (Consumer)ActivitiesErrorHandler.INSTANCE);
    }

    @NotNull
    public final MutableLiveData<Templates> getTemplates() {
        return this.templates;
    }

    /**
     * Products reuse the pipeline with no page argument, only categoryId and page_size, and
     * categoryId 0 is again the only value that drives loading.
     */
    public final void loadProducts(final int categoryId, final int page_size) {
        RxExtensionsKt.singleWithLoading(RxExtensionsKt.singleOnCommonError(RxExtensionsKt.asyncIO(AdviserZoneApiFactory.createAdviserZoneApi()
         .getProducts(categoryId, page_size)), (Function1)(new Function1() {
            @Override
            public Object invoke(Object value) {
               this.postResponse((CommonRsp)value);
               return Unit.INSTANCE;
            }

            public final void postResponse(@NotNull CommonRsp it) {
               PosterViewModel.this.response.postValue(it);
            }
        })), (Function1)(new Function1() {
            @Override
            public Object invoke(Object value) {
               this.postLoading((Boolean)value);
               return Unit.INSTANCE;
            }

            public final void postLoading(boolean it) {
               if (categoryId == 0) {
                  PosterViewModel.this.getLoading().postValue(it);
               }

            }
         })).subscribe((Consumer)(new Consumer() {
            public final void onProducts(Products it) {
                PosterViewModel.this.getProducts().postValue(it);
            }

            @Override
            public void accept(Object value) {
                this.onProducts((Products)value);
            }
        }), (Consumer)ProductsErrorHandler.INSTANCE);
    }

    @NotNull
    public final MutableLiveData<Products> getProducts() {
        return this.products;
    }

    @NotNull
    public final MutableLiveData<Activities> getActivities() {
        return this.activities;
    }

    @NotNull
    public final MutableLiveData<List<TemplateType>> getTemplateTypes() {
        return this.templateTypes;
    }

    /**
     * Loads the template type list without singleWithLoading, so this request never touches
     * loading; a CommonRsp from the error callback still goes to response.
     */
    public final void loadTemplateTypes() {
        RxExtensionsKt.singleOnCommonError(RxExtensionsKt.asyncIO(AdviserZoneApiFactory.createAdviserZoneApi().getPosterTypes()), (Function1)(new Function1() {
            @Override
            public Object invoke(Object value) {
               this.postResponse((CommonRsp)value);
               return Unit.INSTANCE;
            }

            public final void postResponse(@NotNull CommonRsp it) {
               PosterViewModel.this.response.postValue(it);
            }
        })).subscribe((Consumer)(new Consumer() {
            public final void onTemplateTypes(List it) {
                PosterViewModel.this.getTemplateTypes().postValue(it);
            }

            @Override
            public void accept(Object value) {
                this.onTemplateTypes((List)value);
            }
        }), (Consumer)TemplateTypesErrorHandler.INSTANCE);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
