/*
 * Answers the walletSignIn event by asking the host AIDL service to open its wallet, then replies
 * {"data":{"success":true}} through onResult. The event parameters are not read. If openWallet or
 * building the reply throws, the exception is printed and the call ends through onStart instead.
 */
package com.syvonix.lib.applet.api.share;

import android.content.Context;
import android.os.RemoteException;

import com.syvonix.lib.applet.api.ApiHandler;
import com.syvonix.lib.applet.api.ServiceBridge;
import com.syvonix.lib.applet.interfaces.PluginCallback;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletSignInHandler extends ApiHandler {

    private ServiceBridge bridge;

    public WalletSignInHandler(Context context, ServiceBridge bridge) {
        super(context);
        this.bridge = bridge;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleEvent(String event, JSONObject param, PluginCallback callback) {
        FinAppTrace.logDebug("InnerApi", String.format("invoke event:%s", event));
        bridge.invokeAidlServer("", new Function1() {
            @Override
            public Object invoke(Object o) {
                IFinAppAidlServer mService = (IFinAppAidlServer) o;
                // The return right after onResult keeps the success path from also reaching
                // onStart; only the two catch branches fall through to it.
                try {
                    mService.openWallet();
                    JSONObject obj = new JSONObject();
                    JSONObject data = new JSONObject();
                    data.put("success", true);
                    obj.put("data", data);
                    callback.onResult(obj);
                    return null;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onStart();

                return null;
            }
        });
    }

    @Override
    public String[] getEvents() {
        // The only event this handler answers; handleEvent does not check the name and treats
        // every event it receives as this one.
        return new String[]{"walletSignIn"};
    }
}
