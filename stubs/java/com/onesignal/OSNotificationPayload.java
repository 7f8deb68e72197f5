/* Part of the push SDK stand-in (see OneSignal.java): a notification's content. */
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("additionalData", additionalData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
