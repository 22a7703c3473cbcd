/*
 * Answers the getLocation event by asking the AIDL server, reached through the ServiceBridge, for
 * applet data and passing the outcome to the PluginCallback. Neither the event name nor param is
 * read. Each IPC callback maps to one PluginCallback method, and a parse failure or a failed call
 * is routed to onStart.
 */
package com.syvonix.lib.applet.b.f;

import android.content.Context;
import android.os.RemoteException;

import com.syvonix.lib.applet.api.ApiHandler;
import com.syvonix.lib.applet.api.ServiceBridge;
import com.syvonix.lib.applet.interfaces.PluginCallback;
import com.syvonix.lib.applet.ipc.IApiCallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationApi extends ApiHandler {

    private ServiceBridge dispatcher;

    public GetLocationApi(Context context, ServiceBridge dispatcher) {
        super(context);
        this.dispatcher = dispatcher;
    }


    @Override
    public void handleEvent(final String event, JSONObject param, final PluginCallback callback) {
        // The empty string is the first argument to invokeAidlServer; the function runs with the
        // server object and returns null on every path.
        dispatcher.invokeAidlServer("", new Function1<IFinAppAidlServer, Object>() {
            @Override
            public Object invoke(IFinAppAidlServer messageService) {
                try {
                    messageService.requestAppletData(new IApiCallback.ApiCallbackStub() {
                        @Override
                        public void notifyComplete() {
                            callback.onStart();
                        }

                        @Override
                        public void notifyResult(String data) {
                            try {
                                // The reply must be JSON object text; a reply such as "[1]" or
                                // "ok" throws JSONException, and the caller then gets onStart
                                // instead of onResult.
                                callback.onResult(new JSONObject(data));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onStart();
                            }
                        }

                        @Override
                        public void notifyCancel() {
                            callback.onFinish();
                        }
                    });
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    callback.onStart();
                }
                return null;
            }
        });
    }


    @Override
    public String[] getEvents() {
        return new String[]{"getLocation"};
    }
}
