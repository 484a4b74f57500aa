/*
 * Gives the Robolectric tests helpers that rewrite the JSON and secret files under
 * target/stub-data, build article JSON, insert rows through the provider, open the news list and
 * read the periodic fetch interval. After every test, cleanSlate copies the sample files back over
 * the served ones and clears static singletons and flags, so the next test starts from the sample
 * data and a fresh JobManager.
 */
package com.zalbevan.android.app.sportsnews;

import android.content.ContentValues;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ListView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.zalbevan.android.app.sportsnews.activity.NewsListActivity;
import com.zalbevan.android.app.sportsnews.activity.SplashActivity;
import com.zalbevan.android.app.sportsnews.manager.AdManager;
import com.zalbevan.android.app.sportsnews.manager.AnalyticsManager;
import com.zalbevan.android.app.sportsnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb;
import com.zalbevan.android.app.sportsnews.service.NewsService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/** Shared by the tests: the stand-in server's data files, and a clean slate after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Both paths are relative to the working directory. STUB_DATA holds the files that are served,
     * and SAMPLE holds the originals that cleanSlate copies back after each test.
     */
    private static final Path STUB_DATA = Paths.get("target", "stub-data");
    private static final Path SAMPLE = Paths.get("stubs", "sample");

    /** Replaces a data file the stand-in server reads on each request (config.json, articles.json, secret). */
    public static void serve(String file, String content) throws IOException {
        // Overwrites the whole file. Only config.json, articles.json and secret are restored
        // afterwards, so any other name written here stays changed.
        Files.write(STUB_DATA.resolve(file), content.getBytes("UTF-8"));
    }

    /** One article of this build's team (league 1, team 16) in the stand-in's articles file. */
    public static String article(String title, String uri, String updatedOn) {
        // The values are concatenated without escaping, so a title or uri containing a quote or
        // backslash breaks the JSON. The title also becomes the description paragraph, and
        // createdOn and updatedOn get the same value.
        return "{\"leagueId\": 1, \"teamId\": 16, \"feedName\": \"Arrowhead Report\", \"uri\": \"" + uri
                + "\", \"title\": \"" + title + "\", \"description\": \"<p>" + title + "</p>\", \"author\": \"Dana Whitfield\","
                + " \"createdOn\": \"" + updatedOn + "\", \"updatedOn\": \"" + updatedOn + "\"}";
    }

    /** Stores an article as the fetch job does, through ZenNewsProvider; returns its row id. */
    public static long storeArticle(String title, String pubDate, boolean isRead) {
        ContentValues values = new ContentValues();
        values.put(ZenNewsDb.RssItemTable.TITLE, title);
        // The link's last path segment is the title with spaces turned into hyphens; the view-item
        // tests expect that link back.
        values.put(ZenNewsDb.RssItemTable.LINK, "http://www.example.com/" + title.replace(' ', '-'));
        // The feedflare div is there so the tests can check that the article view strips it.
        values.put(ZenNewsDb.RssItemTable.DESCRIPTION, "<p>" + title + "</p><div class=\"feedflare\"><a>flare</a></div>");
        values.put(ZenNewsDb.RssItemTable.PUB_DATE, pubDate);
        values.put(ZenNewsDb.RssItemTable.CREATOR, "Red Zone Daily");
        values.put(ZenNewsDb.RssItemTable.AUTHOR, "Marcus Leland");
        values.put(ZenNewsDb.RssItemTable.IS_READ, isRead);
        // The row id is parsed from the last segment of the returned uri. A null uri from insert
        // makes this throw.
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ZenNewsDb.RssItemTable.CONTENT_URI, values).getLastPathSegment());
    }

    public static NewsListActivity openNewsList() {
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        // Waits until the list's loader has delivered a cursor. waitFor's false result on a
        // 10-second timeout is ignored here.
        Launcher.waitFor(() -> ((SimpleCursorAdapter) listView(list).getAdapter()).getCursor() != null);
        return list;
    }

    public static ListView listView(NewsListActivity list) {
        return list.findViewById(android.R.id.list);
    }

    /** Minutes between the periodic fetches android-job holds, 0 when none is scheduled. */
    public static long periodicFetchMinutes() {
        // Returns the interval of the first periodic request found. For example, 3,600,000 ms
        // becomes 60 minutes.
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            if (request.isPeriodic()) {
                return TimeUnit.MILLISECONDS.toMinutes(request.getIntervalMs());
            }
        }
        return 0;
    }

    /** Clears the app's and android-job's singletons, which outlive one test's application. */
    private static void resetSingletons() {
        // These field names are resolved by reflection, so renaming a field in those classes makes
        // this fail at run time.
        ReflectionHelpers.setStaticField(SharedPreferencesManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AnalyticsManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AdManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AdManager.class, "bannerAdView", null);
        ReflectionHelpers.setStaticField(AdManager.class, "interstitialAdView", null);
        ReflectionHelpers.setStaticField(AdManager.class, "interstitialReady", false);
        // With the instance nulled, the next JobManager creation builds a new one bound to the new
        // test application.
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        SplashActivity.SHOWN_SPLASH_SCREEN = false;
        NewsService.isFetching = false;
    }

    @After
    public void cleanSlate() throws IOException {
        // The files are restored first; if a copy throws IOException, resetSingletons is skipped
        // for this test.
        for (String file : new String[]{"config.json", "articles.json", "secret"}) {
            Files.copy(SAMPLE.resolve(file), STUB_DATA.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        }
        resetSingletons();
    }
}
