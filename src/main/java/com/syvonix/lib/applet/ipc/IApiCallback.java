/*
 * Defines a Binder callback that reports the result, completion or cancellation of a call back
 * across processes. ApiCallbackStub is the receiving side: a subclass implements the three notify
 * methods, and onTransact dispatches each incoming transaction code to them. asInterface gives
 * callers either that local stub or an ApiCallbackProxy. The proxy marshals each notify call into
 * a Parcel and sends it through transact with the matching code, so stub and proxy must agree on
 * the codes and on the DESCRIPTOR token.
 */
package com.syvonix.lib.applet.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IApiCallback extends IInterface {

    public static final String DESCRIPTOR = "com.syvonix.lib.applet.ipc.IApiCallback";

    /**
     * 通知调用被取消
     */
    void notifyCancel() throws RemoteException;

    /**
     * 通知调用结束
     */
    void notifyComplete();

    /**
     * 通知调用结果
     */
    void notifyResult(String string);

    abstract class ApiCallbackStub extends Binder implements IApiCallback {

        public ApiCallbackStub() {
            // Registering the descriptor lets queryLocalInterface return this stub itself, which
            // asInterface relies on to skip marshalling within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IApiCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the Binder lives in this process, so its methods
            // are called directly. Otherwise every call goes through a proxy over the remote
            // Binder.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IApiCallback) {
                return (IApiCallback) iInterface;
            }
            return new ApiCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query with the interface name, without
                    // reading any data.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_notifyResult: {
                    // Rejects the call unless the sender first wrote the same interface token, as
                    // the proxy does with writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    String string = data.readString();
                    notifyResult(string);
                    // Writing no exception tells the proxy's readException that the call
                    // succeeded.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    notifyComplete();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    notifyCancel();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class ApiCallbackProxy implements IApiCallback {

            private IBinder remote;

            ApiCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void notifyComplete() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call that blocks until the stub has replied.
                    remote.transact(TRANSACTION_notifyComplete, data, reply, 0);
                    // Rethrows on this side any exception the remote end recorded in the reply.
                    reply.readException();
                } catch (RemoteException e) {
                    // notifyComplete does not declare RemoteException, so it is rethrown unchecked
                    // instead of being wrapped.
                    throw sneakyThrow(e);
                } finally {
                    // Both pooled parcels are recycled whether or not the call threw.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyResult(String string) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(string);
                    remote.transact(TRANSACTION_notifyResult, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyCancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_notifyCancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Rethrows a checked exception without declaring it.
             */
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast is erased at runtime, so the compiler lets a checked exception escape
                // undeclared. The RuntimeException return type lets callers write throw
                // sneakyThrow(e).
                throw (T) thrown;
            }
        }

    }

    /**
     * These codes must match the switch in onTransact: notifyResult uses FIRST_CALL_TRANSACTION,
     * notifyComplete one above it, and notifyCancel two above.
     */
    int TRANSACTION_notifyComplete = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_notifyResult = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_notifyCancel = IBinder.FIRST_CALL_TRANSACTION + 2;

}
