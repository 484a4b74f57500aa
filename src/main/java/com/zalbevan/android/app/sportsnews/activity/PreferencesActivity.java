/*
 * Shows the app's settings screen from the preferences XML and reacts to edits of the auto-update,
 * start-on-boot and update-frequency entries. Auto-update gates the other two: when it is off they
 * are disabled, and start-on-boot is also unchecked. The frequency entry stores an index into a
 * string array, which is used to build its summary. Changes to auto-update or frequency are
 * announced with a local broadcast. An AppCompatDelegate, created lazily, receives the activity's
 * lifecycle calls so this PreferenceActivity can show a support action bar with a custom logo
 * view.
 */
package com.zalbevan.android.app.sportsnews.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import com.zalbevan.android.app.sportsnews.App;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.manager.AnalyticsManager;

public class PreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, View.OnClickListener {

    private CheckBoxPreference mPrefAutoUpdate;
    private CheckBoxPreference mPrefStartOnBoot;
    private ListPreference mPrefUpdateFreq;

    /**
     * Created on first use by getDelegate; each lifecycle override forwards to it after calling
     * super.
     */
    private AppCompatDelegate mDelegate;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set up after super.onCreate, so that PreferenceActivity's content reaches its list before the delegate wraps the window
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        getDelegate().getSupportActionBar().setCustomView(R.layout.action_bar_logo_view_view_item);
        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mPrefAutoUpdate = (CheckBoxPreference) findPreference(App.PREFERENCE_AUTO_UPDATE);
        mPrefAutoUpdate.setOnPreferenceChangeListener(this);

        mPrefStartOnBoot = (CheckBoxPreference) findPreference(App.PREFERENCE_START_ON_BOOT);
        mPrefStartOnBoot.setOnPreferenceChangeListener(this);

        mPrefUpdateFreq = (ListPreference) findPreference(App.PREFERENCE_UPDATE_FREQUENCY);
        mPrefUpdateFreq.setOnPreferenceChangeListener(this);
        // set summary for mPrefUpdateFreq
        int minutesSummaryIndex = Integer.parseInt(prefs.getString(App.PREFERENCE_UPDATE_FREQUENCY, App.DEFAULT_VALUE_UPDATE_FREQ));
        String minutesSummary = getResources().getStringArray(R.array.pref_list_update_freq_entries)[minutesSummaryIndex];
        mPrefUpdateFreq.setSummary(minutesSummary);

        // Matches the disabled state that onPreferenceChange applies when auto-update is turned
        // off, but leaves start-on-boot's checked state as stored.
        if (!mPrefAutoUpdate.isChecked()) {
            mPrefStartOnBoot.setEnabled(false);
            mPrefUpdateFreq.setEnabled(false);
        }

        // The back item's clicks go to onClick, which closes this screen.
        findViewById(R.id.ll_back_item).setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance(this).trackPageView(this, "/Preferences");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Set only for the two keys below, so a change to start-on-boot alone sends no broadcast.
        boolean shouldNotifyPrefsChanged = false;

        String key = preference.getKey();
        if (key.equals(App.PREFERENCE_AUTO_UPDATE)) {
            // A checkbox preference passes its new state as a Boolean.
            boolean autoUpdate = (Boolean) newValue;
            if (autoUpdate) {
                mPrefStartOnBoot.setEnabled(true);
                mPrefUpdateFreq.setEnabled(true);
            } else {
                // Unchecking start-on-boot as well keeps it from staying on while auto-update is
                // off.
                mPrefStartOnBoot.setChecked(false);
                mPrefStartOnBoot.setEnabled(false);
                mPrefUpdateFreq.setEnabled(false);
            }
            shouldNotifyPrefsChanged = true;
        } else if (key.equals(App.PREFERENCE_UPDATE_FREQUENCY)) {
            // List preference values arrive as strings, so the index is parsed the same way as in
            // onCreate.
            int index = Integer.parseInt((String) newValue);
            String summary = getResources().getStringArray(R.array.pref_list_update_freq_entries)[index];
            mPrefUpdateFreq.setSummary(summary);
            shouldNotifyPrefsChanged = true;
        }

        if (shouldNotifyPrefsChanged) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent(App.ACTION_PREFERENCES_CHANGED));
        }

        // Returning true accepts every change, so the new value is saved.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back item is handled; clicks from any other view do nothing.
        switch (id) {
            case R.id.ll_back_item:
                AnalyticsManager.getInstance(this).trackButtonClick(this,
                        AnalyticsManager.ANALYTICS_EVENT_CATEGORY_VIEW_ITEM, "(App logo/title)");
                finish();
                break;
        }
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            // Passing null registers no callback with the delegate.
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }
}
