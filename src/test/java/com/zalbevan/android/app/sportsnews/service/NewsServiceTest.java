/*
 * Tests the news fetch end to end. serve supplies the response bodies, opening the list or calling
 * scheduleNewsFetch queues a fetch, and Launcher.runScheduledJobs runs it. The tests check what
 * lands in the content provider, the last-request time kept in SharedPreferencesManager, the
 * progress broadcasts, the list rows and the new-article notification. A mismatched digest secret
 * and a body that is not JSON must each store nothing and leave the last-request time unchanged.
 */
package com.zalbevan.android.app.sportsnews.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalbevan.android.app.sportsnews.App;
import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.Launcher;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.activity.NewsListActivity;
import com.zalbevan.android.app.sportsnews.helper.DateHelper;
import com.zalbevan.android.app.sportsnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb;
import com.zalbevan.android.app.sportsnews.webservice.response.ErrorResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.ISmashResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.deserializer.GetNewsArticlesResponseDeserializer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsServiceTest extends AppTestBase {

    /**
     * B is dated one day after A, so B sorts first in the list and becomes the last-request time.
     */
    private static final String A = article("Chiefs win the opener", "https://www.example.com/a", "2026-12-01 10:00:00");
    private static final String B = article("Chiefs sign a kicker", "https://www.example.com/b", "2026-12-02 10:00:00");

    private final Context app = RuntimeEnvironment.getApplication();

    private int storedArticles() {
        return app.getContentResolver().query(ZenNewsDb.RssItemTable.CONTENT_URI, null, null, null, null).getCount();
    }

    /**
     * Holds the newest publication date from the last successful answer; later answers are
     * compared against it.
     */
    private String lastRequestTime() {
        return SharedPreferencesManager.getInstance(app).getStringPreference(SharedPreferencesManager.PREFERENCE_LAST_REQUEST_TIME);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void fetchStoresArticlesThenOnlyThoseSinceTheLastAnswer() throws Exception {
        final List<Boolean> progress = new ArrayList<>();
        // Records each progress-visibility flag in arrival order, so the test can check the fetch
        // turned progress on first and off last.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getBooleanExtra(App.EXTRA_PROGRESS_VISIBILITY, false));
            }
        }, new IntentFilter(App.ACTION_SET_PROGRESS_VISIBILITY));
        serve("articles.json", "[" + A + "," + B + "]");

        NewsListActivity list = openNewsList();
        Launcher.runScheduledJobs();
        ListAdapter rows = listView(list).getAdapter();
        // Waits until the list adapter shows both stored rows.
        assertTrue(Launcher.waitFor(() -> rows.getCount() == 2));
        // Rows are ordered newest first, so B comes before A.
        assertEquals("Chiefs sign a kicker", Launcher.textOf(rows.getView(0, null, null).findViewById(R.id.txtTitle)));
        assertEquals("2026-12-02 10:00:00", lastRequestTime());
        assertEquals(true, progress.get(0));
        assertEquals(false, progress.get(progress.size() - 1));
        // The notification counts the articles that the fetch newly stored.
        assertEquals("2 new Chiefs articles", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // a newer article, and an older one the last answer already covered
        serve("articles.json", "[" + A + "," + B + ","
                + article("Chiefs clinch the division", "https://www.example.com/c", "2026-12-03 10:00:00") + ","
                + article("Chiefs practice report", "https://www.example.com/old", "2026-11-30 10:00:00") + "]");
        // The refresh menu item queues another fetch, which runs on the next runScheduledJobs.
        shadowOf(list).clickMenuItem(R.id.refresh_menu_item);
        Launcher.runScheduledJobs();

        // Only the newer article is added: A and B are already stored, and the one older than the
        // last-request time is dropped. So the rows go from two to three, and the notification
        // counts one.
        assertTrue(Launcher.waitFor(() -> rows.getCount() == 3));
        assertEquals("Chiefs clinch the division", Launcher.textOf(rows.getView(0, null, null).findViewById(R.id.txtTitle)));
        assertEquals(3, storedArticles());
        assertEquals("2026-12-03 10:00:00", lastRequestTime());
        assertEquals("1 new Chiefs articles", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void refusedDigestOrFailedRequestStoresNothingAndKeepsSince() throws Exception {
        serve("articles.json", "[" + A + "]");
        openNewsList();
        Launcher.runScheduledJobs();
        assertEquals(1, storedArticles());

        serve("articles.json", "[" + A + "," + B + "]");
        // With a different secret the digest does not match, so the answer is refused and the
        // count stays at one.
        serve("secret", "not-the-apps-secret");
        NewsService.scheduleNewsFetch(NewsService.FetchMode.MANUAL);
        Launcher.runScheduledJobs();
        assertEquals(1, storedArticles());

        // Restores the expected secret, so that the next failure comes only from the unparsable
        // body.
        serve("secret", "sportsmash-shared-secret");
        serve("articles.json", "this is not JSON");
        NewsService.scheduleNewsFetch(NewsService.FetchMode.MANUAL);
        Launcher.runScheduledJobs();
        assertEquals(1, storedArticles());
        // After both failures the last-request time is still A's date, and isFetching has been
        // cleared.
        assertEquals("2026-12-01 10:00:00", lastRequestTime());
        assertEquals(false, NewsService.isFetching);
    }

    @Test
    public void articleDatedMinutesAheadOfTheClockKeepsItsDate() throws Exception {
        // Uses a date 5 × 60 × 1000 = 300000 ms ahead of now; the stored date must equal it
        // exactly rather than be moved to the current time.
        String soon = DateHelper.formatDatabaseDate(new Date(System.currentTimeMillis() + 5 * 60 * 1000));
        serve("articles.json", "[" + article("Chiefs kick off", "https://www.example.com/k", soon) + "]");
        openNewsList();
        Launcher.runScheduledJobs();

        Cursor stored = app.getContentResolver().query(ZenNewsDb.RssItemTable.CONTENT_URI, null, null, null, null);
        assertTrue(stored.moveToFirst());
        assertEquals(soon, stored.getString(stored.getColumnIndex(ZenNewsDb.RssItemTable.PUB_DATE)));
    }

    @Test
    public void errorReplyParsesAsAnErrorResponse() {
        // Registers the articles deserializer for ISmashResponse; a body keyed by ErrorResponse
        // yields an ErrorResponse carrying code 401.
        Gson gson = new GsonBuilder().registerTypeAdapter(ISmashResponse.class, new GetNewsArticlesResponseDeserializer()).create();
        ISmashResponse reply = gson.fromJson("{\"ErrorResponse\": {\"errorCode\": 401, \"errorMessage\": \"Invalid PasswordDigest\"}}", ISmashResponse.class);
        assertEquals(401, ((ErrorResponse) reply).getErrorCode());
    }

    @Test
    public void noNotificationWhenNotificationsAreOff() throws Exception {
        // Commits synchronously before the fetch, so the article is still stored but no
        // notification is posted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(App.PREFERENCE_ENABLE_NOTIFICATIONS, false).commit();
        serve("articles.json", "[" + A + "]");
        openNewsList();
        Launcher.runScheduledJobs();

        assertEquals(1, storedArticles());
        assertTrue(notifications().isEmpty());
    }
}
