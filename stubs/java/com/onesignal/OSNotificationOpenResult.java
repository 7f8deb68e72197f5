/* Part of the push SDK stand-in (see OneSignal.java): what the open handler receives. */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
