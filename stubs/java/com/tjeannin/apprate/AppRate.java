/*
 * Counts launches in SharedPreferences and shows the supplied dialog once both the launch and day
 * minimums are met; its buttons rate, postpone or decline.
 */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the AppRate library, which no registry here serves: counts launches, keeps the
 * first launch's date, and once both minimums are met shows the given dialog, whose buttons
 * rate (store page, never again), postpone (count anew) or decline (never again).
 */
public class AppRate {
    private static final String PREFS_NAME = "apprate_prefs";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_first_launch";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

    private final Activity hostActivity;
    private final SharedPreferences preferences;
    private AlertDialog.Builder dialogBuilder;
    private long minLaunchesUntilPrompt;
    private long minDaysUntilPrompt;

    public AppRate(Activity hostActivity) {
        this.hostActivity = hostActivity;
        preferences = hostActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public AppRate setCustomDialog(AlertDialog.Builder builder) {
        dialogBuilder = builder;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
        this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
        this.minDaysUntilPrompt = minDaysUntilPrompt;
        return this;
    }

    public void init() {
        if (preferences.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        long now = System.currentTimeMillis();
        int launchCount = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = preferences.getLong(KEY_FIRST_LAUNCH, now);
        preferences.edit().putInt(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

        if (launchCount >= minLaunchesUntilPrompt && now - firstLaunch >= TimeUnit.DAYS.toMillis(minDaysUntilPrompt)) {
            showDialog();
        }
    }

    private void showDialog() {
        // If setCustomDialog was never called, dialogBuilder is null and this line throws a
        // NullPointerException in this stub, unlike AppRate, which builds a default dialog.
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        answerWith(dialog, DialogInterface.BUTTON_POSITIVE);
        answerWith(dialog, DialogInterface.BUTTON_NEUTRAL);
        answerWith(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    private void answerWith(final AlertDialog dialog, final int whichButton) {
        dialog.getButton(whichButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = preferences.edit();
                if (whichButton == DialogInterface.BUTTON_NEUTRAL) {
                    editor.putInt(KEY_LAUNCH_COUNT, 0).putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
                } else {
                    editor.putBoolean(KEY_DONT_SHOW_AGAIN, true);
                }
                editor.apply();

                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    openStorePage();
                }
                dialog.dismiss();
            }
        });
    }

    private void openStorePage() {
        String packageName = hostActivity.getPackageName();
        try {
            hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
