package com.syvonix.finochatapp;

import android.os.Environment;

import org.robolectric.shadows.ShadowStatFs;

/**
 * Robolectric starts this in place of FinoChatApplication: the same start on a device whose data
 * partition has free space (Robolectric's file systems report none).
 */
public class TestFinoChatApplication extends FinoChatApplication {

    @Override
    public void onCreate() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        super.onCreate();
    }
}
