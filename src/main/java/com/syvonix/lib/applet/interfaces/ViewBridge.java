/*
 * Per-view operations keyed by view id: store int or int-array values under a key, check whether a
 * scope is granted, and clear.
 */
package com.syvonix.lib.applet.interfaces;

public interface ViewBridge {

    void putInt(String viewId, String key, int value);

    void putIntArray(String viewId, String key, int[] value);

    boolean isGranted(String viewId, String scope);

    void clear();

}
