/*
 * Opens the app: it sets up Crashlytics, starts the bootstrap config task, then either routes to
 * the news list or blocks an outdated version. The installed version code is compared with a
 * deprecated code kept in shared preferences; if they match, a dialog lets the user leave or open
 * the app's store page. Otherwise the first launch in a process shows the splash layout for three
 * seconds before NewsListActivity starts, and later launches go straight to the news list. The
 * static flag is shared by every instance in the process. The back-key flag and the handler link
 * the key event and onDestroy to the delayed start.
 */
package com.zalbevan.android.app.sportsnews.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zalbevan.android.app.sportsnews.Config;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.helper.AssetHelper;
import com.zalbevan.android.app.sportsnews.helper.DialogHelper;
import com.zalbevan.android.app.sportsnews.helper.PackageHelper;
import com.zalbevan.android.app.sportsnews.manager.AnalyticsManager;
import com.zalbevan.android.app.sportsnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.sportsnews.tasks.GetBootstrapConfigTask;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends Activity {

    private static final int SPLASH_DISPLAY_TIME = 3000; // in milliseconds, 3s = 3000ms
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Indicates whether the splash screen has been shown in this session,
     * if TRUE, next time the activity launches, the splash screen should not show.
     */
    public static boolean SHOWN_SPLASH_SCREEN = false;

    /**
     * Set by onKeyDown and read when the splash delay ends, to decide whether to start the main
     * screen.
     */
    private boolean mIsBackButtonPressed = false;

    /**
     * Holds the delayed start so onDestroy can cancel it.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Set up before any other work so that failures later in onCreate are reported.
        Fabric.with(this, new Crashlytics());

        // Always get the config first
        final GetBootstrapConfigTask getBootstrapConfigTask = new GetBootstrapConfigTask(this);
        getBootstrapConfigTask.execute();

        // This check does not wait for the config task started above; the delayed runnable checks
        // again after the splash delay.
        if (isAppDeprecated()) {
            setupView();
            handleVersionDeprecated();
        } else {
            // The flag is static, so it survives the activity being recreated or relaunched while
            // the process lives.
            if (SHOWN_SPLASH_SCREEN) {
                // Show blank screen while transiting to main activity.
                startMainActivity();
                // Finishing keeps back navigation from the news list from returning to this
                // screen.
                this.finish();
            } else {
                setupView();

                // Show splash screen for SPLASH_DISPLAY_TIME milliseconds.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // If back button has been pressed during splash screen,
                        // then we shouldn't proceed with showing the main window.
                        if (!mIsBackButtonPressed) {
                            // Re-checked here because the stored deprecated code may have changed
                            // during the three-second wait.
                            if (!isAppDeprecated()) {
                                startMainActivity();
                                SplashActivity.this.finish();
                            } else {
                                handleVersionDeprecated();
                            }
                        } else {
                            if (Config.DEBUG) {
                                Log.d(TAG, "[onCreate.Handler] back button pressed, not launching app.");
                            }
                        }
                    }
                }, SPLASH_DISPLAY_TIME);

                // Set before the delay ends, so if the activity is recreated during the splash,
                // for example after rotation, the new instance starts the main screen at once
                // while onDestroy drops the old runnable.
                SHOWN_SPLASH_SCREEN = true;
            }
        }

        // In the skip branch no content view was set, so findViewById returns null and the label
        // is left alone.
        TextView sportLabel = (TextView) findViewById(R.id.tv_sport);
        if (sportLabel != null) {
            Resources resources = getResources();
            // Inserts the sport string into the splash_sport_news format string.
            String title = String.format(resources.getString(R.string.splash_sport_news), resources.getString(R.string.sport));
            sportLabel.setText(title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance(this).trackPageView(this, "/Splash");
    }

    @Override
    protected void onDestroy() {
        // a splash that is gone (rotated or closed) starts nothing later
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mIsBackButtonPressed = true;
        }
        // Only back sets the flag; super still handles every key as usual.
        return super.onKeyDown(keyCode, event);
    }

    private void startMainActivity() {
        Intent mainIntent = new Intent(this, NewsListActivity.class);
        startActivity(mainIntent);
    }

    private boolean isAppDeprecated() {
        boolean retval = false;

        int versionCode = PackageHelper.getAppVersionCode(this);
        int deprecatedVersionCode = SharedPreferencesManager
                .getInstance(this)
                .getIntPreference(SharedPreferencesManager.PREFERENCE_DEPRECATED_VERSION_CODE);

        // Only an exact match counts: with installed code 42, a stored 42 blocks the app while a
        // stored 43 does not.
        if (versionCode == deprecatedVersionCode) {
            retval = true;
        }

        return retval;
    }

    private void handleVersionDeprecated() {
        // Both buttons finish the splash; only the first also opens the store page.
        DialogHelper.showVersionDeprecatedDialog(this,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SplashActivity.this.finish();
                        openAppInStore();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SplashActivity.this.finish();
                    }
                }
        );
    }

    private void openAppInStore() {
        try {
            // Tries the store app's URI first and falls back to the web URI when no activity can
            // handle it.
            startActivity(new Intent(Intent.ACTION_VIEW, PackageHelper.getStoreAppUri(this)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, PackageHelper.getStoreWebUri(this)));
        }
    }

    private void setupView() {
        setContentView(R.layout.splash);

        TextView disclaimerView = (TextView) findViewById(R.id.tv_disclaimer);
        if (disclaimerView != null) {
            // Disclaimer text comes from the app's assets through AssetHelper.
            String disclaimerText = AssetHelper.getDisclaimerText(this);
            disclaimerView.setText(disclaimerText);
        }
    }
}
