/*
 * Wraps one private SharedPreferences store named XTPreference, opened lazily on first access.
 * Reads return an empty string for missing keys, and each write is committed before putString
 * returns.
 */
package com.galrazo.mycar.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录信息等键值，首次读写时才打开SharedPreferences
 */
public class XTPreferenceManager {

	private static final String PREFERENCE_NAME = "XTPreference";
	private Context mContext;
	private SharedPreferences mPreferences;

	public XTPreferenceManager(Context context) {
		this.mContext = context;
	}

	private SharedPreferences getPreferences() {
		if (mPreferences == null) {
			mPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
		return mPreferences;
	}

	public String getString(String key) {
		return getPreferences().getString(key, "");
	}

	public void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
}
