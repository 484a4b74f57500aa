/*
 * Checks the app-rating prompt on the news list. It appears only once enough launches have
 * happened and the recorded first launch is old enough. Choosing rate opens the store listing, and
 * after that the prompt is not shown again. Launches are simulated by opening the news list
 * repeatedly, and the prompt's own preferences are edited to age the first launch.
 */
package com.zalbevan.android.app.sportsnews.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.activity.NewsListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

public class RateHelperTest extends AppTestBase {

    /**
     * Opens the news list the given number of times and returns the last instance, or null for
     * zero. The dialog record is reset before each open, so getLatestAlertDialog afterwards
     * reflects only the final launch.
     */
    private static NewsListActivity launch(int times) {
        NewsListActivity list = null;
        for (int i = 0; i < times; i++) {
            ShadowAlertDialog.reset();
            list = openNewsList();
        }
        return list;
    }

    /** Moves the first launch that the rate prompt remembers to the given number of days ago. */
    private static void firstLaunchDaysAgo(int days) {
        // The commit is synchronous, so the next launch already reads the aged date.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE).edit()
                .putLong("date_first_launch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).commit();
    }

    @Test
    public void rateDialogWaitsForTheTenthLaunch() {
        // One launch comes before aging, so the eight further launches make nine in total with the
        // age condition already met.
        launch(1);
        firstLaunchDaysAgo(8);
        launch(8);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        launch(1);
        // The tenth launch is the first that shows the prompt.
        assertEquals("Rate Chiefs News", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void rateDialogWaitsForSevenDaysThenRateOpensTheStoreOnce() {
        // Ten launches on the same day reach the count but not the age, so no prompt appears.
        launch(10);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        firstLaunchDaysAgo(8);
        NewsListActivity list = launch(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the rate choice; it starts a market-scheme view of the app's
        // store page from the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.zalbevan.android.app.nfl.chiefsnews",
                shadowOf(list).getNextStartedActivity().getDataString());

        // Once rated, a further launch shows no prompt even though both conditions still hold.
        launch(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
