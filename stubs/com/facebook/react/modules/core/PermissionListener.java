// Stand-in for React Native's PermissionListener (brought by the Jitsi Meet SDK): only the members this project calls.
package com.facebook.react.modules.core;

/** Told the result of a permission request made for the Jitsi view. */
public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
