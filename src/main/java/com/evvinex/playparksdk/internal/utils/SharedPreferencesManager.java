/*
 * Persists the app key and the logged-in and play-mobile flags in the private "userData"
 * preferences file of the given context. The app key is created lazily: reading it when it is
 * absent or empty generates one, stores it and returns it. Every write goes through a fresh editor
 * and commit, so the value is on disk when the setter returns.
 */
package com.evvinex.playparksdk.internal.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvinex.playparksdk.internal.utils.security.Encryption;

public class SharedPreferencesManager {

	private static final String PREFS_USER_DATA = "userData";
	private static final String PREF_APP_KEY = "appKey";
	private static final String PREF_IS_LOGGED_IN = "isLoggedIn";
	private static final String PREF_IS_PLAYMOBILE = "isPlayMobile";
	
	private Context _context;
	
	public SharedPreferencesManager(Context context) {
		_context = context;
	}
	
	public String getAppKey() {
		String appKey = getSharedPreferences().getString(PREF_APP_KEY, "");
		Log.v("PlayparkSDK", "get Appkey");
		// clearAppKey stores an empty key, which this check treats as missing, so the next read
		// generates and saves a new one.
		if(appKey == null || appKey.equals("")) {
			appKey = new Encryption().generateAppKey();
			Log.v("PlayparkSDK", "create new key");
			setAppKey(appKey);
		}
		return appKey;
	}
	
	public void setAppKey(String appKey)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putString(PREF_APP_KEY, appKey);
	    editor.commit();
		Log.v("PlayparkSDK", "Save Appkey to Pref");
	}
	
	public void clearAppKey()
	{
		setAppKey("");
		Log.v("PlayparkSDK", "clearAppKey ");
	}

	/**
	 * Unlike clearAppKey, this replaces the key at once and returns the new one, so callers need
	 * no extra getAppKey call.
	 */
	public String resetAppKey()
	{
		String appKey = new Encryption().generateAppKey();
		setAppKey(appKey);
		Log.v("PlayparkSDK", "resetAppKey ");
		
		return appKey;
		
	}

	public boolean isLoggedIn() {
		return getSharedPreferences().getBoolean(PREF_IS_LOGGED_IN, false);
	}
	
	public void setIsLoggedIn(boolean isLoggedIn) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(PREF_IS_LOGGED_IN, isLoggedIn);
	    editor.commit();
	}
	
	public void clearIsLoggedIn() {
		setIsLoggedIn(false);
	}

	/**
	 * Returns an uncommitted editor; each caller must call commit itself, which is why the lint
	 * warning is suppressed.
	 */
	@SuppressLint("CommitPrefEdits")
	private SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}
	
	public void setPlayMobile(boolean isPlayMobile)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(PREF_IS_PLAYMOBILE, isPlayMobile);
	    editor.commit();

	}
	
	public boolean getPlayMobile() {
		return getSharedPreferences().getBoolean(PREF_IS_PLAYMOBILE, false);
	}
	
	private SharedPreferences getSharedPreferences() {
	    return _context.getSharedPreferences(PREFS_USER_DATA, Context.MODE_PRIVATE);
	}
}
