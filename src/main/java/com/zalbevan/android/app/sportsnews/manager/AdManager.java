/*
 * Shows a MoPub banner at the bottom of the activity and paces interstitial ads with a countdown
 * and a daily cap, both kept through SharedPreferencesManager. One shared instance keeps the
 * banner, the interstitial and the ready flag in static fields, so they carry over between
 * activities until destroyAds releases them. Callers set up the banner and the interstitial first.
 * checkLoadInterstitialAd counts down and starts a load once the count reaches zero,
 * onInterstitialLoaded sets interstitialReady, and checkDisplayInterstitialAd then shows the ad
 * and restarts the countdown. Banner callbacks pad the content view so the ad does not cover it.
 */
package com.zalbevan.android.app.sportsnews.manager;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.zalbevan.android.app.sportsnews.R;

import java.util.Calendar;
import java.util.Date;

public class AdManager implements MoPubView.BannerAdListener, MoPubInterstitial.InterstitialAdListener {

	private static AdManager mInstance;
	private static final String TAG = AdManager.class.getSimpleName();

	private static MoPubView bannerAdView;
	private static MoPubInterstitial interstitialAdView;
	private static boolean interstitialReady;

	private static ViewGroup adViewContainer;

	private View contentView;

	private static final int DEFAULT_NUM_ARTICLES_FIRST_DAILY_INTERSTITIAL = 3;
	private static final int DEFAULT_NUM_ARTICLES_BETWEEN_INTERSTITIALS = 7;
	private static final int DEFAULT_MAX_INTERSTITIALS_PER_DAY = 3;


	/**
	 * Creates the instance on the first call, and every later call returns that same object.
	 */
	public static AdManager getInstance() {
		if (mInstance == null) { mInstance = new AdManager(); }
		return mInstance;
	}

	public View setupBannerAd(Activity activity, View contentView) {

		this.contentView = contentView;

		// Only the first call creates the banner and loads it. Later calls, possibly from another
		// activity, reuse it and only move it into the new container.
		if (bannerAdView == null) { // first time only

			String mopubId = activity.getString(R.string.mopub_banner_ad_unit_id);

			bannerAdView = new MoPubView(activity);
			bannerAdView.setAdUnitId(mopubId);
			bannerAdView.loadAd();
			bannerAdView.setBannerAdListener(this);
		}

		// replace view into container
		ViewGroup currentAdViewContainer = (ViewGroup) bannerAdView.getParent();
		// A view can have only one parent, and addView fails while the banner is still attached
		// elsewhere. So the old container is emptied first, which removes all of its children, not
		// only the banner.
		if (currentAdViewContainer != null) {
			currentAdViewContainer.removeAllViews();
		}
		adViewContainer = (ViewGroup) activity.findViewById(R.id.adview_container);
		adViewContainer.addView(bannerAdView);
		// Pads the content view with the current ad height right away; onBannerLoaded pads it
		// again once an ad arrives.
		fitContentView(bannerAdView);

		bannerAdView.setAutorefreshEnabled(true);

		return bannerAdView;
	}


	public void setupInterstitialAd(Activity activity) {

		if (interstitialAdView == null) { // first time only

			interstitialAdView = new MoPubInterstitial(activity, activity.getString(R.string.mopub_interstitial_ad_unit_id));
			interstitialAdView.setInterstitialAdListener(this);
		}
	}


	/**
	 * With the defaults, a new day sets the countdown to 3. Calls then store 2, 1 and 0, and the
	 * third call loads. Until the load finishes, each further call keeps decrementing and loading
	 * again. Once an ad is ready, these calls do nothing.
	 */
	public void checkLoadInterstitialAd(Activity activity) {

		if (!interstitialReady) {

			SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance(activity);

			Date lastInterstitialDate = preferencesManager.getDatePreference(SharedPreferencesManager.PREFERENCE_LAST_INTERSTITIAL_DATE);
			// A missing stored date counts as a new day, so the first run starts the counters.
			if (isNewDay(lastInterstitialDate)) {

				// new day, reset counter
				int numArticlesFirstDailyInterstitial = preferencesManager.getIntPreference(
											SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_FIRST_DAILY_INTERSTITIAL,
											DEFAULT_NUM_ARTICLES_FIRST_DAILY_INTERSTITIAL);
				preferencesManager.setDatePreference(SharedPreferencesManager.PREFERENCE_LAST_INTERSTITIAL_DATE, new Date());
				preferencesManager.setIntPreference(SharedPreferencesManager.PREFERENCE_NUM_INTERSTITIALS_DISPLAYED_TODAY, 0);
				preferencesManager.setIntPreference(SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_NEXT_INTERSTITIAL, numArticlesFirstDailyInterstitial);
			}

			int numInterstitialsToday = preferencesManager.getIntPreference(
											SharedPreferencesManager.PREFERENCE_NUM_INTERSTITIALS_DISPLAYED_TODAY, 0);
			int maxInterstitialsPerDay = preferencesManager.getIntPreference(
					SharedPreferencesManager.PREFERENCE_MAX_INTERSTITIALS_PER_DAY,
					DEFAULT_MAX_INTERSTITIALS_PER_DAY);

			// With the default cap of 3, the countdown stops for the rest of the day once three
			// interstitials have been shown.
			if (numInterstitialsToday < maxInterstitialsPerDay) { // haven't served too many today

				int numArticlesNextInterstitial = preferencesManager.getIntPreference(
											SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_NEXT_INTERSTITIAL)
											 - 1; // decrement

				// load needs setupInterstitialAd to have run first. It returns before the ad
				// arrives, and readiness is reported later through onInterstitialLoaded.
				if (numArticlesNextInterstitial <= 0) {
					interstitialAdView.load();
				}

				preferencesManager.setIntPreference(SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_NEXT_INTERSTITIAL, numArticlesNextInterstitial);
			}
		}
	}


	public void checkDisplayInterstitialAd(Activity activity) {

		if (interstitialReady) {

			interstitialAdView.show();

			SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance(activity);

			int numArticlesBetweenInterstitials = preferencesManager.getIntPreference(
					SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_BETWEEN_INTERSTITIALS,
					DEFAULT_NUM_ARTICLES_BETWEEN_INTERSTITIALS);

			// The stored date becomes the time of the last show, so isNewDay resets the counters
			// on the first check after that calendar day ends. After a show the countdown restarts
			// at the gap, 7 by default.
			preferencesManager.setDatePreference(SharedPreferencesManager.PREFERENCE_LAST_INTERSTITIAL_DATE, new Date());
			preferencesManager.incrementIntPreference(SharedPreferencesManager.PREFERENCE_NUM_INTERSTITIALS_DISPLAYED_TODAY);
			preferencesManager.setIntPreference(SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_NEXT_INTERSTITIAL, numArticlesBetweenInterstitials);

		}
	}

	/**
	 * Needs a banner from setupBannerAd; destroyAds clears it.
	 */
	public void pauseAd() {

		bannerAdView.setAutorefreshEnabled(false);
	}

	// the ads hold the activity that made them: let them go with it
	public void destroyAds() {

		if (bannerAdView != null) {
			bannerAdView.destroy();
			bannerAdView = null;
		}
		if (interstitialAdView != null) {
			interstitialAdView.destroy();
			interstitialAdView = null;
		}
		interstitialReady = false;
		adViewContainer = null;
		contentView = null;
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		fitContentView(banner);
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
	}

	private void fitContentView(View banner) {
		// Converts the banner height from dp to pixels for the screen density, for example 50 dp
		// at density 2.0 gives 100 px. The height comes from the static banner, not from the
		// parameter.
		float adHeightDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerAdView.getAdHeight(), banner.getResources().getDisplayMetrics());
		// Replaces only the bottom padding and keeps the other three sides.
		contentView.setPadding(contentView.getPaddingLeft(),
				contentView.getPaddingTop(),
				contentView.getPaddingRight(),
				(int) adHeightDp);
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		interstitialReady = true;
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		interstitialReady = false;
	}

	/**
	 * Clearing the flag keeps checkDisplayInterstitialAd from showing the same ad twice; each show
	 * or click is also sent to analytics.
	 */
	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		interstitialReady = false;
		Context context = interstitial.getActivity();
		AnalyticsManager.getInstance(context).trackEvent(context, AnalyticsManager.ANALYTICS_EVENT_CATEGORY_INTERSTITIAL, AnalyticsManager.ANALYTICS_ACTION_AD_SHOWN);
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		interstitialReady = false;
		Context context = interstitial.getActivity();
		AnalyticsManager.getInstance(context).trackEvent(context, AnalyticsManager.ANALYTICS_EVENT_CATEGORY_INTERSTITIAL, AnalyticsManager.ANALYTICS_ACTION_AD_CLICKED);
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		interstitialReady = false;
	}


	/**
	 * Compares the calendar year and day of year in the device's default time zone. For example,
	 * Dec 31 and the next Jan 1 differ even though they are minutes apart.
	 */
	private boolean isNewDay(Date date) {

			boolean retval = false;

			if (date == null) {

				retval = true;

			} else {

				Calendar now = Calendar.getInstance();
				Calendar last = Calendar.getInstance();
				last.setTime(date);

				if (now.get(Calendar.YEAR) != last.get(Calendar.YEAR)
						|| now.get(Calendar.DAY_OF_YEAR) != last.get(Calendar.DAY_OF_YEAR)) {
					retval = true;
				}

			}
			return retval;
	}
}
