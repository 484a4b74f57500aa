/*
 * Opens ViewItemActivity on rows stored through the provider and checks the header texts and the
 * story with feedflare removed. It also checks the full-story link (an external browser when one
 * resolves, the in-app WebView with the text-zoom setting otherwise), the text that share sends,
 * and the back item.
 */
package com.zalbevan.android.app.sportsnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.Launcher;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class ViewItemActivityTest extends AppTestBase {

    /**
     * The activity finds its row by the id passed in the extra.
     */
    private static ViewItemActivity openArticle(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewItemActivity.class)
                .putExtra(ViewItemActivity.KEY_NEWS_ITEM_ID, id);
        return Robolectric.buildActivity(ViewItemActivity.class, intent).setup().get();
    }

    /**
     * Share starts a background task, so the test waits for it, expects a chooser wrapping the
     * send intent, and returns that intent's text.
     */
    private static String sharedText(ViewItemActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.share_menu_item);
        Launcher.finishBackgroundTasks();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void showsTitleSourceDateAuthorAndStoryWithoutFeedFlare() {
        // The source line shows the stored creator, the date is reduced to month abbreviation and
        // day, and the story body keeps only the paragraph, without the feedflare div.
        ViewItemActivity activity = openArticle(storeArticle("Chiefs win", "2026-12-01 12:00:00", false));

        assertEquals("Chiefs win | Red Zone Daily | Dec 01 | Author: Marcus Leland", Launcher.textOf(activity.findViewById(R.id.txtTitle))
                + " | " + Launcher.textOf(activity.findViewById(R.id.txtSource)) + " | " + Launcher.textOf(activity.findViewById(R.id.txtPubDate))
                + " | " + Launcher.textOf(activity.findViewById(R.id.txtAuthor)));
        String story = shadowOf((WebView) activity.findViewById(R.id.summaryWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(story, story.contains("<body><p>Chiefs win</p></body>"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullArticleLink).getVisibility());
    }

    @Test
    public void fullStoryOpensTheArticleInACustomTab() {
        ViewItemActivity activity = openArticle(storeArticle("Chiefs win", "2026-12-01 12:00:00", false));
        // The link opens a view intent aimed at a specific browser package and finishes the
        // article screen.
        activity.findViewById(R.id.fullArticleLink).performClick();

        Intent customTab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, customTab.getAction());
        assertEquals("com.android.chrome", customTab.getPackage());
        assertEquals("http://www.example.com/Chiefs-win", customTab.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullStoryWithoutBrowserOpensInAppBrowserWithItsSettings() {
        // The text zoom is stored as a TextSize enum name. checkActivities(true) makes starting an
        // activity that nothing resolves fail, which forces the in-app browser.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefWebviewTextZoom", "LARGER").commit();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ViewItemActivity activity = openArticle(storeArticle("Chiefs win", "2026-12-01 12:00:00", false));
        // The test builds the menu itself so it can check item visibility after switching to the
        // browser.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        shadowOf(activity).clickMenuItem(R.id.browser_menu_item);
        WebView browser = activity.findViewById(R.id.articleWebView);
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contentArea).getVisibility());
        assertEquals("http://www.example.com/Chiefs-win", shadowOf(browser).getLastLoadedUrl());
        assertEquals(WebSettings.TextSize.LARGER, browser.getSettings().getTextSize());
        assertTrue(menu.findItem(R.id.left_arrow_menu_item).isVisible());
        assertTrue(menu.findItem(R.id.right_arrow_menu_item).isVisible());
        assertFalse(menu.findItem(R.id.browser_menu_item).isVisible());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareSendsTheShortLinkOrTheLongOneWhenShorteningFails() {
        ViewItemActivity activity = openArticle(storeArticle("Chiefs win", "2026-12-01 12:00:00", false));
        // The first share carries a shortened link, which the regex accepts with any word
        // characters as its code.
        assertTrue(sharedText(activity).matches("Chiefs news: http://is\\.gd/\\w+ \\(shared from Chiefs News\\)"));

        ContentValues refusedLink = new ContentValues();
        refusedLink.put(ZenNewsDb.RssItemTable.LINK, "http://is.gd/abcd");
        // With a null selection, every row's link is set to an already-shortened address.
        // Reopening id 1 relies on a fresh database in which the row stored above is the first.
        RuntimeEnvironment.getApplication().getContentResolver().update(ZenNewsDb.RssItemTable.CONTENT_URI, refusedLink, null, null);
        activity = openArticle(1);
        // The shared text then carries the stored link unchanged.
        assertEquals("Chiefs news: http://is.gd/abcd (shared from Chiefs News)", sharedText(activity));
    }

    @Test
    public void appLogoClosesTheArticle() {
        ViewItemActivity activity = openArticle(storeArticle("Chiefs win", "2026-12-01 12:00:00", false));
        // Pressing the back item in the header finishes the article activity.
        activity.findViewById(R.id.ll_back_item).performClick();
        assertTrue(activity.isFinishing());
    }
}
