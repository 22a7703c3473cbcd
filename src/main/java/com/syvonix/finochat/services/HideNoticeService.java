package com.syvonix.finochat.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Reposts EventStreamService's notification as its own foreground notification with the same id,
 * then removes it on a worker thread and stops.
 */
public class HideNoticeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EventStreamService eventStreamService = EventStreamService.getInstance();
        if (eventStreamService != null) {
            Notification notice = eventStreamService.buildNotification();
            // Nothing is posted when EventStreamService has no instance.
            if (notice != null) {
                startForeground(61, notice);
                Thread thread = new Thread(this::hideNotification);
                thread.start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Id 61 is the one EventStreamService used for startForeground, so this cancel removes that
     * shared notification too.
     */
    private void hideNotification() {
        stopForeground(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(61);
        }
        stopSelf();
    }
}
