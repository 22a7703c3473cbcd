/*
 * Lets a handler signal start and finish, deliver a JSON result, or launch an activity with a
 * request code.
 */
package com.syvonix.lib.applet.interfaces;

import android.content.Intent;

import org.json.JSONObject;

public interface PluginCallback {

    void onResult(JSONObject data);

    void onStart();

    void onFinish();

    void startActivity(Intent intent, int requestCode);

}
