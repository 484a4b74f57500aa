/*
 * Checks the splash screen's timing and its handling of the served config. The list opens only
 * after three seconds, and a back press cancels that. The interstitial figures are stored as
 * integers, with -1 for a non-numeric value. A deprecation message replaces the list with an
 * update dialog whose buttons open the store or close the app.
 */
package com.zalbevan.android.app.sportsnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.Launcher;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.manager.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestBase {

    /**
     * finishBackgroundTasks lets the config download finish and store its values before a test
     * reads preferences or moves the clock.
     */
    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Launcher.finishBackgroundTasks();
        return splash;
    }

    @Test
    public void opensNewsListAfterThreeSeconds() {
        SplashActivity splash = startSplash();
        assertEquals("Football News", ((TextView) splash.findViewById(R.id.tv_sport)).getText().toString());

        // After two seconds nothing has started; one more second reaches the three-second delay.
        Launcher.idleFor(2);
        assertNull(shadowOf(splash).getNextStartedActivity());

        Launcher.idleFor(1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringSplashKeepsNewsListClosed() {
        SplashActivity splash = startSplash();
        // A back press during the splash stops the scheduled start, so nothing opens even after
        // the full delay.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Launcher.idleFor(3);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void configKeepsInterstitialFiguresAndDeprecatedVersionAsksForUpdate() throws Exception {
        // The values arrive as strings. "oops" cannot be parsed, so it is stored as -1, and the
        // non-empty deprecation text becomes the dialog's message.
        serve("config.json", "{\"VERSION_DEPRECATED\": \"Version 4.1.1 is retired.\", \"MAX_INTERSTITIALS_PER_DAY\": \"5\","
                + " \"NUM_ARTICLES_FIRST_DAILY_INTERSTITIAL\": \"2\", \"NUM_ARTICLES_BETWEEN_INTERSTITIALS\": \"oops\"}");
        SplashActivity splash = startSplash();

        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(splash);
        assertEquals(5, prefs.getIntPreference(SharedPreferencesManager.PREFERENCE_MAX_INTERSTITIALS_PER_DAY));
        assertEquals(2, prefs.getIntPreference(SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_FIRST_DAILY_INTERSTITIAL));
        assertEquals(-1, prefs.getIntPreference(SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_BETWEEN_INTERSTITIALS));

        Launcher.idleFor(3);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 4.1.1 is retired.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idleFor(1);
        // The positive button opens the store page for the app's package and finishes the splash.
        assertEquals("market://details?id=com.zalbevan.android.app.nfl.chiefsnews",
                shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deprecatedVersionCloseButtonClosesApp() throws Exception {
        // The deprecation text is empty, so after the second launch the latest dialog shows the
        // default message from resources instead.
        serve("config.json", "{\"VERSION_DEPRECATED\": \"\"}");
        startSplash();

        SplashActivity relaunched = startSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(relaunched.getString(R.string.app_deprecated_version_message_default),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.idleFor(1);
        assertTrue(relaunched.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
