package com.syvonix.lib.applet.ipc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;
import java.util.Map;

/**
 * The host's AIDL service as the applet pages see it (FinAppAIDLServiceBinder serves it). The
 * service and the pages run in one process here, so the Stub hands the local object across.
 */
public interface IFinAppAidlServer extends IInterface {

    String DESCRIPTOR = "com.syvonix.lib.applet.ipc.IFinAppAidlServer";

    Intent getOcrIntent();

    void shareImageWithType(Bitmap bitmap, int type, IApiCallback callback);

    void shareImage(Bitmap bitmap, IApiCallback callback);

    void addProcess(AppProcess appProcess);

    void startOcr(IApiCallback callback);

    void registerCallback(FinAppCallback callback);

    void addMyApplet(String appId, IApiCallback callback);

    void startApplet(String appId, String startParams);

    void shareMiniProgram(String scene, String title, String description, Bitmap bitmap, String userName,
                          String envVersion, String path, String webPageUrl, boolean withShareTicket,
                          IApiCallback callback);

    void shareApplet(String originId, String envVersion, List<String> shareList, String title,
                     String description, String path, Bitmap bitmap, IApiCallback callback);

    boolean isMyApplet(String appId);

    Map<String, String> getUserInfo();

    void updateProcess(AppProcess appProcess);

    void requestAppletData(IApiCallback callback);

    void unregisterCallback(FinAppCallback callback);

    void openRoom(String roomId);

    void removeMyApplet(String appId, IApiCallback callback);

    void openFile(String localPath, String fileType);

    String getAppletServiceData();

    void removeProcess(AppProcess appProcess);

    void openSelector(String message);

    void openWallet();

    abstract class Stub extends Binder implements IFinAppAidlServer {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFinAppAidlServer asInterface(IBinder obj) {
            return obj == null ? null : (IFinAppAidlServer) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
