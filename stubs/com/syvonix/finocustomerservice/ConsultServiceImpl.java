// Stand-in for the customer-service module's ConsultService provider (the module is not in the tree): only the staff lookup and entering a room do work; consult flows are absent.
package com.syvonix.finocustomerservice;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finocustomerserviceapi.CompensateStateReq;
import com.syvonix.finocustomerserviceapi.ConsultService;
import com.syvonix.finocustomerserviceapi.DispatchStateResp;
import com.syvonix.finocustomerserviceapi.Staff;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import retrofit2.http.GET;
import retrofit2.http.Path;

@Route(path = "/finocustomerservice/consultService")
public class ConsultServiceImpl implements ConsultService {

    /** The backend's staff record. */
    interface StaffApi {
        @GET("swan/manager/staff/{staffId}")
        Single<Staff> staff(@Path("staffId") String staffId);
    }

    @Override
    public void init(Context context) {
    }

    /** Reports the staff record on the main thread, or null when the backend has none. */
    @Override
    public void subscribeStaffInfo(String staffId, Function1<? super Staff, Unit> callback) {
        ApiClient.getRetrofit().create(StaffApi.class).staff(staffId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::invoke, e -> callback.invoke(null));
    }

    @Override
    public void enterConsultRoom(Context context, String roomId, boolean autoEnter, boolean autoAccept) {
        if (!TextUtils.isEmpty(roomId)) {
            ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(context);
        }
    }

    @Override
    public View createConsultView(Context context, Function1<? super String, Unit> callback) {
        return new View(context);
    }

    @Override
    public View createConsultViewWithCount(Context context, Function1<? super String, Unit> callback, Function1<? super Integer, Unit> countCallback) {
        return new View(context);
    }

    @Override
    public View getConsultEntryView(Context context) {
        return new View(context);
    }

    @Override
    public Completable fetchConsultStatus(String from, String roomId, String fcid, String accessToken) {
        return Completable.complete();
    }

    @Override
    public void checkConsultState(Context context, String roomId, Function1<? super Boolean, Unit> callback) {
        callback.invoke(false);
    }

    @Override
    public void startConsultFlow(Context context, String roomId, Boolean autoEnter, Function0<Unit> complete, Function2<? super View, ? super String, Unit> callback) {
    }

    @Override
    public void evaluateOrder(Context context, String fcid, String orderId, String roomId, String count, int score, String tags, Function1<? super Boolean, Unit> complete) {
        complete.invoke(false);
    }

    @Override
    public void sendOrderRequest(Context context, String fcid, String accessToken, String count, String roomId, String question, Function1<? super Boolean, Unit> complete) {
        complete.invoke(false);
    }

    /** No order is placed: the caller gets no order id. */
    @Override
    public void dispatchConsultOrder(Context context, String fcid, String questionType, String roomId, String accessToken, List<String> orderIds, boolean isUrgent, boolean autoAccept, String retailName, String retailId, Function1<? super String, Unit> complete) {
        complete.invoke(null);
    }

    @Override
    public void openSmartService(Context context, String accountId, boolean showCustomerEntry) {
    }

    @Override
    public void setFragmentManager(Fragment fragmentManager) {
    }

    @Override
    public void observeStates(Function1<? super String, Unit> callback) {
    }

    @Override
    public void updateCompensateState(String roomId, CompensateStateReq req, Function1<? super Boolean, Unit> complete) {
        complete.invoke(false);
    }

    @Override
    public void observeDispatchState(String roomId, Function1<? super DispatchStateResp, Unit> callback) {
    }

    @Override
    public void checkOrderStatus(String accessToken, String fcid, Function1<? super Boolean, Unit> callback) {
        callback.invoke(false);
    }
}
