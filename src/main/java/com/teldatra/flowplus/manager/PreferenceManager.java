/*
 * Thin wrapper over the private SharedPreferences file "flowplus", with typed get and put for
 * strings, longs and booleans. getInstance builds a new wrapper on every call, but all wrappers
 * read and write the same file. Each put opens its own editor and calls commit, which writes to
 * disk synchronously before returning, so several puts cost several disk writes.
 */
package com.teldatra.flowplus.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *<p>{@code PreferenceManager}
 *<p>Desscription : SharedPreferences 读写
 **/
public class PreferenceManager {
	private static final String PREF_NAME = "flowplus";
	private SharedPreferences mPreferences;

	public static PreferenceManager getInstance(Context context) {
		return new PreferenceManager(context);
	}

	private PreferenceManager(Context context) {
		mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void putLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}
}
