/*
 * Shows stored news items in a list, loaded through a CursorLoader whose query limit comes from a
 * preference and whose selection can be narrowed to unread rows. Opening an item marks it read and
 * starts ViewItemActivity for a result. The options and context menus toggle read flags, trigger a
 * manual fetch, switch the unread-only view and exit. onCreate schedules fetches, creates the
 * notification channel and registers a preference receiver until onDestroy; onStart and onStop
 * register a progress receiver that swaps the refresh icon. The mShouldHideReadItems flag drives
 * the menu resource, the loader selection and the empty-list text together.
 */
package com.zalbevan.android.app.sportsnews.activity;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zalbevan.android.app.sportsnews.App;
import com.zalbevan.android.app.sportsnews.BuildConfig;
import com.zalbevan.android.app.sportsnews.Config;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.helper.DateHelper;
import com.zalbevan.android.app.sportsnews.helper.DialogHelper;
import com.zalbevan.android.app.sportsnews.helper.NewsItemHelper;
import com.zalbevan.android.app.sportsnews.helper.RateHelper;
import com.zalbevan.android.app.sportsnews.manager.AdManager;
import com.zalbevan.android.app.sportsnews.manager.AnalyticsManager;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb;
import com.zalbevan.android.app.sportsnews.service.NewsService;

/**
 * Serves as its own loader callback and list click listener, so the list, the loader and both
 * menus share the fields below.
 */
public class NewsListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{
    private final static String TAG = NewsListActivity.class.getSimpleName();

    /**
     * Caps each title TextView at two lines in NewsDataViewBinder.
     */
    private final static byte MAX_LINES_TITLE = 2;
    /**
     * Passed to startActivityForResult in showRssItem and checked again in onActivityResult.
     */
    private static final int REQUEST_CODE_VIEW_ITEM = 0;
    /**
     * Public so the item view can return it; when it comes back for REQUEST_CODE_VIEW_ITEM, this
     * list finishes.
     */
    public static final int RESULT_CODE_APP_UPDATE = 1;
    /**
     * Loader selection used while read items are hidden; it matches rows whose read flag is stored
     * as 0.
     */
    private static final String WHERE_CLAUSE_UNREAD_ONLY = ZenNewsDb.RssItemTable.IS_READ + " = 0";
    private SimpleCursorAdapter mAdapter;
    private ListView mListView;
    /**
     * Null until onPrepareOptionsMenu first runs, and setProgressIconVisibility does nothing while
     * it is null.
     */
    private MenuItem mRefreshMenuItem;
    /**
     * Flipped by toggleUnreadOnly, and read by onPrepareOptionsMenu, onCreateLoader and
     * toggleEmptyListText, so these three stay in step.
     */
    private boolean mShouldHideReadItems = false;
    /**
     * Set in onItemClick and restored with setSelection in onResume, after the item view closes.
     */
    private int mLastTopItemPosition = 0;
    /**
     * Built in onStart and dropped in onStop, so progress broadcasts are only handled while the
     * activity is started.
     */
    private ProgressIntentReceiver mProgressReceiver;
    /**
     * A single static filter shared by every instance for the progress-visibility action.
     */
    private static IntentFilter PROGRESS_VISIBILITY_FILTER = new IntentFilter(App.ACTION_SET_PROGRESS_VISIBILITY);

    private NotificationManagerCompat notificationManager;
    /**
     * Built in onCreate before initNotificationChannel, which needs it, and rebuilt the same way
     * each time.
     */
    private String notifChannelId;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it spans the whole activity
     * lifetime, not just the visible period.
     */
    private PreferenceChangedReceiver preferenceChangedReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Config.DEBUG)
            Log.d(TAG, "[onCreate] invoked");

        // The layout must hold android.R.id.list and android.R.id.empty, because
        // updateCursorAdapter, toggleEmptyListText and onResume look them up.
        setContentView(R.layout.main);

        ActionBar actionBar = getSupportActionBar();
        // The title TextView is found inside this custom view, so it must be set before the lookup
        // on the next lines.
        actionBar.setCustomView(R.layout.action_bar_logo_view);

        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.tv_title);
        title.setText(App.getAppNameSpan(this), TextView.BufferType.SPANNABLE);

        // check if this is the first time this version of the app has
        // been run, then display info to user
        checkFirstLaunchNewVersion();

        // initialize cursor adapter and list properties
        updateCursorAdapter();

        // schedule the startup fetch and the regular fetches
        NewsService.scheduleNewsFetch(NewsService.FetchMode.START);
        NewsService.scheduleNewsFetch(NewsService.FetchMode.FETCH);

        notificationManager = NotificationManagerCompat.from(this);
        // The package name with ".notif" appended, so the same id is produced on every launch.
        notifChannelId = getApplicationContext().getPackageName() + ".notif";
        // Must run after notifChannelId is assigned, since the channel is built from it.
        initNotificationChannel();

        // initialize and display 'Rate my App' dialog if necessary
        RateHelper.initAppRateDialog(this);

        // initialize Ads
        AdManager.getInstance().setupInterstitialAd(this);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        preferenceChangedReceiver = new PreferenceChangedReceiver();
        // Any preference-change broadcast cancels and possibly reschedules fetching through
        // handlePreferenceChange.
        localBroadcastManager.registerReceiver(preferenceChangedReceiver,
                new IntentFilter(App.ACTION_PREFERENCES_CHANGED));
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Create the intent receiver
        if (mProgressReceiver == null)
            mProgressReceiver = new ProgressIntentReceiver();

        // Register the progress receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mProgressReceiver,
                PROGRESS_VISIBILITY_FILTER);

        // Tracked on each start, so returning from the item view counts as another page view.
        AnalyticsManager.getInstance(this).trackPageView(this, "/NewsList");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (Config.DEBUG)
            Log.d(TAG, "[onResume] invoked");

        // The static flag covers fetches that began or ended while the progress receiver was
        // unregistered.
        setProgressIconVisibility(NewsService.isFetching);

        try
        {
            // Clears notifications once the user is back in the list; a SecurityException is
            // logged to Crashlytics instead of crashing the activity.
            notificationManager.cancelAll();
        }
        catch (SecurityException e)
        {
            Crashlytics.logException(e);
        }

        // Restarts the loader so items read in the item view, or fetched while away, appear with
        // the right state.
        updateCursorAdapter();
        // Runs after the adapter update, so the scroll position saved in onItemClick is applied to
        // the reloaded list.
        mListView.setSelection(mLastTopItemPosition);

        AdManager adManager = AdManager.getInstance();
        // The banner is placed against the list view, which updateCursorAdapter has already set
        // up.
        adManager.setupBannerAd(this, findViewById(android.R.id.list));
        adManager.checkDisplayInterstitialAd(this);
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        try
        {
            // Any touch also clears notifications, with the same SecurityException handling as
            // onResume.
            notificationManager.cancelAll();
        }
        catch (SecurityException e)
        {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onStop()
    {
        if (Config.DEBUG)
            Log.d(TAG, "[onStop] invoked.  Unregistering progress receiver.");

        // Unregister the receiver, which is tied to the activity context
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mProgressReceiver);
        // Nulling it makes onStart build a fresh receiver on the next start.
        mProgressReceiver = null;

        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // A missing preference counts as auto update on.
        boolean isAutoUpdateOn = App.getPrefAsBool(getApplicationContext(),
                App.PREFERENCE_AUTO_UPDATE, true);

        if (isAutoUpdateOn)
        {
            if (Config.DEBUG)
                Log.d(TAG, "[onDestroy] AUTO_UPDATE preference is true, leaving service on.");
        } else
        {
            if (Config.DEBUG)
                Log.d(TAG, "[onDestroy] AUTO_UPDATE preference is false, turning service off.");

            // Only when auto update is off does destroying the list cancel scheduled fetches;
            // otherwise they keep running without the activity.
            stopNewsFetch();
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Matches the registration in onCreate; after this, preference changes no longer reach
        // this activity.
        localBroadcastManager.unregisterReceiver(preferenceChangedReceiver);

        // the list made the ads; the next list makes its own
        if (isFinishing())
            AdManager.getInstance().destroyAds();

        super.onDestroy();
    }

    @Override
    // Close the list when the item view returns RESULT_CODE_APP_UPDATE.
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other request code or result code is ignored and the list stays open.
        if (requestCode == REQUEST_CODE_VIEW_ITEM && resultCode == RESULT_CODE_APP_UPDATE)
            finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Configuration changes are only passed to the superclass; nothing here is rebuilt.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Need to get the last top-most item for our list if the user backs out later.
        int topVisible = mListView.getFirstVisiblePosition();
        // The saved position is the first visible row, plus one unless that row is the top: a
        // first visible position of 0 stays 0, and 5 becomes 6.
        mLastTopItemPosition = (topVisible == 0 ? 0 : topVisible + 1);
        showRssItem(id);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is cleared and re-inflated on every prepare, so toggling mShouldHideReadItems
        // switches between the two menu resources.
        menu.clear();
        if (mShouldHideReadItems)
            getMenuInflater().inflate(R.menu.main_menu_alt, menu);
        else
            getMenuInflater().inflate(R.menu.main_menu, menu);

        mRefreshMenuItem = menu.findItem(R.id.refresh_menu_item);
        // The refresh item is new after re-inflation, so the current fetch state is applied to it
        // again.
        setProgressIconVisibility(NewsService.isFetching);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts as true, and only the default branch clears it, so unknown ids go to the
        // superclass.
        boolean wasHandled = true;

        if (item != null)
        {
            // Handle item selection
            switch (item.getItemId())
            {
                case R.id.preferences_menu_about:
                    DialogHelper.showAboutDialog(this);
                    break;

                case R.id.preferences_menu_item:
                    Intent intent = new Intent(this, PreferencesActivity.class);
                    startActivity(intent);
                    break;

                case R.id.mark_all_read_menu_item:
                    markAllRssItemsAsRead();
                    if (Config.DEBUG)
                        Log.d(TAG, "marked all item items read.");
                    // Marking everything read can empty the unread-only list, so the empty text is
                    // refreshed.
                    toggleEmptyListText();
                    break;

                case R.id.refresh_menu_item:
                    // A manual fetch; its progress broadcasts swap the refresh icon through
                    // ProgressIntentReceiver.
                    NewsService.scheduleNewsFetch(NewsService.FetchMode.MANUAL);
                    break;

                case R.id.toggle_read_menu_item:
                    toggleUnreadOnly();
                    break;

                case R.id.exit_menu_item:

                    // check the auto update setting and display confirmation only if set.
                    boolean isAutoUpdateOn = App.getPrefAsBool(getApplicationContext(),
                            App.PREFERENCE_AUTO_UPDATE, true);

                    // With auto update on, the user is asked whether updates should continue after
                    // exit; otherwise fetching is cancelled and the list closes at once.
                    if (isAutoUpdateOn)
                    {
                        showExitDialog();
                    } else
                    {
                        stopNewsFetch();
                        finish();
                    }

                    break;

                default:
                    wasHandled = false;
                    break;
            }

            // The analytics label is recorded for every non-null item that has a title, handled or
            // not.
            CharSequence label = item.getTitle();
            if (label != null)
            {
                AnalyticsManager.getInstance(this).trackButtonClick(this,
                        AnalyticsManager.ANALYTICS_EVENT_CATEGORY_NEWS_LIST, label.toString());
            }
        }

        // Items this switch doesn't handle fall through to the superclass.
        return (wasHandled || super.onOptionsItemSelected(item));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        // menu is shown when a list item is long-pressed
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Only rows with a positive id get the item menu; otherwise the context menu is left
        // empty.
        if (menuInfo != null && acmi.id > 0)
        {
            getMenuInflater().inflate(R.menu.list_item_menu, menu);
            // The same menu entry toggles, so for a read row it is relabelled to mark unread.
            if (isRssItemRead(acmi.id))
                menu.findItem(R.id.mark_read_menu_item).setTitle(R.string.mnu_mark_unread);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean wasHandled = true;
        AdapterView.AdapterContextMenuInfo menuInfo
                = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId())
        {
            case R.id.mark_read_menu_item:
                if (menuInfo != null && menuInfo.id > 0)
                {
                    // Flips whatever flag the provider holds now, so one entry marks read or
                    // unread.
                    setRssItemReadFlag(menuInfo.id, !isRssItemRead(menuInfo.id));
                    if (Config.DEBUG)
                        Log.d(TAG, "marked item #" + menuInfo.id + " read.");
                    toggleEmptyListText();
                }

                break;

            case R.id.read_menu_item:
                if (menuInfo != null && menuInfo.id > 0)
                {
                    // Opening from the context menu also marks the item read, through showRssItem.
                    showRssItem(menuInfo.id);
                }

                break;

            default:
                wasHandled = false;
                break;
        }

        return (wasHandled || super.onContextItemSelected(item));
    }

    /**
     * Sets up the list view and adapter only on the first call, then on every call restarts loader
     * 0, so onCreateLoader reads mShouldHideReadItems and the thread-count preference again.
     * Called from onCreate, onResume and toggleUnreadOnly.
     */
    private void updateCursorAdapter()
    {
        // initialize adapter and list properties
        if (mListView == null)
        {
            // Empty view, click listener and context-menu listener are attached once, on the first
            // call only.
            mListView = (ListView) findViewById(android.R.id.list);

            mListView.setEmptyView(findViewById(android.R.id.empty));
            mListView.setOnItemClickListener(this);
            mListView.setOnCreateContextMenuListener(this);
        }


        if (mAdapter == null)
        {
            // Source columns are paired with the target view ids by position; the adapter starts
            // with no cursor and gets one in onLoadFinished.
            String[] uiBindFrom = { ZenNewsDb.RssItemTable._ID, ZenNewsDb.RssItemTable.TITLE,
                    ZenNewsDb.RssItemTable.CREATOR, ZenNewsDb.RssItemTable.PUB_DATE,
                    ZenNewsDb.RssItemTable.IS_READ };

            int[] uiBindTo = { R.id.txtRowId, R.id.txtTitle, R.id.txtSource, R.id.txtPubDate };

            // Built with the application context and a null cursor; flag 0 leaves requerying to
            // the loader.
            mAdapter = new SimpleCursorAdapter(this.getApplicationContext(),
                    R.layout.list_item, null, uiBindFrom, uiBindTo, 0);

            // The binder formats the title, source and date columns itself instead of using plain
            // text binding.
            NewsDataViewBinder viewBinder = new NewsDataViewBinder();
            mAdapter.setViewBinder(viewBinder);

            mListView.setAdapter(mAdapter);
        }

        // restartLoader, rather than initLoader, forces a new query, so a changed filter or limit
        // takes effect.
        getSupportLoaderManager().restartLoader(0, null, this);
        // Called on every update because the empty text depends on the unread-only mode.
        toggleEmptyListText();
    }


    private void toggleUnreadOnly()
    {
        // The new mode takes effect through the reload below, and the menu through
        // onPrepareOptionsMenu.
        mShouldHideReadItems = !mShouldHideReadItems;
        updateCursorAdapter();
    }

    private void stopNewsFetch()
    {
        // Shared by onDestroy, the exit menu item and the exit dialog's No button.
        NewsService.cancelNewsFetch();
    }

    /**
     * Queries the single row for this id; returns false when the cursor is null or empty, and true
     * only when the stored value is exactly 1.
     */
    private boolean isRssItemRead(long itemId)
    {
        boolean isRead = false;

        Uri uri = ContentUris.withAppendedId(ZenNewsDb.RssItemTable.CONTENT_URI, itemId);
        Cursor c = getContentResolver().query(uri, null, null, null, null);

        if (c != null && c.moveToFirst())
            isRead = (c.getInt(c.getColumnIndex(ZenNewsDb.RssItemTable.IS_READ)) == 1);

        if (c != null)
            c.close();

        return isRead;
    }

    private void setRssItemReadFlag(long itemId, boolean isRead)
    {
        ContentValues updateValues = new ContentValues(1);
        // Stored under IS_READ through the content provider for the row addressed by the id URI.
        updateValues.put(ZenNewsDb.RssItemTable.IS_READ, isRead);
        Uri uri = ContentUris.withAppendedId(ZenNewsDb.RssItemTable.CONTENT_URI, itemId);
        getContentResolver().update(uri, updateValues, null, null);
    }

    /**
     * Sends one update to the table URI with no selection, so the provider receives no row filter.
     */
    private void markAllRssItemsAsRead()
    {
        ContentValues updateValues = new ContentValues(1);
        updateValues.put(ZenNewsDb.RssItemTable.IS_READ, true);
        Uri uri = ZenNewsDb.RssItemTable.CONTENT_URI;
        getContentResolver().update(uri, updateValues, null, null);
    }

    private void showRssItem(long itemId)
    {
        // The row is marked read before opening, so the list shows it as read on return.
        setRssItemReadFlag(itemId, true);

        Intent intent = new Intent(this, ViewItemActivity.class);
        intent.putExtra(ViewItemActivity.KEY_NEWS_ITEM_ID, itemId);

        // Started for a result so that RESULT_CODE_APP_UPDATE from the item view can close this
        // list.
        startActivityForResult(intent, REQUEST_CODE_VIEW_ITEM);
    }

    /**
     * Compares the last-run version in shared preferences with the build's VERSION_NAME, ignoring
     * case; a missing or empty value also counts as new. For example, stored "2.0" and build "2.1"
     * show the dialog, store "2.1" and clear the last update check time.
     */
    private void checkFirstLaunchNewVersion()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // If we know the version that was run before, check if it is different.
        String lastRunVersion = prefs.getString(App.PREFERENCE_LAST_RUN_VERSION, "");
        String thisVersion = BuildConfig.VERSION_NAME;
        boolean firstLaunchNewVersion = (TextUtils.isEmpty(lastRunVersion) || !thisVersion.equalsIgnoreCase(lastRunVersion));

        // If it is not the same, show what's new info to user and then update shared prefs.
        if (firstLaunchNewVersion)
        {
            if (Config.DEBUG)
                Log.d(TAG, "New version run for first time: " + thisVersion + " [was: " + lastRunVersion + "]");

            DialogHelper.showWhatsNewDialog(this);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(App.PREFERENCE_LAST_RUN_VERSION, thisVersion);

            // Clear the last update check time.
            editor.remove(App.PREFERENCE_LAST_UPDATE_CHECK_TIME);

            // commit writes synchronously, so the new version is stored before this method
            // returns.
            editor.commit();
        }
    }

    /**
     * Gives the row limit for the loader query. The preference is read as a string with default
     * "30": "50" yields 50, and a value that isn't a number leaves App.DEFAULT_NUMBER_THREADS in
     * place.
     */
    private int getNumberThreadsPreference()
    {
        int numThreads = App.DEFAULT_NUMBER_THREADS;
        String val = App.getPrefAsString(getApplicationContext(),
                App.PREFERENCE_NUMBER_THREADS, "30");
        try
        {
            numThreads = Integer.parseInt(val);
        }
        catch (NumberFormatException ex)
        {
            if (Config.ERROR)
                Log.e(TAG, "[getNumberThreadsPreference] Exception: " + ex);
        }

        return numThreads;
    }

    private void toggleEmptyListText()
    {
        // Only the new-items message is passed through String.format with the team name; the
        // read-items message is used as is.
        String text = getString((mShouldHideReadItems ? R.string.empty_list_read : R.string.empty_list_new));
        if (!mShouldHideReadItems)
            text = String.format(text, getString(R.string.team_name));

        TextView tv = (TextView) findViewById(android.R.id.empty);
        tv.setText(text);
    }

    /**
     * Showing progress replaces the refresh item's action view with a progress layout; hiding it
     * sets the action view back to null.
     */
    private void setProgressIconVisibility(boolean visible)
    {
        if (mRefreshMenuItem != null)
        {
            if (visible)
                mRefreshMenuItem.setActionView(R.layout.action_bar_refresh_menu_item);
            else
                mRefreshMenuItem.setActionView(null);

        }
    }

    /**
     * Yes finishes and leaves fetching scheduled; No cancels fetching first, then finishes. Both
     * record the button label in analytics.
     */
    private void showExitDialog()
    {
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.app_name))
            .setMessage(getString(R.string.update_after_exit))

            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    AnalyticsManager.getInstance(NewsListActivity.this).trackButtonClick(
                            NewsListActivity.this, AnalyticsManager.ANALYTICS_EVENT_CATEGORY_NEWS_LIST,
                            NewsListActivity.this.getString(R.string.yes));

                     // Finishing leads to onDestroy, which cancels fetching only when auto update
                     // is off.
                     NewsListActivity.this.finish();
                }
            })
            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    AnalyticsManager.getInstance(NewsListActivity.this).trackButtonClick(
                            NewsListActivity.this, AnalyticsManager.ANALYTICS_EVENT_CATEGORY_NEWS_LIST,
                            NewsListActivity.this.getString(R.string.no));

                    // Cancelled before finishing, so no fetch stays scheduled after exit.
                    stopNewsFetch();
                    NewsListActivity.this.finish();
                }
            })
            .show();
    }

    /*
        LoaderManager Callbacks
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // The limit travels as an id segment appended to the limit URI, so a preference of 30
        // yields that URI with "/30" at the end.
        Uri uri = ContentUris.withAppendedId(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI,
                getNumberThreadsPreference());

        String projection[] = null;
        // A null selection loads all rows up to the limit; in unread-only mode, only rows with the
        // read flag at 0.
        String selection = (mShouldHideReadItems ? WHERE_CLAUSE_UNREAD_ONLY : null);
        String selectionArgs[] = null;
        String sortOrder = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;

        // No projection, so all columns are returned, which the binder needs for the read flag.
        CursorLoader cursorLoader = new CursorLoader(this, uri, projection, selection, selectionArgs, sortOrder);
        return cursorLoader;
    }

    /**
     * swapCursor, unlike changeCursor, doesn't close the old cursor, which stays under the
     * loader's management.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        ((SimpleCursorAdapter)mListView.getAdapter()).swapCursor(data);
    }

    /**
     * Dropping the cursor on reset keeps the adapter from using one the loader is about to close.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        ((SimpleCursorAdapter)mListView.getAdapter()).swapCursor(null);
    }

    /*
     *		Private/internal classes: ViewBinder, etc.
     */

    class NewsDataViewBinder implements SimpleCursorAdapter.ViewBinder
    {
        /**
         * Called for each bound column of each row. It returns true after setting the title,
         * source or date view itself, and false for any other column, such as _ID, so the
         * adapter's default binding handles it.
         */
        public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex)
        {
            int titleIndex, creatorIndex, pubDateIndex, isReadIndex;
            boolean bReturn = true, isRead;
            String text, source;
            RelativeLayout titlesItemLayout;
            ViewParent parentGroup;

            // get the index for each column we care about
            titleIndex = aCursor.getColumnIndex(ZenNewsDb.RssItemTable.TITLE);
            creatorIndex = aCursor.getColumnIndex(ZenNewsDb.RssItemTable.CREATOR);
            pubDateIndex = aCursor.getColumnIndex(ZenNewsDb.RssItemTable.PUB_DATE);

            isReadIndex = aCursor.getColumnIndex(ZenNewsDb.RssItemTable.IS_READ);

            // The read flag of the current row is fetched on every call, whichever column is being
            // bound.
            isRead = (aCursor.getInt(isReadIndex) != 0);

            // perform custom formatting based on the field/column being displayed:

            if (aColumnIndex == titleIndex)
            {
                TextView tv = (TextView) aView;

                // The two-line limit and marquee ellipsis are set each time, because row views can
                // be reused.
                tv.setMaxLines(MAX_LINES_TITLE);
                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tv.setText(Html.fromHtml(aCursor.getString(titleIndex)));

                // style the title text appropriately depending on whether or not it has been read
                parentGroup = tv.getParent();
                // The title's grandparent is cast to RelativeLayout, but its background is only
                // changed when the direct parent is a LinearLayout.
                titlesItemLayout = (RelativeLayout) parentGroup.getParent();
                if (isRead)
                {
                    // Read titles use the normal weight, and unread ones bold, so the row style
                    // follows the stored flag.
                    tv.setTypeface(Typeface.DEFAULT);

                    if (parentGroup instanceof LinearLayout)
                        titlesItemLayout.setBackgroundResource(R.color.bg_read_item);
                }
                else
                {
                    tv.setTypeface(Typeface.DEFAULT_BOLD);

                    if (parentGroup instanceof LinearLayout)
                        titlesItemLayout.setBackgroundResource(0);
                }
            }
            else if (aColumnIndex == creatorIndex)
            {
                text = aCursor.getString(creatorIndex);
                // An empty creator, or one starting with an http or https scheme, is replaced by
                // the unknown-source string before mapping.
                if (TextUtils.isEmpty(text) || text.startsWith("http:") || text.startsWith("https:"))
                    text = getString(R.string.rss_source_unknown);

                TextView tv = (TextView) aView;
                // The final text shown comes from NewsItemHelper, given the creator or the
                // unknown-source string.
                source = NewsItemHelper.getSource(getApplicationContext(), text);
                tv.setText(source);
            }
            else if (aColumnIndex == pubDateIndex)
            {
                TextView tv = (TextView) aView;

                text = aCursor.getString(pubDateIndex);
                // When the date is null or formatDisplayDate returns null, the view's text is not
                // set here.
                if (text != null)
                {
                    String formattedDateString = DateHelper.formatDisplayDate(text);
                    if (formattedDateString != null)
                        tv.setText(formattedDateString);
                }
            }
            else
            {
                bReturn = false;
            }

            return bReturn;
        }

    }

    /**
     * Registered in onCreate for App.ACTION_PREFERENCES_CHANGED, and passes each broadcast to
     * handlePreferenceChange.
     */
    private class PreferenceChangedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (Config.INFO)
                Log.i(TAG, "[PreferenceChangedReceiver.onReceive] Preference changed!");
            handlePreferenceChange();
        }
    }

    /**
     * Cancels first and then reschedules only when auto update is on, so turning it off leaves
     * nothing scheduled.
     */
    private void handlePreferenceChange()
    {
        NewsService.cancelNewsFetch();

        boolean isAutoUpdateOn = App.getPrefAsBool(getApplicationContext(),
                App.PREFERENCE_AUTO_UPDATE, true);

        // If the new preference is to allow auto update, then schedule fetching again
        if (isAutoUpdateOn)
            NewsService.scheduleNewsFetch(NewsService.FetchMode.FETCH);

        // The channel is rebuilt, so a changed channel name string is picked up.
        initNotificationChannel();
    }

    /**
     * Channels exist only from API 26; on older versions nothing is done. The platform allows the
     * call again with the same id, which updates the existing channel.
     */
    private void initNotificationChannel()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String name = getString(R.string.notif_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(notifChannelId, name, importance);
            channel.setLightColor(Color.WHITE);
            channel.enableVibration(true);
            // Light color, vibration and badge settings apply to notifications posted on this
            // channel.
            channel.setShowBadge(true);

            NotificationManager newNotifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            newNotifManager.createNotificationChannel(channel);
        }
    }

    /*
     *    Inner classes.
     */

    private class ProgressIntentReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A broadcast without the extra defaults to false, which hides the progress icon.
            boolean visible = intent.getBooleanExtra(App.EXTRA_PROGRESS_VISIBILITY, false);
            setProgressIconVisibility(visible);
        }
    }

}
