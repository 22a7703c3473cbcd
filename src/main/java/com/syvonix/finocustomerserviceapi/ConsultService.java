package com.syvonix.finocustomerserviceapi;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.android.arouter.facade.template.IProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contract for the customer consultation feature, exposed as a router provider so callers obtain
 * an implementation at run time. Most operations report back through Kotlin function callbacks
 * carrying Boolean, String, Integer, DispatchStateResp or Staff values instead of returning
 * results. The two view factories and the entry-view getter return Views directly.
 * CompensateStateReq, DispatchStateResp and Staff from this package are the data it exchanges. The
 * nested DefaultImpls fills in defaults for optional Kotlin arguments before forwarding to the
 * real method.
 */
public interface ConsultService extends IProvider {

    @NotNull
    View createConsultView(@NotNull Context context, @NotNull Function1<? super String, Unit> callback);

    /**
     * Works like createConsultView, but takes a second callback that receives Integer values
     * separately from the String callback.
     */
    @NotNull
    View createConsultViewWithCount(@NotNull Context context,@NotNull Function1<? super String, Unit> callback, @NotNull Function1<? super Integer, Unit> countCallback);

    /**
     * Unlike the other methods, this one returns the Completable type from the interface itself
     * rather than reporting through a callback.
     */
    @NotNull
    io.reactivex.Completable fetchConsultStatus(@Nullable String from,@NotNull String roomId,@NotNull String fcid,@NotNull String accessToken);

    void checkConsultState(@NotNull Context context,@NotNull String roomId,@NotNull Function1<? super Boolean, Unit> callback);

    /**
     * autoEnter is a nullable Boolean, so implementations must handle null as well as true and
     * false. The complete callback may also be null.
     */
    void startConsultFlow(@NotNull Context context,@NotNull String roomId,@Nullable Boolean autoEnter, @Nullable Function0<Unit> complete,@NotNull Function2<? super View, ? super String, Unit> callback);

    void evaluateOrder(@NotNull Context context,
                       @NotNull String fcid,
                       @NotNull String orderId,
                       @NotNull String roomId,
                       @NotNull String count,
                       int score,
                       @NotNull String tags,
                       @NotNull Function1<? super Boolean, Unit> complete);

    void sendOrderRequest(@NotNull Context context,
                          @Nullable String fcid,
                          @NotNull String accessToken,
                          @Nullable String count,
                          @Nullable String roomId,
                          @Nullable String question,
                          @NotNull Function1<? super Boolean, Unit> complete);

    void dispatchConsultOrder(@NotNull Context context,
                              @NotNull String fcid,
                              @Nullable String questionType,
                              @NotNull String roomId,
                              @NotNull String accessToken,
                              @Nullable List<String> orderIds,
                              boolean isUrgent,
                              boolean autoAccept,
                              @Nullable String retailName,
                              @Nullable String retailId,
                              @NotNull Function1<? super String, Unit> complete);

    void openSmartService(@NotNull Context context, @Nullable String accountId, boolean showCustomerEntry);

    void enterConsultRoom(@NotNull Context context, @Nullable String roomId, boolean autoEnter, boolean autoAccept);

    void setFragmentManager(@NotNull Fragment fragmentManager);

    void observeStates(@NotNull Function1<? super String, Unit> callback);

    /**
     * The request and the room id travel separately, so the roomId argument and req's own roomId
     * field are not forced to agree here.
     */
    void updateCompensateState(@NotNull String roomId,@NotNull CompensateStateReq req,@NotNull Function1<? super Boolean, Unit> complete);

    void observeDispatchState(@NotNull String roomId, @NotNull Function1<? super DispatchStateResp, Unit> callback);

    void checkOrderStatus(@NotNull String accessToken,@NotNull String fcid,@NotNull Function1<? super Boolean, Unit> callback);

    @Nullable
    View getConsultEntryView(@NotNull Context context);

    void subscribeStaffInfo(@NotNull String staffId, @NotNull Function1<? super Staff, Unit> callback);

    // Kotlin default-argument bridges: set bits in the mask mark omitted parameters
    static final class DefaultImpls {

        /**
         * Bit 4 marks the third argument, showCustomerEntry, which then becomes false. The
         * trailing Object is never read.
         */
        public static void openSmartService(ConsultService service, Context context,String fcid,boolean showCustomerEntry,int param,Object any){
            if ((param & 4) != 0) {
                showCustomerEntry = false;
            }
            service.openSmartService(context,fcid,showCustomerEntry);
        }

        /**
         * Bits count argument positions after the service: 1 context, 2 fcid, 4 orderId, 8 roomId,
         * 0x10 count, 0x20 score, 0x40 tags. Only an omitted tags is defaulted, to an empty
         * string, and every other argument is forwarded as given.
         */
        public static void evaluateOrder(ConsultService service, Context context,String fcid,String orderId,String roomId,String count,int score,String tags,Function1 complete,int param,Object any) {
            if ((param & 0x40) != 0) {
                tags = "";
            }
            service.evaluateOrder(context,fcid,orderId,roomId,count,score,tags,complete);
        }

        /**
         * Bit 2 replaces roomId with null and bit 8 replaces autoAccept with false. Example: mask
         * 10 (2 | 8) forwards a null roomId and a false autoAccept while keeping the caller's
         * autoEnter.
         */
        public static void enterConsultRoom(ConsultService service, Context context,String roomId,boolean autoEnter,boolean autoAccept,int param,Object any) {
            if ((param & 2) != 0) {
                roomId = null;
            }

            if ((param & 8) != 0) {
                autoAccept = false;
            }
            service.enterConsultRoom(context,roomId,autoEnter,autoAccept);
        }
    }

}
