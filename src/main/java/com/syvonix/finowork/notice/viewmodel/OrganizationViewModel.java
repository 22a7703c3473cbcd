/*
 * Holds the state of an organization picker as LiveData: the organizations fetched for an id, a
 * multi-selection set, a single selection, a loading flag and the last CommonRsp.
 * loadOrganizations requests getSubPermissions(id) from the notice API. It routes the loading
 * callback into loading, the CommonRsp callback into result, and the emitted list into
 * organizations. The selection fields are only held here; callers write them.
 */
package com.syvonix.finowork.notice.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finowork.api.NoticeApiFactory;
import com.syvonix.finowork.model.NoticeOrganization;

import io.reactivex.functions.Consumer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class OrganizationViewModel extends ViewModel {
    @NotNull
    private final MutableLiveData<List<NoticeOrganization>> organizations
            = new MutableLiveData<>();

    @NotNull
    public final MutableLiveData<List<NoticeOrganization>> getOrganizations() {
        return this.organizations;
    }

    public final void loadOrganizations(@NotNull String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        // Read the chain inside out: the getSubPermissions(id) Single goes to asyncIO, that result
        // to singleWithLoading with a loading callback, and that to singleOnCommonError with a
        // result callback; subscribe then starts the request.
        RxExtensionsKt.singleOnCommonError(
                RxExtensionsKt.singleWithLoading(
                        RxExtensionsKt.asyncIO(NoticeApiFactory.createNoticeApi().getSubPermissions(id)),
                new Function1() {
                    public final void setLoading(boolean loading) {
                        // setValue only works on the main thread, so this callback must run there.
                        OrganizationViewModel.this.getLoading().setValue(Boolean.valueOf(loading));
                    }

                    public Object invoke(Object value) {
                        this.setLoading(((Boolean)value).booleanValue());
                        return Unit.INSTANCE;
                    }
                }), (Function1)(new Function1() {
            public final void setResult(@NotNull CommonRsp it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                OrganizationViewModel.this.getResult().setValue(it);
            }

            public Object invoke(Object value) {
                this.setResult((CommonRsp)value);
                return Unit.INSTANCE;
            }
        })).subscribe((Consumer)(new Consumer() {
            public final void onOrganizationsLoaded(List organizations) {
                OrganizationViewModel.this.getOrganizations().setValue(organizations);
            }

            public void accept(Object value) {
                this.onOrganizationsLoaded((List)value);
            }
        }), (Consumer)ErrorConsumer.instance);
    }

    /**
     * Multi-selection, starting as an empty LinkedHashSet, so items keep insertion order and
     * duplicates are ignored; SetLiveDataKt.add and remove mutate it in place.
     */
    @NotNull
    private final MutableLiveData<Set<NoticeOrganization>> selectedOrganizations;

    @NotNull
    public final MutableLiveData<Set<NoticeOrganization>> getSelectedOrganizations() {
        return this.selectedOrganizations;
    }

    @NotNull
    private final MutableLiveData<NoticeOrganization> selectedOrganization;

    @NotNull
    public final MutableLiveData<NoticeOrganization> getSelectedOrganization() {
        return this.selectedOrganization;
    }

    @NotNull
    private final MutableLiveData<Boolean> loading;

    @NotNull
    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    @NotNull
    private final MutableLiveData<CommonRsp> result;

    @NotNull
    public final MutableLiveData<CommonRsp> getResult() {
        return this.result;
    }

    {
        MutableLiveData selected = new MutableLiveData();
        // postValue delivers later on the main thread, so getValue can still return null right
        // after construction; SetLiveDataKt then skips the set change but still calls setValue.
        selected.postValue(new LinkedHashSet());
        this.selectedOrganizations = selected;
        this.selectedOrganization = new MutableLiveData();
        this.loading = new MutableLiveData();
        this.result = new MutableLiveData();
    }
}
