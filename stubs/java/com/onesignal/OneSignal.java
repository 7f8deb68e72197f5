/*
 * Stand-in for the OneSignal push SDK, which is not served here and whose service can't be
 * reached. It registers the app's open handler, keeps the tags last sent, and lets a test or the
 * start stand for the user opening a notification. It reaches no push service.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private NotificationOpenedHandler mHandler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mHandler = handler;
            return this;
        }

        public void init() {
            sOpenedHandler = mHandler;
        }
    }

    private static NotificationOpenedHandler sOpenedHandler;

    /** The tags of the last sendTags call, or null before any. */
    public static JSONObject lastSentTags;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTags(JSONObject tags) {
        lastSentTags = tags;
    }

    /** Stands for the user opening a notification whose additional data is the given data. */
    public static void openNotification(JSONObject additionalData) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        if (sOpenedHandler != null) {
            sOpenedHandler.notificationOpened(result);
        }
    }
}
