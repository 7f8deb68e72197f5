/*
 * Application subclass that starts OneSignal push at launch, loads the shared-preferences
 * Configuration into the static config, and routes opened notifications. The static instance is
 * set before initConfiguration runs, because that method reads it. The notification handler stores
 * the push type in Globals, asks a running MainActivity to show it, and then re-sends the
 * per-category subscription tags built from config.
 */
package org.gallanix.beherenow;

import android.app.Application;
import android.content.Context;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;
import org.gallanix.beherenow.global.Configuration;
import org.gallanix.beherenow.global.Globals;

public class BeHereNowApplication extends Application {
    public static Configuration config = null;

    public static BeHereNowApplication instance = null;
    
    /*
     * Android Override Functions 
     */
    
    @Override
	public void onCreate() {
    	try{
	    	super.onCreate();
	    	
	    	instance = this;
	    	
	    	OneSignal.startInit(this)
			.setNotificationOpenedHandler(new OneSignalNotificationOpenHandler())
	    	  .init();
	    	
	    	// Init Configuration
	    	initConfiguration();
    	}catch(Exception e){e.printStackTrace();}
	}

	private class OneSignalNotificationOpenHandler implements OneSignal.NotificationOpenedHandler { 
		@Override
        public void notificationOpened(OSNotificationOpenResult result) {
			try{
				JSONObject payload = result.notification.payload.toJSONObject();
				// additionalData is read as a string and parsed again, so a missing key or
				// malformed JSON throws, is printed below, and skips the Globals update.
				JSONObject data = new JSONObject(payload.getString("additionalData"));
				
				if (data.has("type")){
					// identifier becomes null when the key is absent, so Globals always gets a
					// type plus an optional identifier.
					Globals.setPushType(data.optString("type"), (data.has("identifier") ? data.optString("identifier", null) : null));
					
					if (MainActivity.instance != null && MainActivity.instance.mIsRunning) {
						MainActivity.instance.handlePushView();
					}
				}
			}catch(Throwable t){t.printStackTrace();}

			// This sits outside the try, so tags are re-sent even when the payload could not be
			// parsed.
			updatePushTags();
        }
    }

	public void updatePushTags() {
		JSONObject tags = new JSONObject();
		try {
			// Each category flag becomes an "on" or "off" tag; isTester is always sent as "on".
			tags.putOpt("wisdom", (config.getPushStatusWow() ?  "on" : "off"));
			tags.putOpt("articles", (config.getPushStatusArticles() ? "on" : "off"));
			tags.putOpt("videos", (config.getPushStatusVideos() ? "on" : "off"));
			tags.putOpt("podcasts", (config.getPushStatusPodcasts()  ? "on" : "off"));
			tags.putOpt("events", (config.getPushStatusEvents() ? "on" : "off"));
			tags.putOpt("isTester", "on");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OneSignal.sendTags(tags);
	}

	/*
     *	Init Functions 
     */
    
    public static void initConfiguration(){
    	try{
	    	config = new Configuration(instance.getSharedPreferences("beherenow", Context.MODE_PRIVATE));
    	}catch(Exception e){e.printStackTrace();}
    }
}
