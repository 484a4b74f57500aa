/*
 * Checks that each screen opened sets its page path as the screen name on the Google Analytics
 * tracker. The screen name is read back from the private tracker field by reflection.
 */
package com.zalbevan.android.app.sportsnews.manager;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.analytics.Tracker;
import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.activity.PreferencesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AnalyticsManagerTest extends AppTestBase {

    @Test
    public void eachScreenIsTrackedAsAPageView() {
        openNewsList();
        Tracker tracker = ReflectionHelpers.getField(AnalyticsManager.getInstance(RuntimeEnvironment.getApplication()), "mTracker");
        // "&cd" holds the last screen name set, so it changes as each screen opens.
        assertEquals("/NewsList", tracker.get("&cd"));

        Robolectric.buildActivity(PreferencesActivity.class).setup();
        assertEquals("/Preferences", tracker.get("&cd"));
    }
}
