package com.syvonix.finowork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finocustomerserviceapi.CompensateStateReq;
import com.syvonix.finocustomerserviceapi.ConsultService;
import com.syvonix.finocustomerserviceapi.DispatchStateResp;
import com.syvonix.finocustomerserviceapi.Staff;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import io.reactivex.Completable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The tests' ConsultService: the customer-service module that provides it in the app is not in the
 * tree. Only the staff lookup the poster editor uses is served, from the backend's staff record
 * (GET swan/manager/staff/{id}); the consult flows are not part of it.
 */
@Route(path = "/test/consultService")
public class BackendStaffConsultService implements ConsultService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void subscribeStaffInfo(String staffId, Function1<? super Staff, Unit> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        FinoChatOption options = FinoChatClient.getInstance().getOptions();
        new Thread(() -> {
            Staff staff = null;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(options.getApiURL() + options.getApiPrefix()
                        + "swan/manager/staff/" + URLEncoder.encode(staffId, "utf-8")).openConnection();
                try (InputStream in = c.getInputStream()) {
                    staff = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Staff.class);
                } finally {
                    c.disconnect();
                }
            } catch (Exception e) {
                // No staff record: the callback gets null.
            }
            Staff found = staff;
            main.post(() -> callback.invoke(found));
        }).start();
    }

    @Override
    public View createConsultView(Context context, Function1<? super String, Unit> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public View createConsultViewWithCount(Context context, Function1<? super String, Unit> callback, Function1<? super Integer, Unit> callback1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Completable fetchConsultStatus(String from, String roomId, String fcid, String accessToken) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void checkConsultState(Context context, String roomId, Function1<? super Boolean, Unit> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startConsultFlow(Context context, String roomId, Boolean autoEnter, Function0<Unit> complete, Function2<? super View, ? super String, Unit> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void evaluateOrder(Context context, String fcid, String orderId, String roomId, String count, int score, String tags, Function1<? super Boolean, Unit> complete) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendOrderRequest(Context context, String fcid, String accessToken, String count, String roomId, String question, Function1<? super Boolean, Unit> complete) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispatchConsultOrder(Context context, String fcid, String questionType, String roomId, String accessToken, List<String> orderIds, boolean isUrgent, boolean autoAccept, String retailName, String retailId, Function1<? super String, Unit> complete) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void openSmartService(Context context, String accountId, boolean showCustomerEntry) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void enterConsultRoom(Context context, String roomId, boolean autoEnter, boolean autoAccept) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFragmentManager(Fragment fragmentManager) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void observeStates(Function1<? super String, Unit> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateCompensateState(String roomId, CompensateStateReq req, Function1<? super Boolean, Unit> complete) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void observeDispatchState(String roomId, Function1<? super DispatchStateResp, Unit> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void checkOrderStatus(String accessToken, String fcid, Function1<? super Boolean, Unit> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public View getConsultEntryView(Context context) {
        throw new UnsupportedOperationException();
    }
}
