package com.zalbevan.android.app.sportsnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevan.android.app.sportsnews.App;
import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.Launcher;
import com.zalbevan.android.app.sportsnews.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class NewsListActivityTest extends AppTestBase {

    /**
     * Binds a fresh row view for the position, so it reflects the adapter's current cursor.
     */
    private static TextView title(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.txtTitle);
    }

    @Test
    public void listShowsNewestFirstUpToTheSettingWithReadRowsPlain() {
        // Limits the list to 2 rows. Three are stored out of date order, to show that the list
        // sorts by pub date and drops the oldest.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(App.PREFERENCE_NUMBER_THREADS, "2").commit();
        storeArticle("Oldest", "2026-12-01 12:00:00", false);
        storeArticle("Newest", "2026-12-03 12:00:00", true);
        storeArticle("Middle", "2026-12-02 12:00:00", false);

        ListView list = listView(openNewsList());
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Newest | Red Zone Daily | Dec 03", Launcher.textOf(newest.findViewById(R.id.txtTitle)) + " | "
                + Launcher.textOf(newest.findViewById(R.id.txtSource)) + " | " + Launcher.textOf(newest.findViewById(R.id.txtPubDate)));
        // The newest row was stored as read, so it has a plain title and the read background. The
        // unread middle row is bold.
        assertEquals(Typeface.DEFAULT, ((TextView) newest.findViewById(R.id.txtTitle)).getTypeface());
        assertEquals(list.getContext().getColor(R.color.bg_read_item), ((ColorDrawable) newest.getBackground()).getColor());
        assertEquals(Typeface.DEFAULT_BOLD, title(list, 1).getTypeface());
    }

    @Test
    public void unreadOnlyToggleAndMarkAllRead() {
        storeArticle("Read one", "2026-12-01 12:00:00", true);
        storeArticle("Unread one", "2026-12-02 12:00:00", false);
        NewsListActivity activity = openNewsList();
        ListView list = listView(activity);
        TextView empty = activity.findViewById(android.R.id.empty);

        // Switches to unread only. The list reloads asynchronously, hence waitFor.
        shadowOf(activity).clickMenuItem(R.id.toggle_read_menu_item);
        assertTrue(Launcher.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("Unread one", title(list, 0).getText().toString());
        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        // The menu title names the mode a further tap switches to.
        assertEquals("Show all", menu.findItem(R.id.toggle_read_menu_item).getTitle().toString());

        // With only unread rows shown, marking all read empties the list, and the unread-only
        // empty text appears.
        shadowOf(activity).clickMenuItem(R.id.mark_all_read_menu_item);
        assertTrue(Launcher.waitFor(() -> list.getAdapter().getCount() == 0));
        assertEquals("No unread articles.", empty.getText().toString());

        // Back to all rows: both articles are still there, now read, and the empty text returns to
        // the general one.
        shadowOf(activity).clickMenuItem(R.id.toggle_read_menu_item);
        assertTrue(Launcher.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("No Chiefs news yet. Tap Refresh to check for articles.", empty.getText().toString());
    }

    @Test
    public void longPressMarksReadOrUnreadAndOpens() {
        long id = storeArticle("Only one", "2026-12-01 12:00:00", false);
        NewsListActivity activity = openNewsList();
        ListView list = listView(activity);
        // Creates the row views so getChildAt(0) is not null.
        shadowOf(list).populateItems();

        activity.openContextMenu(list.getChildAt(0));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 opens the article and item 1 marks it read or unread. The label of item 1 flips
        // with the row's state.
        assertEquals("Mark as read", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(1);
        // Marking read turns the title plain once the list reloads.
        assertTrue(Launcher.waitFor(() -> title(list, 0).getTypeface() == Typeface.DEFAULT));

        activity.openContextMenu(list.getChildAt(0));
        menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Mark as unread", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, opened.getLongExtra(ViewItemActivity.KEY_NEWS_ITEM_ID, -1));
    }

    @Test
    public void tappingRowMarksItReadAndOpensTheArticle() {
        long id = storeArticle("Tap me", "2026-12-01 12:00:00", false);
        NewsListActivity activity = openNewsList();
        ListView list = listView(activity);

        // The id passed is the row id, which becomes the extra of the opened activity.
        list.performItemClick(null, 0, id);
        assertTrue(Launcher.waitFor(() -> title(list, 0).getTypeface() == Typeface.DEFAULT));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getLongExtra(ViewItemActivity.KEY_NEWS_ITEM_ID, -1));
    }

    @Test
    public void aboutShowsVersionAndContactAddress() {
        NewsListActivity activity = openNewsList();
        shadowOf(activity).clickMenuItem(R.id.preferences_menu_about);

        String about = Launcher.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(about, about.contains("Version 4.1.1"));
        assertTrue(about, about.contains("chiefsnews@sportsnews.example"));
    }

    @Test
    public void whatsNewShowsOnceForThisVersion() {
        // The first open shows what's new and stores this version as the last run one. A second
        // open finds it stored and shows nothing.
        openNewsList();
        Dialog whatsNew = ShadowDialog.getLatestDialog();
        assertTrue(Launcher.textOf(whatsNew.getWindow().getDecorView()).startsWith("What's new in version 4.1.1"));
        assertEquals("4.1.1", App.getPrefAsString(RuntimeEnvironment.getApplication(), App.PREFERENCE_LAST_RUN_VERSION, ""));

        // Clears the recorded dialog so assertNull sees only dialogs from the second open.
        ShadowDialog.reset();
        openNewsList();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitAsksWhetherToKeepUpdating() {
        NewsListActivity activity = openNewsList();
        shadowOf(activity).clickMenuItem(R.id.exit_menu_item);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Keep checking for news after you exit?", shadowOf(dialog).getMessage().toString());
        // Keeping updates leaves the periodic fetch at the default 60 minutes. Declining cancels
        // it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the main looper a second to act on the button and finish the activity.
        Launcher.idleFor(1);
        assertTrue(activity.isFinishing());
        assertEquals(60, periodicFetchMinutes());

        activity = openNewsList();
        shadowOf(activity).clickMenuItem(R.id.exit_menu_item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Launcher.idleFor(1);
        assertTrue(activity.isFinishing());
        assertEquals(0, periodicFetchMinutes());
    }

    @Test
    public void exitWithAutoUpdateOffStopsTheFetchAndCloses() {
        NewsListActivity activity = openNewsList();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(App.PREFERENCE_AUTO_UPDATE, false).commit();
        // Clears the what's-new dialog from opening the list, so the check below sees only what
        // exit shows.
        ShadowDialog.reset();

        // With auto-update off, exit asks nothing, finishes and leaves no periodic fetch.
        shadowOf(activity).clickMenuItem(R.id.exit_menu_item);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        assertEquals(0, periodicFetchMinutes());
    }
}
