/*
 * Drives the settings list by clicking rows at fixed positions and answering the frequency dialog.
 * It then checks summaries, enabled and checked states, the periodic interval android-job holds,
 * and the boot receiver's component state.
 */
package com.zalbevan.android.app.sportsnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.ListView;

import com.evernote.android.job.JobBootReceiver;
import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.Launcher;
import com.zalbevan.android.app.sportsnews.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@SuppressWarnings("deprecation")
public class PreferencesActivityTest extends AppTestBase {

    /**
     * These positions must follow the order of the preferences on the screen; reordering them
     * there makes the clicks hit other rows.
     */
    private static final int AUTO_UPDATE = 0;
    private static final int START_ON_BOOT = 1;
    private static final int UPDATE_FREQ = 2;

    private static PreferencesActivity openSettings() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // populateItems creates the list's child views, so getChildAt can return rows for the
        // clicks.
        shadowOf(settings.getListView()).populateItems();
        return settings;
    }

    private static void click(PreferencesActivity settings, int position) {
        ListView list = settings.getListView();
        // The position doubles as the item id. The one-second idle lets the preference change
        // listeners run and reschedule the job.
        list.performItemClick(list.getChildAt(position), position, position);
        Launcher.idleFor(1);
    }

    @Test
    public void frequencyChangeShowsTheChoiceAndReschedulesTheFetch() {
        // Opening the news list schedules the periodic fetch at the default of 60 minutes.
        openNewsList();
        assertEquals(60, periodicFetchMinutes());
        PreferencesActivity settings = openSettings();
        assertEquals("1 hour", settings.findPreference("prefUpdateFreq").getSummary().toString());

        // Unchecking start-on-boot, which defaults to on, means the reschedule triggered by the
        // frequency change disables the boot receiver.
        click(settings, START_ON_BOOT);
        click(settings, UPDATE_FREQ);
        // Item 0 of the frequency dialog is the 15-minute choice.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Launcher.idleFor(1);

        assertEquals("15 minutes", settings.findPreference("prefUpdateFreq").getSummary().toString());
        assertEquals(15, periodicFetchMinutes());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, settings.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(settings, JobBootReceiver.class)));
    }

    @Test
    public void autoUpdateOffDisablesItsSettingsAndStopsTheFetch() {
        openNewsList();
        PreferencesActivity settings = openSettings();

        // Turning auto-update off unchecks and disables start-on-boot, disables the frequency
        // setting and cancels the periodic job, which leaves 0 minutes.
        click(settings, AUTO_UPDATE);
        CheckBoxPreference startOnBoot = (CheckBoxPreference) settings.findPreference("prefStartOnBoot");
        assertFalse(startOnBoot.isChecked());
        assertFalse(startOnBoot.isEnabled());
        assertFalse(settings.findPreference("prefUpdateFreq").isEnabled());
        assertEquals(0, periodicFetchMinutes());
    }

    @Test
    public void appLogoClosesSettings() {
        PreferencesActivity settings = openSettings();
        // the AppCompat delegate was set up: the settings get its widgets too
        assertTrue(settings.getListView().getChildAt(AUTO_UPDATE).findViewById(android.R.id.checkbox) instanceof AppCompatCheckBox);
        // Pressing the back item in the header finishes the settings activity.
        settings.findViewById(R.id.ll_back_item).performClick();
        assertTrue(settings.isFinishing());
    }
}
