package com.syvonix.finochatapp;

import android.Manifest;
import android.os.Environment;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Robolectric starts this in place of FinoChatApplication: the same start on a device whose data
 * partition has free space (Robolectric's file systems report none).
 */
public class TestFinoChatApplication extends FinoChatApplication {

    @Override
    public void onCreate() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The user has let the app read incoming calls: otherwise the app asks for it on whatever
        // screen is in front five seconds after its start, in the middle of a test.
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        super.onCreate();
    }
}
