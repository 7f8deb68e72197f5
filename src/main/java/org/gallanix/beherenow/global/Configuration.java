/*
 * Stores five on/off push-notification settings in SharedPreferences, one boolean key per content
 * type. Each save method writes its key and commits it. Each getter reads the key back and treats
 * it as on (true) when it was never saved, when no preferences object was given, or when reading
 * throws. With null preferences, the save methods do nothing.
 */
package org.gallanix.beherenow.global;

import android.content.SharedPreferences;

/**
 * This is Configuration manager class for this application.
 */
public class Configuration {
	
	// Key for push notification preference
	private static final String PREF_KEY_PUSH_STATUS_WOW = "wow";
	/**
	 * Renaming any of these key strings leaves values saved under the old key unread, so those
	 * settings read as true again.
	 */
	private static final String PREF_KEY_PUSH_STATUS_ARTICLES = "articles";
	private static final String PREF_KEY_PUSH_STATUS_VIDEOS = "videos";
	private static final String PREF_KEY_PUSH_STATUS_PODCASTS = "podcasts";
	private static final String PREF_KEY_PUSH_STATUS_EVENTS = "events";

	/**
	 * Supplied by the caller and may be null; every method checks for null before using it.
	 */
	private SharedPreferences prefs;
	
	public Configuration(SharedPreferences pref){
		prefs = pref;
	}
	
	public void savePushStatusWow(boolean isOn){
		try{
			if (prefs == null) return;
			// commit() writes synchronously, and its boolean result is ignored, so a failed write
			// goes unnoticed here.
			prefs.edit().putBoolean(PREF_KEY_PUSH_STATUS_WOW, isOn).commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean getPushStatusWow(){
		try{
			if (prefs == null) return true;
			return prefs.getBoolean(PREF_KEY_PUSH_STATUS_WOW, true);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached only when reading throws, for example a ClassCastException if the key holds a
		// value that is not a boolean.
		return true;
	}

	public void savePushStatusArticles(boolean isOn){
		try{
			if (prefs == null) return;
			prefs.edit().putBoolean(PREF_KEY_PUSH_STATUS_ARTICLES, isOn).commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean getPushStatusArticles(){
		try{
			if (prefs == null) return true;
			return prefs.getBoolean(PREF_KEY_PUSH_STATUS_ARTICLES, true);
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}

	public void savePushStatusVideos(boolean isOn){
		try{
			if (prefs == null) return;
			prefs.edit().putBoolean(PREF_KEY_PUSH_STATUS_VIDEOS, isOn).commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean getPushStatusVideos(){
		try{
			if (prefs == null) return true;
			return prefs.getBoolean(PREF_KEY_PUSH_STATUS_VIDEOS, true);
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}

	public void savePushStatusPodcasts(boolean isOn){
		try{
			if (prefs == null) return;
			prefs.edit().putBoolean(PREF_KEY_PUSH_STATUS_PODCASTS, isOn).commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean getPushStatusPodcasts(){
		try{
			if (prefs == null) return true;
			return prefs.getBoolean(PREF_KEY_PUSH_STATUS_PODCASTS, true);
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}

	public void savePushStatusEvents(boolean isOn){
		try{
			if (prefs == null) return;
			prefs.edit().putBoolean(PREF_KEY_PUSH_STATUS_EVENTS, isOn).commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean getPushStatusEvents(){
		try{
			if (prefs == null) return true;
			return prefs.getBoolean(PREF_KEY_PUSH_STATUS_EVENTS, true);
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}

}
