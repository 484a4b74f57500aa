/*
 * Reads and writes typed values in the app's default SharedPreferences through one process-wide
 * instance bound to the application context. Each setter opens an editor and saves with apply,
 * which updates memory at once and writes to disk in the background. Getters fall back to fixed
 * defaults: an empty string for strings, -1 for ints, and null for dates. Dates are stored as
 * epoch milliseconds.
 */
package com.zalbevan.android.app.sportsnews.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

// Wrapper for Shared Preferences

public class SharedPreferencesManager {

	private Context mContext;

	private static SharedPreferencesManager sInstance;

	private static final String PREFERENCE_DEFAULT_STRING = "";
	private static final int PREFERENCE_DEFAULT_INT = -1;
	private static final long PREFERENCE_DEFAULT_LONG = -1;

	public static final String PREFERENCE_DEPRECATED_VERSION_CODE = "pref_depr_version_code";
	public static final String PREFERENCE_DEPRECATED_VERSION_MESSAGE = "pref_depr_version_msg";

	public static final String PREFERENCE_NUM_ARTICLES_FIRST_DAILY_INTERSTITIAL = "pref_num_articles_first_daily_interstitial";
	public static final String PREFERENCE_NUM_ARTICLES_BETWEEN_INTERSTITIALS = "pref_num_articles_between_interstitials";
	public static final String PREFERENCE_LAST_INTERSTITIAL_DATE = "pref_last_interstitial_date";
	public static final String PREFERENCE_NUM_INTERSTITIALS_DISPLAYED_TODAY = "pref_num_interstitials_displayed_today";
	public static final String PREFERENCE_NUM_ARTICLES_NEXT_INTERSTITIAL = "pref_num_articles_next_interstitial";
	public static final String PREFERENCE_MAX_INTERSTITIALS_PER_DAY = "pref_max_interstitials_per_day";

	public static final String PREFERENCE_LAST_REQUEST_TIME = "pref_last_request_time";

	/**
	 * The constructor is public, so separate instances can exist. They all see the same default
	 * preferences file, since each method looks it up anew.
	 */
	public SharedPreferencesManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static SharedPreferencesManager getInstance(Context context) {
		if (sInstance == null) {
			// Taking the application context keeps the cached singleton from holding on to an
			// activity.
			sInstance = new SharedPreferencesManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public void setStringPreference(String key, String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.apply();
	}
	public String getStringPreference(String key) {
		return getStringPreference(key, PREFERENCE_DEFAULT_STRING);
	}
	public String getStringPreference(String key, String defaultValue) {
		String retval;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		retval = preferences.getString(key, defaultValue);
		return retval;
	}

	public void setIntPreference(String key, int value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	public int getIntPreference(String key) {
		return getIntPreference(key, PREFERENCE_DEFAULT_INT);
	}
	public int getIntPreference(String key, int defaultValue) {
		int retval = PREFERENCE_DEFAULT_INT;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		retval = preferences.getInt(key, defaultValue);
		return retval;
	}
	/**
	 * A missing key reads as -1, so the first increment stores 0; a key holding 4 becomes 5.
	 */
	public void incrementIntPreference(String key) {
		int value = this.getIntPreference(key);
		value++;
		this.setIntPreference(key, value);
	}

	public void setDatePreference(String key, Date date) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		// date must be non-null; it is stored as a long of milliseconds since the epoch.
		editor.putLong(key, date.getTime());
		editor.apply();
	}
	public Date getDatePreference(String key) {
		Date retval = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		long value = preferences.getLong(key, PREFERENCE_DEFAULT_LONG);
		// -1 marks a missing key, so a stored date exactly one millisecond before the epoch also
		// reads back as null.
		if (value != PREFERENCE_DEFAULT_LONG) {
			retval = new Date(value);
		}
		return retval;
	}
}
