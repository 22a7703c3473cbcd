/*
 * Runs uploads in an Android service that owns a FileUploader and turns start intents into
 * uploader calls. Callers use startUpload, startSharedUpload, cancelUpload or
 * Companion.stopService, and each sends an explicit intent with an action string and an
 * "EXTRA_DATA" extra. onStartCommand then dispatches on the action to the uploader. The uploader
 * reports progress, status and events back to this service as its UploadListener, which logs each
 * callback and passes it to an optional listener that bound clients set through LocalBinder. After
 * the stop action both fields are null, so later commands to this instance do nothing and
 * getUploadFiles returns null.
 */
package com.syvonix.finochat.repository.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.syvonix.finochat.model.space.UploadFile;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.util.Log;

public final class FileUploadService extends Service implements UploadListener {

    /**
     * Static instance that gives callers stopService without holding a reference to the service.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Created in onCreate and cleared by releaseResources; every use null-checks it, so commands
     * arriving after a stop are ignored.
     */
    private FileUploader uploadManager;
    /**
     * Optional receiver for relayed uploader callbacks; while null, callbacks are only logged.
     */
    private UploadListener listener;
    /**
     * A single binder per service instance, so every bound client reaches this same object.
     */
    private final LocalBinder binder = new LocalBinder();

    /**
     * Builds an explicit intent for this service that carries the action and the file's id under
     * EXTRA_DATA. A null file sends nothing, and the handlers read the extra back with getString.
     */
    private void startAction(Context context, UploadFile file, String action) {
        if (file != null) {
            Intent startIntent = new Intent(context, FileUploadService.class);
            startIntent.setAction(action);
            startIntent.putExtra("EXTRA_DATA", file.getId());
            context.startService(startIntent);
        }
    }

    /**
     * Takes the parcelable list that startSharedUpload stored and hands it to the uploader. A
     * missing bundle or uploader drops the request, and a missing list is passed on as null.
     */
    private void handleSharedData(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            ArrayList<UploadItem> items =
                    (ArrayList<UploadItem>) (ArrayList) bundle.getParcelableArrayList("EXTRA_DATA");
            FileUploader uploader = uploadManager;
            if (uploader != null) {
                uploader.sendMediaItems(items);
            }
        }
    }

    /**
     * Stops the service and drops both references, so any callback or command that still reaches
     * this instance finds null and does nothing.
     */
    private void releaseResources() {
        stopSelf();
        listener = null;
        uploadManager = null;
    }

    /**
     * Asks the uploader to retry the id found in EXTRA_DATA; a null or empty id is ignored.
     */
    private void handleUploadFile(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String fileId = bundle.getString("EXTRA_DATA");
            if (!(fileId == null || fileId.length() == 0)) {
                FileUploader uploader = uploadManager;
                if (uploader != null) {
                    uploader.retryUpload(fileId);
                }
            }
        }
    }

    @Nullable
    public final List<UploadFile> getUploadFiles() {
        FileUploader uploader = uploadManager;
        return uploader != null ? uploader.getUploadFileList() : null;
    }

    /**
     * Goes through startService instead of calling the uploader directly, so the work runs in
     * onStartCommand and the service is started if it is not already running.
     */
    public final void startUpload(@NotNull Context context, @NotNull UploadFile file) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(file, "file");
        startAction(context, file, "action.start.by.upload.file");
    }

    /**
     * A null list sends no intent; the whole list goes under EXTRA_DATA, where handleSharedData
     * expects it.
     */
    public final void startSharedUpload(@NotNull Context context, @Nullable ArrayList<UploadItem> itemList) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        if (itemList != null) {
            Intent startIntent = new Intent(context, FileUploadService.class);
            startIntent.setAction("action.start.by.shared.data");
            startIntent.putParcelableArrayListExtra("EXTRA_DATA", itemList);
            context.startService(startIntent);
        }
    }

    public final void setListener(@Nullable UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Logs the callback as, for example, onStatusChanged(abc, 2) and forwards it unchanged when a
     * listener is set.
     */
    @Override
    public void onStatusChanged2(@NotNull String fileId, int status) {
        Intrinsics.checkParameterIsNotNull(fileId, "fileId");
        StringBuilder sb = new StringBuilder();
        sb.append("onStatusChanged");
        sb.append('(');
        sb.append(fileId);
        sb.append(',');
        sb.append(' ');
        sb.append(status);
        sb.append(')');
        Log.i("FileUploadService", sb.toString());
        {
            UploadListener listener;
            // Reads the field once into a local, so the null check and the call use the same
            // reference even if setListener runs between them.
            if ((UploadListener) (listener = this.listener) != null) {
                listener.onStatusChanged2(fileId, status);
            }
        }
    }

    /**
     * Logs the event with its room ids and forwards both to the listener when one is set.
     */
    @Override
    public void onEventAvailable2(@NotNull Event event, @NotNull ArrayList<String> roomIds) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(roomIds, "roomIds");
        Log.i("FileUploadService", "onEventAvailable" + '(' + event + ", " + roomIds + ')');
        {
            UploadListener listener;
            if ((UploadListener) (listener = this.listener) != null) {
                listener.onEventAvailable2(event, roomIds);
            }
        }

    }

    /**
     * Cancellation also travels as an intent, and onStartCommand cancels the id through the
     * uploader.
     */
    public final void cancelUpload(@NotNull Context context, @NotNull UploadFile file) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(file, "file");
        startAction(context, file, "action.cancel");
    }

    /**
     * Logs as onProgressChanged(id, progress) and relays to the listener in the same way as status
     * changes.
     */
    @Override
    public void onProgressChanged2(@NotNull String fileId, int progress) {
        Intrinsics.checkParameterIsNotNull(fileId, "fileId");
        StringBuilder sb = new StringBuilder();
        sb.append("onProgressChanged");
        sb.append('(');
        sb.append(fileId);
        sb.append(',');
        sb.append(' ');
        sb.append(progress);
        sb.append(')');
        Log.i("FileUploadService", sb.toString());
        {
            UploadListener listener;
            if ((UploadListener) (listener = this.listener) != null) {
                listener.onProgressChanged2(fileId, progress);
            }
        }

    }

    /**
     * local binder giving bound clients access to this service
     */
    public final class LocalBinder extends Binder {
        @NotNull
        public final FileUploadService getService() {
            return FileUploadService.this;
        }
    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The uploader is built with this service as its context, so it lives as long as the
        // service instance.
        uploadManager = new FileUploader(this, null);
        FileUploader uploader = uploadManager;
        if (uploader != null) {
            // Registers this service as the uploader's listener, which is how uploader callbacks
            // reach the relay methods above.
            uploader.setUploadListener(this);
        }

    }

    /**
     * Called by the system every time a client explicitly starts the service by calling
     * android.content.Context#startService.  Do not call this method directly.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A null intent, as the system passes when it restarts the service, carries no action, so
        // only the default handling runs.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }

        String action = intent.getAction();
        // An intent without an action triggers no work.
        if (TextUtils.isEmpty(action)) {
            return super.onStartCommand(intent, flags, startId);
        }

        if (action != null) {
            switch (action) {
                // Cancel reads the file id the same way handleUploadFile does and ignores a null
                // or empty id.
                case "action.cancel": {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        String fileId = bundle.getString("EXTRA_DATA");
                        if (!(fileId == null || fileId.length() == 0)) {
                            FileUploader uploader = uploadManager;
                            if (uploader != null) {
                                uploader.cancelUpload(fileId);
                            }
                        }
                    }
                }
                    break;
                case "action.pause":
                    break;
                case "action.resume":
                    break;
                // After this, later actions that reach this instance find no uploader.
                case "action.stop.service":
                    releaseResources();
                    break;
                case "action.start.by.shared.data":
                    handleSharedData(intent);
                    break;
                case "action.start.by.upload.file":
                    handleUploadFile(intent);
                    break;
            }
        }
        // The return value, and with it the restart behaviour, is left to the base class for every
        // action.
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Called by the system when the service is bound to new Intent.
     */
    @Nullable
    @Override
    public IBinder onBind(@NotNull Intent intent) {
        // Every bind gets the same LocalBinder.
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        return binder;
    }

    /**
     * Stateless holder for helpers that need only a Context.
     */
    public static final class Companion {
        /**
         * convenient way to stop service
         */
        public final void stopService(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intent intent = new Intent(context, FileUploadService.class);
            // Stopping is requested through startService with the stop action, so releaseResources
            // runs inside onStartCommand on the running instance.
            intent.setAction("action.stop.service");
            context.startService(intent);
        }

        private Companion() {
        }

        /**
         * The marker argument is ignored; this only delegates to the private constructor and is
         * used to build the static instance with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
