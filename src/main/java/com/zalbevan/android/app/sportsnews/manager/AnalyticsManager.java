/*
 * Holds one lazily created Google Analytics tracker and sends screen views and events through it.
 * getInstance builds the object on its first call, and the private constructor runs init. init
 * creates the tracker and sets its session timeout, reporting switches, log level, dispatch period
 * and dry-run flag. Every hit from the three track methods carries custom dimension 1, filled from
 * the league string resource of the passed context, so the same league value tags both page views
 * and events.
 */
package com.zalbevan.android.app.sportsnews.manager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalbevan.android.app.sportsnews.R;

// Google Analytics Manager

public class AnalyticsManager {

	private static AnalyticsManager mInstance;

	private static final String GOOGLE_ANALYTICS_TRACKING_ID = "UA-XXXXXXXX-X";

	private static final int GOOGLE_ANALYTICS_SESSION_TIMEOUT_SECONDS = 300; // 5 minutes
	private static final boolean GOOGLE_ANALYTICS_ENABLE_AUTO_ACTIVITY_TRACKING = false;
	private static final boolean GOOGLE_ANALYTICS_ENABLE_EXCEPTION_REPORTING = false;
	private static final int GOOGLE_ANALYTICS_DISPATCH_PERIOD_SECONDS = 300; // 5 minutes
	private static final boolean GOOGLE_ANALYTICS_DRY_RUN = false;
	private static final int GOOGLE_ANALYTICS_LOG_LEVEL = 3;

	public static final String ANALYTICS_EVENT_CATEGORY_NEWS_LIST = "NewsList";
	public static final String ANALYTICS_EVENT_CATEGORY_VIEW_ITEM = "ViewItem";
	public static final String ANALYTICS_EVENT_CATEGORY_INTERSTITIAL = "interstitial";

	private static final String ANALYTICS_ACTION_BUTTON_CLICK = "button_click";
	public static final String ANALYTICS_ACTION_AD_SHOWN = "ad_shown";
	public static final String ANALYTICS_ACTION_AD_CLICKED = "ad_clicked";

	public static final int GOOGLE_ANALYTICS_DIMENSION_LEAGUE = 1;

	private Tracker mTracker;

	public static AnalyticsManager getInstance(Context context) {

		// The context is used only on the first call; later calls return the existing instance and
		// ignore their argument.
		if(mInstance == null) { mInstance = new AnalyticsManager(context); }
		return mInstance;
	}

	// initialize Google Analytics Manager
	private void init(Context context) {
		// Auto activity tracking and exception reporting are both switched off, so screens and
		// exceptions are not reported automatically. Queued hits are dispatched every 300 seconds.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		mTracker = analytics.newTracker(GOOGLE_ANALYTICS_TRACKING_ID);
		mTracker.enableAutoActivityTracking(GOOGLE_ANALYTICS_ENABLE_AUTO_ACTIVITY_TRACKING);
		mTracker.enableExceptionReporting(GOOGLE_ANALYTICS_ENABLE_EXCEPTION_REPORTING);
		mTracker.setSessionTimeout(GOOGLE_ANALYTICS_SESSION_TIMEOUT_SECONDS);
		analytics.getLogger().setLogLevel(GOOGLE_ANALYTICS_LOG_LEVEL);
		analytics.setLocalDispatchPeriod(GOOGLE_ANALYTICS_DISPATCH_PERIOD_SECONDS);
		analytics.setDryRun(GOOGLE_ANALYTICS_DRY_RUN);
	}

	// Private Constructor
	private AnalyticsManager(Context context) {
		init(context);
	}
	private AnalyticsManager() {
	}

	public void trackPageView(Context context, String page) {
		// The screen name is set on the tracker itself, so it stays attached to later hits from
		// this tracker, events included, until the next page view replaces it.
		mTracker.setScreenName(page);
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
		builder.setCustomDimension(GOOGLE_ANALYTICS_DIMENSION_LEAGUE, context.getString(R.string.league));
		mTracker.send(builder.build());
	}

	public void trackButtonClick(Context context, String page, String label) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		// The page name becomes the event category, the action is fixed to button_click and the
		// value is fixed to 0.
		builder.setCategory(page)
			.setAction(ANALYTICS_ACTION_BUTTON_CLICK)
			.setLabel(label)
			.setValue(0);
		builder.setCustomDimension(GOOGLE_ANALYTICS_DIMENSION_LEAGUE, context.getString(R.string.league));
		mTracker.send(builder.build());
	}

	public void trackEvent(Context context, String category, String action) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		builder.setCategory(category)
			.setAction(action)
			.setValue(0);
		builder.setCustomDimension(GOOGLE_ANALYTICS_DIMENSION_LEAGUE, context.getString(R.string.league));
		mTracker.send(builder.build());
	}

}
