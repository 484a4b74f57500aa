/*
 * Runs as an android-job Job that downloads the articles for the league and team set in resources
 * through a Retrofit client, inserts them through the content resolver, and posts a notification
 * with the count of rows that are new. scheduleNewsFetch queues either a one-off run now or a
 * periodic run whose interval comes from the frequency preference, and it also enables or disables
 * the library's boot receiver. cancelNewsFetch drops the periodic run. JobCreator maps both tags
 * to a fresh NewsService. While a run is in progress, the static isFetching flag is true and a
 * local broadcast tells listeners to show or hide progress; after the first fetch, each request
 * sends the poll timestamp the previous response named.
 */
package com.zalbevan.android.app.sportsnews.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobBootReceiver;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalbevan.android.app.sportsnews.App;
import com.zalbevan.android.app.sportsnews.Config;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.SNApplication;
import com.zalbevan.android.app.sportsnews.activity.SplashActivity;
import com.zalbevan.android.app.sportsnews.helper.DateHelper;
import com.zalbevan.android.app.sportsnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.sportsnews.model.Article;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb;
import com.zalbevan.android.app.sportsnews.webservice.request.SmashRequestNewsInterceptor;
import com.zalbevan.android.app.sportsnews.webservice.request.SportsMashNewsService;
import com.zalbevan.android.app.sportsnews.webservice.response.GetNewsArticlesResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.ISmashResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.deserializer.GetNewsArticlesResponseDeserializer;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

/**
 * Fetches the team's news from the SportsMash API into ZenNewsProvider, as an android-job Job.
 */
public class NewsService extends Job {

    private static final String TAG = NewsService.class.getSimpleName();

    private static final String SPORTS_MASH_NEWS_SERVICE_URI = "https://services.api-host.example/v1/news/";

    /**
     * JobCreator.create must recognise both tags. cancelNewsFetch removes only the periodic one,
     * so a pending immediate run is left in place.
     */
    private static final String JOB_TAG_FETCH_NOW = "NewsFetchNow";
    private static final String JOB_TAG_FETCH_PERIODIC = "NewsFetchPeriodic";
    /**
     * A fixed id makes each new-articles notification replace the previous one instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Volatile so a value written on the job's thread is visible to any thread that reads it. It
     * is cleared in onRunJob's finally block even when the fetch throws.
     */
    public static volatile boolean isFetching = false;

    /**
     * START and MANUAL both take the immediate one-off path; only FETCH sets up the periodic job
     * and the boot receiver.
     */
    public enum FetchMode { START, FETCH, MANUAL }

    public static void scheduleNewsFetch(FetchMode fetchMode) {
        // Any mode other than FETCH schedules one run right away and returns without touching the
        // periodic job or the boot receiver.
        if (fetchMode != FetchMode.FETCH) {
            new JobRequest.Builder(JOB_TAG_FETCH_NOW).startNow().build().schedule();
            return;
        }

        Context context = SNApplication.getInstance();
        // With auto-update off, this returns without scheduling; a periodic job that is already
        // scheduled is not cancelled here.
        if (!App.getPrefAsBool(context, App.PREFERENCE_AUTO_UPDATE, true)) {
            return;
        }

        // The preference holds an index, stored as a string, into the minutes array. For example,
        // the tests expect index 0 to give 15 minutes and the default to give 60. A non-numeric
        // value makes parseInt throw.
        int freqIndex = Integer.parseInt(App.getPrefAsString(context, App.PREFERENCE_UPDATE_FREQUENCY,
                App.DEFAULT_VALUE_UPDATE_FREQ));
        int minutes = App.getResourceArrayInt(context, R.array.pref_list_update_freq_minutes, freqIndex);

        // setUpdateCurrent replaces an existing request with the same tag, so changing the
        // frequency leaves exactly one periodic job with the new interval.
        new JobRequest.Builder(JOB_TAG_FETCH_PERIODIC)
                .setPeriodic(TimeUnit.MINUTES.toMillis(minutes))
                .setUpdateCurrent(true)
                .build()
                .schedule();

        // android-job reschedules its jobs after a reboot through its boot receiver
        boolean startOnBoot = App.getPrefAsBool(context, App.PREFERENCE_START_ON_BOOT, true);
        // When the receiver is disabled, the periodic job is not restored after a reboot.
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, JobBootReceiver.class),
                startOnBoot ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void cancelNewsFetch() {
        JobManager.instance().cancelAllForTag(JOB_TAG_FETCH_PERIODIC);
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        Context context = getContext();

        // Progress is shown before the fetch starts. The finally block clears it even if fetchNews
        // throws; in that case the exception propagates and no notification is posted.
        setFetching(context, true);
        int newArticles;
        try {
            newArticles = fetchNews(context);
        } finally {
            setFetching(context, false);
        }

        // A notification needs at least one new row and the notifications preference, which
        // defaults to on.
        if (newArticles > 0 && App.getPrefAsBool(context, App.PREFERENCE_ENABLE_NOTIFICATIONS, true)) {
            notifyNewArticles(context, newArticles);
        }

        // SUCCESS is returned even after a network error, because fetchNews turns errors into 0,
        // so android-job never reschedules this run with backoff.
        return Result.SUCCESS;
    }

    private static void setFetching(Context context, boolean fetching) {
        isFetching = fetching;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(App.ACTION_SET_PROGRESS_VISIBILITY)
                .putExtra(App.EXTRA_PROGRESS_VISIBILITY, fetching));
    }

    /**
     * @return the number of articles that were not stored before
     */
    private static int fetchNews(Context context) {
        // The custom deserializer decides which ISmashResponse subtype a body becomes. The Gson
        // instance and the RestAdapter are rebuilt on every run.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ISmashResponse.class, new GetNewsArticlesResponseDeserializer())
                .create();

        SportsMashNewsService service = new RestAdapter.Builder()
                .setEndpoint(SPORTS_MASH_NEWS_SERVICE_URI)
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new SmashRequestNewsInterceptor())
                .build()
                .create(SportsMashNewsService.class);

        SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance(context);
        String since = preferencesManager.getStringPreference(SharedPreferencesManager.PREFERENCE_LAST_REQUEST_TIME);
        int leagueId = context.getResources().getInteger(R.integer.league_id);
        int teamId = context.getResources().getInteger(R.integer.team_id);

        ISmashResponse response;
        try {
            // An empty or missing timestamp, as on the first run, selects the two-argument call;
            // otherwise the stored timestamp is passed as the third argument.
            response = TextUtils.isEmpty(since)
                    ? service.getNewsArticles(leagueId, teamId)
                    : service.getNewsArticles(leagueId, teamId, since);
        } catch (RetrofitError retrofitError) {
            // Network, HTTP and conversion failures are logged only when Config.ERROR is set.
            // Returning here keeps the old timestamp, so the next run asks again from the same
            // point.
            if (Config.ERROR) {
                Log.e(TAG, "[fetchNews] " + retrofitError);
            }
            return 0;
        }

        // Any other response type, or null, counts as no news and leaves the stored timestamp
        // unchanged.
        if (!(response instanceof GetNewsArticlesResponse)) {
            return 0;
        }

        GetNewsArticlesResponse newsResponse = (GetNewsArticlesResponse) response;
        int newArticles = 0;
        if (newsResponse.getArticles() != null) {
            // The articles are sorted in place first, so rows are inserted in the sorted order.
            newsResponse.sort();

            ContentResolver contentResolver = context.getContentResolver();
            // The maximum id is read once, before any insert; an insert whose returned id is
            // larger counts as new. For example, with a max of 40, ids 41 and 42 count, and an
            // insert answered with id 12 does not. On an empty table the max is 0, so every
            // positive id counts.
            long maxIdBefore = getMaxArticleId(contentResolver);
            for (Article article : newsResponse.getArticles()) {
                ContentValues values = new ContentValues();
                values.put(ZenNewsDb.RssItemTable.TITLE, article.getTitle());
                values.put(ZenNewsDb.RssItemTable.LINK, article.getUri());
                values.put(ZenNewsDb.RssItemTable.DESCRIPTION, article.getDescription());
                values.put(ZenNewsDb.RssItemTable.PUB_DATE, DateHelper.formatDatabaseDate(article.getUpdatedOn()));
                values.put(ZenNewsDb.RssItemTable.CREATOR, article.getFeedName());
                values.put(ZenNewsDb.RssItemTable.AUTHOR, article.getAuthor());
                // Every stored article starts as unread.
                values.put(ZenNewsDb.RssItemTable.IS_READ, false);

                // A null uri from the provider is simply not counted.
                Uri uri = contentResolver.insert(ZenNewsDb.RssItemTable.CONTENT_URI, values);
                if (uri != null && ContentUris.parseId(uri) > maxIdBefore) {
                    newArticles++;
                }
            }
        }

        // The next-poll timestamp is saved whenever it is non-empty, even when the response
        // carried no article list.
        if (!TextUtils.isEmpty(newsResponse.getNextPollTimestamp())) {
            preferencesManager.setStringPreference(SharedPreferencesManager.PREFERENCE_LAST_REQUEST_TIME,
                    newsResponse.getNextPollTimestamp());
        }

        return newArticles;
    }

    /**
     * Takes the first column of the first row from the provider's max-index uri. It returns 0 when
     * the cursor is null or has no rows.
     */
    private static long getMaxArticleId(ContentResolver contentResolver) {
        long maxId = 0;
        Cursor c = contentResolver.query(ZenNewsDb.RssItemTable.CONTENT_MAX_INDEX_URI,
                new String[]{ZenNewsDb.RssItemTable._ID}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                maxId = c.getLong(0);
            }
            c.close();
        }
        return maxId;
    }

    private static void notifyNewArticles(Context context, int newArticles) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens the app at
        // SplashActivity; auto-cancel removes the notification when it is tapped.
        PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id is the package name followed by ".notif". The text fills in the count and
        // the team name, e.g. 3 new articles.
        Notification notification = new NotificationCompat.Builder(context, context.getPackageName() + ".notif")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notif_new_articles, newArticles,
                        context.getString(R.string.team_name)))
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .build();

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
    }

    /**
     * The constructor ignores its context. create returns null for any other tag, so this creator
     * supplies only the two news jobs.
     */
    public static class JobCreator implements com.evernote.android.job.JobCreator {

        public JobCreator(Context context) {
            // the jobs take their context from android-job
        }

        @Override
        public Job create(@NonNull String tag) {
            return (JOB_TAG_FETCH_NOW.equals(tag) || JOB_TAG_FETCH_PERIODIC.equals(tag)) ? new NewsService() : null;
        }
    }
}
