package com.syvonix.lib.applet.api;

import android.content.Context;

import com.syvonix.lib.applet.ipc.IFinAppAidlServer;

import kotlin.jvm.functions.Function1;

/**
 * What the page host offers the JS API handlers: the applet's folders and calls into the host
 * process's AIDL service.
 */
public interface ServiceBridge {

    FileManager getFileManager();

    AppStore getAppConfig();

    void invokeAidlServer(String name, Function1<? super IFinAppAidlServer, ? extends Object> api);

    interface FileManager {
        /** Folder behind "finfile://" paths handed to the page. */
        String getCacheDir(Context context);

        String getTempDir(Context context);
    }

    interface AppStore {
        /** Folder where the applet stores files it keeps. */
        String getStorePath(Context context);

        /** Folder of the unzipped package. */
        String getSourcePath(Context context);
    }
}
