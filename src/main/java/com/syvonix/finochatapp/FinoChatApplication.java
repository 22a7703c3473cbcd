package com.syvonix.finochatapp;

import android.app.Application;

/**
 * The host app's process entry.
 */
public class FinoChatApplication extends Application {
}
