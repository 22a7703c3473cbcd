/*
 * Runs when fine location is granted: it starts an AMap location client, takes the first fix
 * delivered, and sends latitude, longitude, speed, accuracy and altitude to the AppletListener as
 * a JSONObject. PermissionUtils calls it as a no-argument function, and invoke forwards to
 * startLocation.
 */
package com.syvonix.finoapplet.service.impl;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syvonix.finoapplet.finoappletapi.AppletListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

final class LocationStarter extends Lambda<Unit> implements Function0<Unit> {
    final Context context;
    final AppletListener callback;

    LocationStarter(Context context, AppletListener callback) {
        super(0);
        this.context = context;
        this.callback = callback;
    }

    public final void startLocation() {
        // A new client is created per call and is stopped and destroyed after its first fix.
        final AMapLocationClient locationClient = new AMapLocationClient(context);
        final AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        locationClient.setLocationOption(option);
        // Reports the first fix to the callback, then stops and destroys the client.
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public final void onLocationChanged(AMapLocation it) {
                // Stopping comes first, so the client is released even when building the result
                // throws.
                locationClient.stopLocation();
                locationClient.onDestroy();
                try {
                    JSONObject res = new JSONObject();
                    // Throws if the SDK delivers a null location, before anything reaches the
                    // listener.
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    res.put("latitude", it.getLatitude());
                    res.put("longitude", it.getLongitude());
                    res.put("speed", Float.valueOf(it.getSpeed()));
                    res.put("accuracy", Float.valueOf(it.getAccuracy()));
                    res.put("altitude", it.getAltitude());
                    // Both of these fields are always 0; the fix's own accuracy goes under
                    // "accuracy".
                    res.put("verticalAccuracy", 0);
                    res.put("horizontalAccuracy", 0);
                    // Every fix goes to onSuccess, and the location's error state is not checked;
                    // this path never calls onFailure.
                    callback.onSuccess(res);
                } catch (JSONException e) {
                    // JSONObject.put throws only for NaN or infinite doubles; that case ends in an
                    // unchecked exception in the callback, and the listener gets nothing.
                    throw new RuntimeException(e);
                }
            }
        });
        locationClient.startLocation();
    }

    @Override
    public Unit invoke() {
        startLocation();
        return Unit.INSTANCE;
    }
}
