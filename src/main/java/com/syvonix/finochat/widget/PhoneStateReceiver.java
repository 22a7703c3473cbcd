/*
 * Turns phone-state broadcasts into a callback with the call state and, for ringing calls, the
 * incoming number. The state is read from TelephonyManager, which is fetched once and cached,
 * rather than from the broadcast's own extras.
 */
package com.syvonix.finochat.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public final class PhoneStateReceiver extends BroadcastReceiver {

    public static final Companion Companion = new Companion(null);

    private TelephonyManager telephonyManager;

    private final kotlin.jvm.functions.Function2<Integer, String, Unit> onPhoneStateChanged;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    public PhoneStateReceiver(@NotNull kotlin.jvm.functions.Function2<? super Integer, ? super String, Unit> onPhoneStateChanged) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(onPhoneStateChanged, "onPhoneStateChanged");
        this.onPhoneStateChanged = (kotlin.jvm.functions.Function2<Integer, String, Unit>) onPhoneStateChanged;
    }

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(intent, "intent");
        // Any other action returns before the callback runs.
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) intent.getAction(), (Object) "android.intent.action.PHONE_STATE")) {
            return;
        }
        if (this.telephonyManager == null) {
            // "phone" is the TELEPHONY_SERVICE name. A result that is not a TelephonyManager is
            // stored as null, so the lookup is tried again on the next broadcast.
            Object systemService = context.getSystemService("phone");
            if (!(systemService instanceof TelephonyManager)) {
                systemService = null;
            }
            this.telephonyManager = (TelephonyManager) systemService;
        }
        TelephonyManager manager = this.telephonyManager;
        // With no manager, the state is null and no callback fires.
        Integer num = manager != null ? Integer.valueOf(manager.getCallState()) : null;
        // 1, 0 and 2 are TelephonyManager's CALL_STATE_RINGING, CALL_STATE_IDLE and
        // CALL_STATE_OFFHOOK; any other value produces no callback.
        if (num != null && num.intValue() == 1) {
            // The incoming_number extra may be absent, in which case null is passed to the
            // callback.
            String number = intent.getStringExtra("incoming_number");
            Log.i("PhoneStateReceiver", "incoming phone call : " + number);
            this.onPhoneStateChanged.invoke(Integer.valueOf(1), number);
        } else if (num != null && num.intValue() == 0) {
            // Idle and off-hook states carry no number, so an empty string is passed.
            this.onPhoneStateChanged.invoke(Integer.valueOf(0), "");
        } else if (num != null && num.intValue() == 2) {
            this.onPhoneStateChanged.invoke(Integer.valueOf(2), "");
        }
    }
}
