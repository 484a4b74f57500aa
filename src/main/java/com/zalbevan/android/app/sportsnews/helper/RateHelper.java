/*
 * Builds a rating prompt dialog and hands it to AppRate together with launch and day thresholds.
 * The title and message are format strings that each receive the app name as their only argument.
 * The three buttons get label resources but no listeners here. The builder is fully configured
 * before init() ends the AppRate chain.
 */
package com.zalbevan.android.app.sportsnews.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.tjeannin.apprate.AppRate;
import com.zalbevan.android.app.sportsnews.R;

public class RateHelper {
	
	private static final int MIN_LAUNCHES_UNTIL_PROMPT = 10;
	private static final int MIN_DAYS_UNTIL_PROMPT = 7;
	
	public static void initAppRateDialog(Activity activity) {
		String appName = activity.getString(R.string.app_name);
		String title = String.format(activity.getString(R.string.app_rate_title), appName);
		String message = String.format(activity.getString(R.string.app_rate_message), appName);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
	    builder.setMessage(message);
	    builder.setPositiveButton(R.string.app_rate_positive_button, null);
	    builder.setNeutralButton(R.string.app_rate_neutral_button, null);
	    builder.setNegativeButton(R.string.app_rate_negative_button, null);
		
		new AppRate(activity)
    .setCustomDialog(builder)
    .setMinLaunchesUntilPrompt(MIN_LAUNCHES_UNTIL_PROMPT)
    .setMinDaysUntilPrompt(MIN_DAYS_UNTIL_PROMPT)
    .init();		
	}

}
