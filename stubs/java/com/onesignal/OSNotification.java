/* Part of the push SDK stand-in (see OneSignal.java): an opened notification. */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
