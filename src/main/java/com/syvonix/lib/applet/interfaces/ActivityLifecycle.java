/*
 * Activity lifecycle and result events forwarded to an implementer; onActivityResult also passes a
 * PluginCallback for reporting back.
 */
package com.syvonix.lib.applet.interfaces;

import android.content.Intent;

public interface ActivityLifecycle {

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data, PluginCallback callback);

}
