/*
 * Static wrappers that read and write one private SharedPreferences file, PREFS_NAME, through the
 * activity stored by init, which must run before any other call. Setters write with apply, so the
 * value is visible at once in memory and saved to disk in the background. Getters read the
 * requested type and, when the stored value has another type, convert it as a fallback.
 */
package com.drasavo.customunityactivity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UnityAndroidHelper {
	private static final String TAG = "Unity :BGF:Helper";
	public static final String PREFS_NAME = "BGFUnityPrefsFile";
	/**
	 * Set by init; every preference read and write goes through it, so calling them before init
	 * fails on null.
	 */
	private static Activity sActivity;

	public static void init(Activity activity) {
		sActivity = activity;
	}

	public static void setBoolForKey(String key, boolean val){
		SharedPreferences.Editor editor = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, val);

        // Commit the edits!
        editor.apply();
	}

	public static void setDoubleForKey(String key, double val){
		SharedPreferences.Editor editor = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Doubles are stored as floats, so precision is lost: 0.1 reads back as about
		// 0.10000000149.
		editor.putFloat(key, (float)val);

		// Commit the edits!
		editor.apply();
	}

	public static void setFloatForKey(String key, float val){
		SharedPreferences.Editor editor = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putFloat(key, val);

		// Commit the edits!
		editor.apply();
	}

	public static void setIntegerForKey(String key, int val){
		SharedPreferences.Editor editor = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(key, val);

		// Commit the edits!
		editor.apply();
	}

	public static void setStringForKey(String key, String val){
		SharedPreferences.Editor editor = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
	    editor.putString(key, val);

	    // Commit the edits!
	    editor.apply();
	}

	public static void deleteValueForKey(String key){
		SharedPreferences.Editor editor = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.remove(key);

	    // Commit the edits!
	    editor.apply();
	}

	/**
	 * If the key holds another type, the cast exception is caught. A String is parsed, so "TRUE"
	 * gives true; a nonzero Integer or Float gives true; any other type gives defValue.
	 */
	public static boolean getBoolForKey(String key, boolean defValue) {
        SharedPreferences sharedPref = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    try{
	    	return sharedPref.getBoolean(key, defValue);
		}catch (Exception ex){
			Log.e(TAG, ex.getMessage());
			Object value = sharedPref.getAll().get(key);
			if(value instanceof String)
				return Boolean.parseBoolean(value.toString());
			if(value instanceof Integer)
				return ((Integer)value) != 0;
			if(value instanceof Float)
				return ((Float)value) != 0;
		}
		return defValue;
	}

	/**
	 * Reads the float written by setDoubleForKey and widens it.
	 */
	public static double getDoubleForKey(String key, double defValue) {
		return getFloatForKey(key, (float)defValue);
	}

	public static float getFloatForKey(String key, float defValue) {
        SharedPreferences sharedPref = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try{
			return sharedPref.getFloat(key, defValue);
		}catch (Exception ex){
			Log.e(TAG, ex.getMessage());
			// A String that is not a number makes parseFloat throw out of this method; a false
			// Boolean falls through to defValue.
			Object value = sharedPref.getAll().get(key );
			if(value instanceof String)
				return Float.parseFloat(value.toString());
			if(value instanceof Integer)
				return Float.valueOf((Integer)value);
			if(value instanceof Boolean && (Boolean)value)
				return 1.0f;
		}
        return defValue;
	}

	public static int getIntegerForKey(String key, int defValue) {
        SharedPreferences sharedPref = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try{
			return sharedPref.getInt(key, defValue);
		}catch (Exception ex){
			Log.e(TAG, ex.getMessage());
			Object value = sharedPref.getAll().get(key);
			if(value instanceof String)
				return Integer.parseInt(value.toString());
			// A Float is truncated toward zero, so 2.9 gives 2.
			if(value instanceof Float)
				return ((Float) value).intValue();
			if(value instanceof Boolean && (Boolean)value)
				return 1;
		}
        return defValue;
	}

	public static String getStringForKey(String key, String defValue) {
        SharedPreferences sharedPref = sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try{
			return sharedPref.getString(key, defValue);
		}catch (Exception ex){
			Log.e(TAG, ex.getMessage());
			// Whatever type is stored is returned as text, e.g. Integer 5 gives "5".
			return sharedPref.getAll().get(key).toString();
		}
	}

	public static int getPendingIntentFlag() {
		// FLAG_UPDATE_CURRENT puts the new extras into an existing pending intent with the same
		// request code. FLAG_IMMUTABLE keeps the app that fires it from changing them.
		return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	}
}
