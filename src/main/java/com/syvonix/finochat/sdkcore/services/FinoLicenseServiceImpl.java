package com.syvonix.finochat.sdkcore.services;

import android.content.Context;
import android.util.Log;

import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;

import java.util.Map;

/**
 * Licence checks for the SDK; everything past the app-key guard is done by native methods.
 */
public class FinoLicenseServiceImpl implements IFinoLicenseService {

    private final String appKeyName = "finochat_appKey";
    private final String validityUrl = "https://api.licensing.example/api/v1/fdc/sdk/auth/validity";
    private FinoFeature feature = null;
    private boolean initialized = false;

    @Override
    public boolean checkAppKey(Context context, Map<String, String> auth) {
        Log.d("FinoLicenseServiceImpl", "SDKCore: checkAppKey");
        if (auth != null && !auth.isEmpty()) {
            String appKey = auth.get("app_key");
            String apiUrl = auth.get("api_url");
            if(appKey != null && apiUrl != null) {
                return initWithAppKey(auth.get("app_key"), auth.get("api_url"));
            }
        }
        return false;
    }

    @Override
    public FinoFeature getFeature() {
        // Unlicensed callers always get null, even if a feature set was built earlier.
        if(!isLicensed()) {
            return null;
        }
        // Built once, on the first licensed call, and reused afterwards; later licence changes do
        // not rebuild it.
        if(feature == null) {
            // Arguments are positional, so their order must match the FinoFeature constructor
            // exactly: meta info, gateway, flags, the three restrict limits, then the last four
            // flags.
            feature = new FinoFeature(
                    getLicenseMetaInfo("key_id")
                    , getLicenseMetaInfo("app_id")
                    , getLicenseMetaInfo("user_id")
                    , getLicenseMetaInfo("app_type")
                    , getLicenseApigateway("")

                    , getLicenseFeature("isHttpEmbedded")
                    , getLicenseFeature("isAPMEmbedded")
                    , getLicenseFeature("isFederation")
                    , getLicenseFeature("isConvoUI")
                    , getLicenseFeature("isReadStatus")
                    , getLicenseFeature("isOrganization")
                    , getLicenseFeature("isE2EEncryption")
                    , getLicenseFeature("isKnowledgeBase")
                    , getLicenseFeature("isMessageSearch")
                    , getLicenseFeature("isHistoryMessage")
                    , getLicenseFeature("isFileSearch")
                    , getLicenseFeature("isVoIP")
                    , getLicenseFeature("isTheme")
                    , getLicenseFeature("isVoiceMessage")
                    , getLicenseFeature("isVideoMessage")
                    , getLicenseFeature("isURLMessage")
                    , getLicenseFeature("isRecommendMessage")
                    , getLicenseFeature("isLocationMessage")
                    , getLicenseFeature("isTakeScreen")
                    , getLicenseFeature("isCustomSettings")
                    , getLicenseFeature("isNetDisk")
                    , getLicenseFeature("isSecretWall")
                    , getLicenseFeature("isGroupOpeation")
                    , getLicenseFeature("isExtensionPlugins")
                    , getLicenseFeature("isKeyboardQuotePlugin")
                    , getLicenseFeature("isKeyboardStockPlugin")

                    , getLicenseRestrict("OnLine")
                    , getLicenseRestrict("QPS")
                    , getLicenseRestrict("TPS")

                    , getLicenseFeature("isSwan")
                    , getLicenseFeature("isApplet")
                    , getLicenseFeature("isTagGroup")
                    , getLicenseFeature("isWallet")
            );
        }

        return feature;
    }


    /**
     * Native methods need their library loaded before the first call, or Java throws
     * UnsatisfiedLinkError.
     */
    @Override
    public native boolean initWithAppKey(String appKey, String apiUrl);

    @Override
    public native boolean isLicensed();

    @Override
    public native String getLicense();

    private native boolean getLicenseFeature(String feature);
    private native int getLicenseRestrict(String feature);
    private native String getLicenseMetaInfo(String feature);
    private native String getLicenseApigateway(String feature);
    private native String encode(String info);
    private native String decode(String license);
}
