// Stand-in for the Android Support Library's NotificationCompat: a Builder over the framework
// Notification.Builder with a channel id.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder framework;
        private int priority;

        public Builder(Context context, String channelId) {
            framework = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            framework.setSmallIcon(icon);
            return this;
        }

        public Builder setWhen(long when) {
            framework.setWhen(when);
            return this;
        }

        public Builder setShowWhen(boolean show) {
            framework.setShowWhen(show);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            framework.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            framework.setContentText(text);
            return this;
        }

        public Builder setGroup(String groupKey) {
            framework.setGroup(groupKey);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            framework.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            framework.setContentIntent(intent);
            return this;
        }

        public Builder setFullScreenIntent(PendingIntent intent, boolean highPriority) {
            framework.setFullScreenIntent(intent, highPriority);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            Notification notification = framework.build();
            notification.priority = priority;
            return notification;
        }
    }
}
