/*
 * Shared constants name preference keys, broadcast actions, defaults and LED blink modes. Static
 * helpers read values through the context they are given: the preference getters read the default
 * shared preferences, the array helpers index into resource arrays, and getAppNameSpan builds a
 * styled app title from resource strings.
 */
package com.zalbevan.android.app.sportsnews;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.webkit.WebSettings;

/**
 * App is a holder of app-wide properties such as some app-specific
 * constants and preference helpers.
 */
public final class App {
    /**
     * Holds the enum constant's name, such as NORMAL, so it can be stored as a string preference
     * and turned back into the enum with valueOf.
     */
    public static final String DEFAULT_WEBVIEW_TEXT_ZOOM = WebSettings.TextSize.NORMAL.name();
    public static final int DEFAULT_ZOOM_SCALE = 0;
    public static final int DEFAULT_NUMBER_THREADS = 20;

    public static final String ACTION_SET_PROGRESS_VISIBILITY = "com.zalbevan.android.app.sportsnews.SET_PROGRESS_VISIBILITY";
    public static final String EXTRA_PROGRESS_VISIBILITY = "progressVisibility";

    public static final String DEFAULT_LED_COLOR = "ff0000ff";
    public static final String DEFAULT_LED_BLINK_MODE = "0";
    public static final String DEFAULT_VALUE_UPDATE_FREQ = "2";

    public static final String PREFERENCE_WEBVIEW_TEXT_ZOOM = "prefWebviewTextZoom";
    public static final String PREFERENCE_DEFAULT_ZOOM = "prefDefaultZoom";
    public static final String PREFERENCE_LAST_RUN_VERSION = "prefLastRunVersion";
    public static final String PREFERENCE_NUMBER_THREADS = "prefNumThreads";
    public static final String PREFERENCE_AUTO_UPDATE = "prefAutoUpdate";
    public static final String PREFERENCE_LAST_UPDATE_CHECK_TIME = "prefLastUpdateCheckTime";
    public static final String PREFERENCE_ENABLE_NOTIFICATIONS = "prefNotif";
    public static final String PREFERENCE_UPDATE_FREQUENCY = "prefUpdateFreq";
    public static final String PREFERENCE_SETTINGS = "prefSettings";
    public static final String PREFERENCE_START_ON_BOOT = "prefStartOnBoot";
    public static final byte LED_BLINK_MODE_NO_BLINK = 0;
    public static final byte LED_BLINK_MODE_BLINK_SLOW = 1;
    public static final byte LED_BLINK_MODE_BLINK_FAST = 2;
    public static final String ACTION_PREFERENCES_CHANGED = "com.zalbevan.android.app.sportsnews.ACTION_PREFERENCES_CHANGED";
    public static final String PREFERENCE_STORE_COOKIES = "prefStoreCookies";


    /**
     * Reads the title color as a string and drops its alpha. It then fills the app_name_span
     * format with that color, the team location and the sport, and parses the result as HTML.
     */
    public static Spanned getAppNameSpan(final Context ctx) {
        String teamColorHex = ctx.getString(R.color.color_team_title);

        //remove alpha
        int len = teamColorHex.length();
        // A color longer than #RRGGBB carries alpha, and keeping only its last six digits drops
        // it. For example, #80112233 has length 9, so the substring starts at index 3 and gives
        // #112233. Strings of seven characters or fewer pass through unchanged.
        if (len > 7) {
            teamColorHex = "#" + teamColorHex.substring(len - 7 + 1);
        }

        return Html.fromHtml(ctx.getString(R.string.app_name_span, teamColorHex, ctx.getString(R.string.team_location), ctx.getString(R.string.sport)));
    }

    public static String getPrefAsString(final Context ctx, final String key, final String defValue) {
        // Returns defValue when the key is absent; this and the two getters below throw
        // ClassCastException if the key holds another type.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, defValue);
    }

    public static boolean getPrefAsBool(final Context ctx, final String key, final boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, defValue);
    }

    public static int getPrefAsInt(final Context ctx, final String key, final int defVal) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, defVal);
    }

    public static String getResourceArrayString(final Context ctx, final int resId, final int pos) {
        // pos must lie within the array, or indexing throws ArrayIndexOutOfBoundsException.
        return ctx.getResources().getStringArray(resId)[pos];
    }

    public static int getResourceArrayInt(final Context ctx, final int resId, final int pos) {
        return ctx.getResources().getIntArray(resId)[pos];
    }

    /**
     * Prevent instantiation
     */
    private App() {
    }
}
