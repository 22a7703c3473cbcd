/*
 * Declares the license contract the client hands out: checking and initializing a key, reporting
 * licensed state, and returning the license string and its feature set.
 */
package com.syvonix.finochat.sdkcore.client;

import android.content.Context;

import com.syvonix.finochat.sdkcore.model.FinoFeature;

import java.util.Map;

public interface IFinoLicenseService {

    public boolean isLicensed();

    public boolean checkAppKey(Context context, Map<String, String> params);

    public boolean initWithAppKey(String indentifier, String licence);

    public FinoFeature getFeature();

    public String getLicense();
}
