/*
 * Tests AdManager's interstitial schedule and the activity its ad views belong to, by driving real
 * NewsListActivity and ViewItemActivity lifecycles under Robolectric. The schedule is kept in
 * SharedPreferencesManager as a countdown of articles to the next interstitial, a daily cap, and
 * the number of articles before the first and between later interstitials. The tests set these
 * values directly before building any activity. The second test checks that once a list is
 * destroyed, both the banner and the static interstitial belong to the list opened next.
 */
package com.zalbevan.android.app.sportsnews.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubInterstitial;
import com.zalbevan.android.app.sportsnews.AppTestBase;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.activity.NewsListActivity;
import com.zalbevan.android.app.sportsnews.activity.ViewItemActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class AdManagerTest extends AppTestBase {

    /**
     * This is the same preference store from which AdManager's counters are read back in the
     * assertions.
     */
    private final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Creates, starts and resumes a ViewItemActivity for the stored article id; each call counts
     * as one article view.
     */
    private void viewArticle(long id) {
        Robolectric.buildActivity(ViewItemActivity.class, new Intent(RuntimeEnvironment.getApplication(), ViewItemActivity.class)
                .putExtra(ViewItemActivity.KEY_NEWS_ITEM_ID, id)).setup();
    }

    private int articlesToNextInterstitial() {
        return prefs.getIntPreference(SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_NEXT_INTERSTITIAL);
    }

    @Test
    public void interstitialComesAfterTheConfiguredArticlesAndIsCappedPerDay() {
        // Sets a cap of one interstitial per day, the first after two articles, and four articles
        // between later ones.
        prefs.setIntPreference(SharedPreferencesManager.PREFERENCE_MAX_INTERSTITIALS_PER_DAY, 1);
        prefs.setIntPreference(SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_FIRST_DAILY_INTERSTITIAL, 2);
        prefs.setIntPreference(SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_BETWEEN_INTERSTITIALS, 4);
        long id = storeArticle("Chiefs win", "2026-12-01 12:00:00", false);
        ActivityController<NewsListActivity> list = Robolectric.buildActivity(NewsListActivity.class).setup();

        // Two views step the countdown from two to one and then to zero.
        viewArticle(id);
        assertEquals(1, articlesToNextInterstitial());
        viewArticle(id);
        assertEquals(0, articlesToNextInterstitial());

        // MoPub reports the interstitial it was asked to load; back on the list it is shown
        AdManager.getInstance().onInterstitialLoaded(null);
        // Pausing and resuming the list lets it show the loaded interstitial. Showing it raises
        // the day's count to one and resets the countdown to the between-value of four.
        list.pause().resume();
        assertEquals(1, prefs.getIntPreference(SharedPreferencesManager.PREFERENCE_NUM_INTERSTITIALS_DISPLAYED_TODAY));
        assertEquals(4, articlesToNextInterstitial());

        // the day's one interstitial was shown: articles no longer count down
        viewArticle(id);
        // With the daily cap reached, further views leave the countdown at four.
        assertEquals(4, articlesToNextInterstitial());
    }

    @Test
    public void aClosedListsAdsAreNotHandedToTheNextList() {
        ActivityController<NewsListActivity> first = Robolectric.buildActivity(NewsListActivity.class).setup();
        // Finishing before destroy makes this a real close of the list rather than a configuration
        // change.
        first.get().finish();
        first.pause().stop().destroy();

        NewsListActivity next = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        ViewGroup adContainer = next.findViewById(R.id.adview_container);
        // The banner placed in the new list's container must carry the new activity as its
        // context, not the destroyed one.
        assertSame(next, adContainer.getChildAt(0).getContext());
        // The interstitial is held in a private static field, so it is read by reflection.
        MoPubInterstitial interstitial = ReflectionHelpers.getStaticField(AdManager.class, "interstitialAdView");
        assertSame(next, interstitial.getActivity());
    }
}
