package com.syvonix.lib.applet.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Callback the host's AIDL service sends to an applet page about its process. The host service
 * and the pages run in one process here, so the Stub hands the local object across as it is.
 */
public interface FinAppCallback extends IInterface {

    String DESCRIPTOR = "com.syvonix.lib.applet.ipc.FinAppCallback";

    void onServiceReady();

    void onResult(AppProcess appProcess);

    void onMessage(AppProcess appProcess, String message);

    void onEvent(AppProcess appProcess, String appInfo, boolean flag);

    abstract class Stub extends Binder implements FinAppCallback {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static FinAppCallback asInterface(IBinder obj) {
            return obj == null ? null : (FinAppCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
