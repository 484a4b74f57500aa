/*
 * Shows one stored news item. onCreate takes the item either from the retained non-configuration
 * instance or from the database row whose id arrives in the intent extra, then fills the title,
 * source, date and author views and a styled summary WebView. Choosing the full article first
 * tries a Custom Tab tied to one browser package and finishes the activity. If that package is
 * missing, it toggles in place between the summary area and a local article WebView, whose set-up
 * is guarded by mStartWebview. The NewsWebViewClient callbacks share mSummaryMode, mWebViewLoading
 * and mStartWebview with that toggle to drive the progress bar and the back/forward menu icons,
 * while sharing runs an AsyncTask that shortens the link off the main thread.
 */
package com.zalbevan.android.app.sportsnews.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbevan.android.app.sportsnews.App;
import com.zalbevan.android.app.sportsnews.Config;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.helper.DateHelper;
import com.zalbevan.android.app.sportsnews.helper.IntentHelper;
import com.zalbevan.android.app.sportsnews.helper.IsGdUrlShortener;
import com.zalbevan.android.app.sportsnews.helper.NewsItemHelper;
import com.zalbevan.android.app.sportsnews.manager.AdManager;
import com.zalbevan.android.app.sportsnews.manager.AnalyticsManager;
import com.zalbevan.android.app.sportsnews.model.Article;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Acts as its own click listener, so onClick tells the full-article link and the logo/back area
 * apart by view id.
 */
public class ViewItemActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra holding the row id of the item to show; it is read only after hasExtra confirms
     * it is present.
     */
    public static final String KEY_NEWS_ITEM_ID =
            "com.zalbevan.android.app.${_team?lower_case}news.KEY_NEWS_ITEM_ID";

    private static final String TAG = ViewItemActivity.class.getSimpleName();

    /**
     * The item on screen; when it is still null after onCreate, the activity finishes. Later
     * methods read it directly and rely on onCreate having set it.
     */
    private Article    mArticle;

    /**
     * True while the summary area is visible. switchLocalWebView flips it at the end of every
     * call, so each call toggles between the two views.
     */
    private boolean             mSummaryMode    = true;
    /**
     * True until the article WebView has been configured and told to load. onReceivedError sets it
     * back to true, so the next switch into article mode repeats the whole set-up and reload.
     */
    private boolean             mStartWebview   = true;
    /**
     * True between onPageStarted and onPageFinished. A return to article mode uses it to show the
     * progress bar again while a load is still running.
     */
    private boolean             mWebViewLoading = false;
    /**
     * Assigned only in switchLocalWebView, so it stays null when the Custom Tab opened; onPause
     * and onDestroy check for null before using it.
     */
    private WebView             mArticleWebView;
    /**
     * This field and the next two are assigned only when onCreateOptionsMenu inflates the menu,
     * which happens only when the item has a link.
     */
    private MenuItem            mArticleMenuItem;
    private MenuItem            mBackMenuItem;
    private MenuItem            mForwardMenuItem;
    private ProgressBar         mProgressBar;

    /**
     * Banner ad view returned by AdManager, kept so switchLocalWebView can detach it while the
     * article is shown.
     */
    private View                mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_item);

        getSupportActionBar().setCustomView(R.layout.action_bar_logo_view_view_item);

        // The progress bar appears only when full articles are viewed via the web view
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);

        // Reuses an item handed over by a previous instance of the activity; when there is none,
        // it falls back to the database row named by the intent extra.
        mArticle = (Article)getLastNonConfigurationInstance();
        if (mArticle == null) {
            Intent intent = getIntent();
            if ((intent != null) && intent.hasExtra(KEY_NEWS_ITEM_ID)) {
                // The -1 default is not reached here because hasExtra was checked first.
                long id        = intent.getLongExtra(KEY_NEWS_ITEM_ID, -1L);
                mArticle = loadNewsArticleFromDb(id);
            }
        }

        // Null here covers a missing intent, a missing extra and an id with no matching row.
        if (mArticle == null) {
            Toast.makeText(this, "Cannot load item.", Toast.LENGTH_SHORT).show();

            // Since it's ending the Activity, we don't need to worry about saving/restoring our
            // current state.
            finish();
        } else {
            // updateDisplayFields dereferences mArticle, which is why it runs only in this branch.
            updateDisplayFields();
        }

        findViewById(R.id.ll_back_item).setOnClickListener(this);

        // Lets AdManager decide whether to load an interstitial; this runs even on the path that
        // has just called finish().
        AdManager.getInstance().checkLoadInterstitialAd(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Counted on every onStart, so returning to this screen records another page view.
        AnalyticsManager.getInstance(this).trackPageView(this, "/ViewItem");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Config.DEBUG) Log.d(TAG, "[onResume] invoked");

        // The banner is skipped for links that isMlbDotComLink matches. It is set up again on
        // every resume and stored for switchLocalWebView.
        if (!isMlbDotComLink()) {
            mAdView = AdManager.getInstance().setupBannerAd(this, findViewById(R.id.content_view));
        }
    }

    @Override
    protected void onPause() {
        // Pause the WebView via reflection; failures are ignored.
        if(mArticleWebView != null)
            try {
                // Looks up WebView.onPause by name and calls it. Any of the four reflective
                // failures leaves the WebView running, and the activity still goes on to
                // super.onPause().
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(mArticleWebView, (Object[]) null);

            } catch(ClassNotFoundException cnfe) { }
            catch(NoSuchMethodException nsme) { }
            catch(InvocationTargetException ite) { }
            catch(IllegalAccessException iae) { }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Blank out and destroy the WebView once the zoom controls timeout (plus a second) has
        // passed.
        if(mArticleWebView != null) {
            // Zoom controls timeout in milliseconds; with a 3000 ms timeout, for example, the
            // delay below is 4000 ms.
            long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration.getZoomControlsTimeout();

            // Posted to the WebView itself, so it runs on the UI thread after super.onDestroy()
            // has returned. It blanks the page, hides and destroys the view, then clears the
            // field, and any exception is swallowed.
            mArticleWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mArticleWebView.loadData("", "text/html", "utf-8");
                        mArticleWebView.setVisibility(View.GONE);

                        mArticleWebView.destroy();
                        mArticleWebView = null;

                    } catch(Exception e) { }
                }
            }, 1000 + ZOOM_CONTROLS_TIMEOUT);
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only calls the superclass, so configuration changes get no handling beyond the default.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu != null) {
            // Clearing first keeps repeated calls from adding duplicate items.
            menu.clear();
            MenuInflater inflater = getMenuInflater();
            if (inflater != null) {
                // Without a link nothing is inflated, and the method still returns true, which
                // leaves an empty menu.
                if (mArticle != null && !TextUtils.isEmpty(mArticle.getUri())) {
                    inflater.inflate(R.menu.view_item_menu, menu);

                    mArticleMenuItem = menu.findItem(R.id.browser_menu_item);
                    mBackMenuItem = menu.findItem(R.id.left_arrow_menu_item);
                    mForwardMenuItem = menu.findItem(R.id.right_arrow_menu_item);
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true; only the default branch marks an item as not handled here.
        boolean handled = true;
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.browser_menu_item:
                    switchView();
                    break;
                case R.id.left_arrow_menu_item:
                    mArticleWebView.goBack();
                    break;
                case R.id.right_arrow_menu_item:
                    mArticleWebView.goForward();
                    break;
                case R.id.share_menu_item:
                    // The link is shortened in the background, and sharing happens in the task's
                    // onPostExecute.
                    new ShareLinkTask().execute(mArticle.getUri());
                    break;
                default:
                    handled = false;
                    break;
            }

            // Every item with a title is logged, including items passed on to the superclass.
            CharSequence label = item.getTitle();
            if (label != null) {
                AnalyticsManager.getInstance(this).trackButtonClick(this,
                        AnalyticsManager.ANALYTICS_EVENT_CATEGORY_VIEW_ITEM,
                        label.toString());
            }

        }

        // Items not handled here, such as the up button, fall through to the superclass.
        return (handled) ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        switch (viewId) {
            case R.id.fullArticleLink:
                AnalyticsManager.getInstance(this).trackButtonClick(this,
                        AnalyticsManager.ANALYTICS_EVENT_CATEGORY_VIEW_ITEM,
                        getString(R.string.mnu_full_story));
                switchView();
                break;

            case R.id.ll_back_item:
                AnalyticsManager.getInstance(this).trackButtonClick(this,
                        AnalyticsManager.ANALYTICS_EVENT_CATEGORY_VIEW_ITEM,
                        "(App logo/title)");
                // The logo/title area works as a back button by finishing the activity.
                finish();
                break;

            default:
        }
    }

    private boolean isMlbDotComLink() {
        boolean retVal = false;

        if (getString(R.string.league).toLowerCase(Locale.US).equals("mlb")) {
            // mArticle is read here, so this is only meaningful after onCreate has loaded the
            // item.
            String linkUri = mArticle.getUri();

            if (!TextUtils.isEmpty(linkUri)) {
                linkUri = linkUri.toLowerCase(Locale.US);
                if (linkUri.contains("mlb.com") || linkUri.contains("milb.com") ||
                        linkUri.contains("mlblogs.com")) {
                    retVal = true;
                }
            }
        }

        return retVal;
    }

    private void openLinkInExternalBrowser() {
        // startActivity throws ActivityNotFoundException when no activity handles ACTION_VIEW for
        // this link.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(mArticle.getUri()));
        startActivity(i);
    }

    private void shareArticle(String link) {
        // The body is formatted from share_item_body with the team name, the link and the app name
        // as its arguments, in that order, so the placeholders in that string must follow the same
        // order.
        IntentHelper.send(this, getString(R.string.share_intent_title),
                mArticle.getTitle(),
                String.format(getString(R.string.share_item_body), getString(R.string.team_name),
                        link, getString(R.string.app_name)));
    }

    /**
     * Builds the content URI for the row and reads only the first row of the result. managedQuery
     * hands the cursor to the activity to manage, so it is not closed here. Returns null when the
     * query gives no cursor or no rows.
     */
    private Article loadNewsArticleFromDb(long id) {
        Article article = null;

        // Appends the id as a path segment, so an id of 42 becomes CONTENT_URI followed by "/42".
        Uri uri = ContentUris.withAppendedId(ZenNewsDb.RssItemTable.CONTENT_URI, id);
        Cursor c = managedQuery(uri, null, null, null, null);
        if ((c != null) && c.moveToFirst()) {
            article = new Article();

            // Load in fields needed from Cursor
            article.setTitle(c.getString(c.getColumnIndex(ZenNewsDb.RssItemTable.TITLE)));
            // The LINK column becomes the item's uri, which decides whether the menu, the
            // full-article link and sharing are available.
            article.setUri(c.getString(c.getColumnIndex(ZenNewsDb.RssItemTable.LINK)));
            article.setUpdatedOn(c.getString(c.getColumnIndex(ZenNewsDb.RssItemTable.PUB_DATE)));
            // The CREATOR column is stored as the feed name, which updateDisplayFields compares
            // with the author.
            article.setFeedName(c.getString(c.getColumnIndex(ZenNewsDb.RssItemTable.CREATOR)));
            article.setAuthor(c.getString(c.getColumnIndex(ZenNewsDb.RssItemTable.AUTHOR)));
            article.setDescription(c.getString(c.getColumnIndex(ZenNewsDb.RssItemTable.DESCRIPTION)));
        }

        return article;
    }

    /**
     * Requires a non-null mArticle. It fills the header views first, then loads the summary
     * WebView, then sets up the full-article link.
     */
    private void updateDisplayFields() {
        showText(R.id.txtTitle, mArticle.getTitle());
        showText(R.id.txtSource, NewsItemHelper.getSource(this, mArticle));

        showText(R.id.txtPubDate, DateHelper.formatDisplayDate(mArticle.getUpdatedOn()));

        String author = mArticle.getAuthor();
        // The author row appears only when the author is non-empty and differs from the feed name;
        // an author "AP" under feed name "AP" hides the row.
        if (!TextUtils.isEmpty(author) && !author.equals(mArticle.getFeedName())) {
            showText(R.id.txtAuthor, "Author: " + author);
        } else {
            findViewById(R.id.txtAuthor).setVisibility(View.GONE);
        }

        // The story (description) may be HTML, so it is displayed in a WebView.
        String story = NewsItemHelper.getStory(mArticle);

        // Trim surrounding whitespace.
        if (!TextUtils.isEmpty(story)) {
            story = story.trim();
        }

        // A story that is blank or only whitespace falls back to the not-available string.
        if (TextUtils.isEmpty(story)) {
            story = getString(R.string.story_not_available);
        }

        // The outer document tags are stripped because the story is wrapped in a new html/body
        // below.
        story = stripHtmlTags(story);

        WebView summaryWebView = (WebView)findViewById(R.id.summaryWebView);

        // Inhibit image loading
        summaryWebView.getSettings().setBlockNetworkImage(true);

        // The new WebViewClient prevents HTML hyperlinks embedded in the (summary mode) WebView
        // from being followed.
        summaryWebView.setWebViewClient(new SummaryWebViewClient());
        // Not focusable, so focus and key navigation do not land on the summary.
        summaryWebView.setFocusable(false);

        // The inline CSS hides images, disables and uncolors links, and flattens headings and bold
        // or italic text, so the summary reads as plain body text. The last argument leaves no
        // history URL.
        summaryWebView.loadDataWithBaseURL("baseURL.newsapp.example",
                "<html><head><style type=\"text/css\">" +
                   "   html, body {" +
                       "  margin: 0;" +
                       " padding: 0;" +
                       " border: 0;" +
                   " }" +
                   "   body {" +
                       " color: #000000;" +
                       " font-size: 0.85em;" +
                       " font-weight: normal;" +
                       " background-color: white;" +
                   " }" +
                   "   img {" +
                       " display: none;" +
                   " }" +
                   "   a, a:link, a:visited, a:active, a:hover {" +
                       " pointer-events: none;" +
                       " cursor: default;" +
                       " color: #000000;" +
                       " text-decoration: none;" +
                   " }" +
                   "   h1, h2, h3, h4, h5, h6 {" +
                       " margin: 0;" +
                       " padding: 0;" +
                       " font-size: 0.85em;" +
                       " font-weight: normal;" +
                       " font-style: normal;" +
                   " }" +
                   "   strong, b, em, i, strong *, b *, em *, i * {" +
                       " font-weight: normal;" +
                       " font-style: normal;" +
                   " }" +
                " </style></head><body>" +
                story + "</body></html>",
                "text/html", "UTF-8", null);

        View fullArticleLink = findViewById(R.id.fullArticleLink);
        // Without a link the full-article link is hidden and gets no listener, so onClick never
        // sees it.
        if (TextUtils.isEmpty(mArticle.getUri())) {
            fullArticleLink.setVisibility(View.GONE);
        } else {
            fullArticleLink.setVisibility(View.VISIBLE);
            fullArticleLink.setOnClickListener(this);
        }
    }

    /**
     * Empty values leave the TextView as the layout set it. Other values are parsed as HTML, so
     * entities and inline tags render instead of showing as text.
     */
    private void showText(int resId, String value) {
        if (!TextUtils.isEmpty(value)) {
            TextView tv = (TextView)findViewById(resId);
            tv.setText(Html.fromHtml(value));
        }
    }

    /**
     * Opens the link in a Custom Tab with the primary toolbar color. On success the activity
     * finishes, so it is not left beneath the tab.
     */
    private void switchView() {

        // Use Custom Tabs instead of local webview.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        //Set the Toolbar Colour.
        builder.setToolbarColor(ContextCompat.getColor(ViewItemActivity.this, R.color.color_primary));
        CustomTabsIntent intent = builder.build();
        // Limits the intent to that single package; when the package is not installed, launchUrl
        // throws and the catch below takes over.
        intent.intent.setPackage("com.android.chrome");

        Uri uri = Uri.parse(mArticle.getUri());

        try {
            // If there is no chrome to be found this throws an ActivityNotFoundException.
            // If Chrome is installed, then this can be launched.
            intent.launchUrl(this, uri);
            finish();
        } catch (ActivityNotFoundException e) {
            // Falls back to toggling the in-app WebView for the same link.
            switchLocalWebView(uri);
        }
    }

    /**
     * Toggles between the summary area and the article WebView. Going into article mode swaps the
     * menu icons, detaches the banner, and configures and loads the WebView the first time; coming
     * back hides the WebView and the progress bar.
     */
    private void switchLocalWebView(Uri uri) {
        View contentArea = findViewById(R.id.contentArea);
        mArticleWebView = (WebView) findViewById(R.id.articleWebView);

        if (mSummaryMode) {

            // These menu items exist only when the menu was inflated, which happens only for items
            // with a link.
            mBackMenuItem.setVisible(true);
            mForwardMenuItem.setVisible(true);
            mArticleMenuItem.setVisible(false);

            contentArea.setVisibility(View.GONE);
            mArticleWebView.setVisibility(View.VISIBLE);
            mArticleWebView.clearFocus();

            // Remove and pause the banner ad while the article is shown
            if (mAdView != null) {
                // The ad is paused only when it is actually attached, so a second entry into
                // article mode does not pause it again.
                ViewGroup parent = (ViewGroup)mAdView.getParent();
                if (parent != null) {
                    parent.removeView(mAdView);
                    AdManager.getInstance().pauseAd();
                }
            }

            // If we've already started up the WebView, then we don't have to bother doing any of
            // this stuff.
            if (mStartWebview) {
                // With the default of false, cookies are removed every time the WebView is set up.
                boolean storeCookies = App.getPrefAsBool(getApplicationContext(), App.PREFERENCE_STORE_COOKIES,
                        false);

                // Clear cookies unless the user chose to keep them
                if (!storeCookies) {
                    // Creates the sync manager before CookieManager is used, which older WebView
                    // versions expect.
                    CookieSyncManager.createInstance(this);

                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                }

                Context appContext = getApplicationContext();
                // The zoom preference is stored as a string and parsed here; the default is turned
                // into a string so that both cases go through the same parse.
                int defaultZoomScale = Integer.parseInt(App.getPrefAsString(appContext, App.PREFERENCE_DEFAULT_ZOOM,
                        Integer.toString(App.DEFAULT_ZOOM_SCALE)));
                String defaultTextZoomName = App.getPrefAsString(appContext, App.PREFERENCE_WEBVIEW_TEXT_ZOOM,
                        App.DEFAULT_WEBVIEW_TEXT_ZOOM);
                // The text size is looked up by enum name: "LARGER" maps to TextSize.LARGER, while
                // an unknown name such as "huge" falls back to NORMAL.
                WebSettings.TextSize defaultTextZoom;
                try {
                    defaultTextZoom = WebSettings.TextSize.valueOf(defaultTextZoomName);
                } catch (Exception ex) {
                    defaultTextZoom = WebSettings.TextSize.NORMAL;
                }

                // Shown before loading starts; NewsWebChromeClient advances it and onPageFinished
                // hides it.
                mProgressBar.setVisibility(View.VISIBLE);
                mArticleWebView.clearView();
                mArticleWebView.setWebViewClient(new NewsWebViewClient());
                mArticleWebView.setWebChromeClient(new NewsWebChromeClient());

                // setInitialScale takes a percentage, so a value of 100 shows the page at its
                // normal scale.
                mArticleWebView.setInitialScale(defaultZoomScale);

                // Web contents debugging stays off; the setting exists on KitKat and later
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(false);
                }

                WebSettings webSettings = mArticleWebView.getSettings();
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSupportZoom(true);
                webSettings.setLoadsImagesAutomatically(true);

                // Important: enable JavaScript
                webSettings.setJavaScriptEnabled(true);

                // JavaScript may not open windows by itself
                webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

                // Here for HTML5/Canvas-based content.
                webSettings.setDomStorageEnabled(true);

                // Performance related
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

                // Default cache behavior
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

                // Let's try to remember webform data
                webSettings.setSaveFormData(true);

                // Remember passwords (deprecated setting)
                webSettings.setSavePassword(true);

                webSettings.setUseWideViewPort(true);

                // Deprecated (for some of these), but could be better than nothing.
                webSettings.setTextSize(defaultTextZoom);
                // TEXT_AUTOSIZING is set only on KitKat and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                }

                // Turn off the cache draw bitmap via reflection where the method exists
                try {
                    // Calls setIsCacheDrawBitmap(false) only where this WebView class declares it,
                    // and in that case resets the layout algorithm to NORMAL, replacing
                    // TEXT_AUTOSIZING. When the method is missing or the call fails, the earlier
                    // settings stay as they are.
                    Method method = mArticleWebView.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
                    if(method != null) {
                        method.invoke(mArticleWebView, false);

                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    }
                }
                catch(NoSuchMethodException nsme) { }
                catch(IllegalAccessException iae) { }
                catch(InvocationTargetException ite) { }

                // Loads the original item link; later navigation inside the page goes through
                // NewsWebViewClient.
                mArticleWebView.loadUrl(uri.toString());

                // Set after the load has been started, so later toggles only show or hide the
                // existing page.
                mStartWebview = false;

            } else if (mWebViewLoading) {
                // This situation occurs when you launch a web page in the WebView, then quickly
                // bounce back to the summary mode view.  In this case, let the progress bar
                // reappear.
                mProgressBar.setVisibility(View.VISIBLE);
            }

        } else {
            // The article WebView is hidden rather than destroyed, so its page and history remain
            // for the next toggle, which skips set-up.
            mProgressBar.setVisibility(View.GONE);
            mArticleWebView.setVisibility(View.GONE);
            contentArea.setVisibility(View.VISIBLE);
        }
        // Flipped at the end of both branches, so the value always names the mode shown next.
        mSummaryMode = !mSummaryMode;
    }

    /**
     * Removes only the exact lowercase tags, so "<HTML>" or "<body class=x>" remain. The head
     * pattern has no DOTALL flag and is greedy, so it removes a head only when it sits on one
     * line. For example, "<html><body>Hi</body></html>" becomes "Hi".
     */
    private String stripHtmlTags(String text) {
        return text.replaceAll("<html>",       "")
                   .replaceAll("</html>",      "")
                   .replaceAll("<head>.*</head>", "")
                   .replaceAll("<body>",       "")
                   .replaceAll("</body>",      "");
    }

    /**
     * Mirrors the WebView's history in the arrow icons: each arrow is enabled with its active icon
     * only when the view can move that way, and a null view disables both.
     */
    private void updateBrowserIcons() {
        int backImg;
        int forwardImg;
        boolean backEnabled;
        boolean forwardEnabled;

        if(mArticleWebView != null && mArticleWebView.canGoBack()) {
            backImg = R.drawable.ic_action_arrow_left;
            backEnabled = true;
        } else {
            backImg = R.drawable.ic_action_arrow_left_disabled;
            backEnabled = false;
        }

        if(mArticleWebView != null && mArticleWebView.canGoForward()) {
            forwardImg = R.drawable.ic_action_arrow_right;
            forwardEnabled = true;
        } else {
            forwardImg = R.drawable.ic_action_arrow_right_disabled;
            forwardEnabled = false;
        }

        mBackMenuItem.setIcon(backImg);
        mBackMenuItem.setEnabled(backEnabled);
        mForwardMenuItem.setIcon(forwardImg);
        mForwardMenuItem.setEnabled(forwardEnabled);
    }

    /**
     * The dialog is created when the task is built on the UI thread. onPreExecute shows it,
     * doInBackground shortens the link, and onPostExecute dismisses it and shares. When shortening
     * gives an empty result, the original link is shared.
     */
    private class ShareLinkTask extends AsyncTask<String, Void, String> {
        private static final String TAG = "ShareLinkTask";

        private ProgressDialog mProgressDlg = new ProgressDialog(ViewItemActivity.this);

        @Override
        protected void onPreExecute() {
            if (Config.DEBUG) Log.d(TAG, "@onPreExecute");
            mProgressDlg.setMessage("Shortening URL...");
            mProgressDlg.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            if (Config.DEBUG) Log.d(TAG, "@doInBackground");

            // Only the first argument is used; execute is called with exactly one link.
            String link = urls[0];
            String shortenedLink = new IsGdUrlShortener().shorten(link);

            if (TextUtils.isEmpty(shortenedLink)) {
                if (Config.DEBUG) Log.d(TAG, "@doInBackground - link shorten failed.");
            } else {
                if (Config.DEBUG) Log.d(TAG, "@doInBackground - link shorten succeeded.");
                link = shortenedLink;
            }

            return link;
        }

        @Override
        protected void onPostExecute(String result) {
            if (Config.DEBUG) Log.d(TAG, "@onPostExecute");

            mProgressDlg.dismiss();
            // onPostExecute runs on the UI thread, so the activity can start the share intent from
            // here.
            shareArticle(result);
        }
    }

    /**
     * Feeds the page load progress, reported from 0 to 100, straight into the progress bar.
     */
    private class NewsWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
        }
    }

    /**
     * Used only for the summary WebView, where links are also disabled through CSS.
     */
    private class SummaryWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the summary WebView from navigating anywhere.
            return true;
        }
    }

    /**
     * Handles navigation in the article WebView: it loads allowed URLs in this same view, keeps
     * the progress flags and the progress bar in step with page loads, and refreshes the arrow
     * icons as resources load.
     */
    private class NewsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String lcUrl = url.toLowerCase();
            if( !lcUrl.contains("zedo.com") && !lcUrl.contains("rubicons")) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Refreshed on every resource load, because navigation can change what back and
            // forward allow.
            updateBrowserIcons();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shown only while article mode is on screen, but the loading flag is set
            // in either mode.
            if (!mSummaryMode) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            mWebViewLoading = true;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failedUrl) {
            // Makes the next switch into article mode run the full set-up and reload the original
            // link.
            mStartWebview = true;
            super.onReceivedError(view, errorCode, description, failedUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the bar only in article mode; in summary mode switchLocalWebView has already
            // hidden it.
            if (!mSummaryMode) {
                mProgressBar.setVisibility(View.GONE);
            }
            mWebViewLoading = false;
            super.onPageFinished(view, url);
        }
    }
}
