package com.syvonix.finochat.sdkcore;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * Tests begin behind the licence: this shadow puts a licence service in place whose feature set the
 * test builds (every feature on, for the app's package, unless a test changes it).
 */
@Implements(FinoChatSDKCoreClient.class)
public class ShadowFinoChatSDKCoreClient {

    public static FinoFeature feature = features(true);

    /** A feature set for this app with every boolean feature set to on. */
    public static FinoFeature features(boolean on) {
        JsonObject json = new JsonObject();
        for (java.lang.reflect.Field field : FinoFeature.class.getDeclaredFields()) {
            if (field.getType() == boolean.class) {
                json.addProperty(field.getName(), on);
            }
        }
        json.addProperty("key_id", "test-key");
        json.addProperty("app_id", "com.syvonix.finchat.amac");
        json.addProperty("app_type", "STAFF");
        return new Gson().fromJson(json, FinoFeature.class);
    }

    @Implementation
    protected static void __staticInitializer__() {
        // The native licence library is not loaded.
    }

    @Implementation
    protected IFinoLicenseService finoLicenseService() {
        return new IFinoLicenseService() {
            public boolean isLicensed() {
                return feature != null;
            }

            public boolean checkAppKey(Context context, Map<String, String> params) {
                return feature != null;
            }

            public boolean initWithAppKey(String identifier, String licence) {
                return feature != null;
            }

            public FinoFeature getFeature() {
                return feature;
            }

            public String getLicense() {
                return "test-licence";
            }
        };
    }
}
