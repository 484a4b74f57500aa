/*
 * Parses dates from news feeds and the local database, and formats them for storage and display.
 * Feed strings go through normalizeFeedDate, which tries the database pattern and then each feed
 * pattern, caps dates too far in the future, and writes UTC "yyyy-MM-dd HH:mm:ss" text.
 * formatDisplayDate reads such text back and picks a short form based on how recent the date is.
 * All formatters are shared static instances, configured once in the static block.
 */
package com.zalbevan.android.app.sportsnews.helper;

import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class DateHelper {
    private final static String TAG = DateHelper.class.getSimpleName();

    private final static int FEED_DATE_THRESHOLD_HOURS = 4;
    private final static int ONE_SECOND_IN_MILLIS = 1000;
    private final static int ONE_MINUTE_IN_MILLIS = 60 * ONE_SECOND_IN_MILLIS;
    private final static int ONE_HOUR_IN_MILLIS = 60 * ONE_MINUTE_IN_MILLIS;
    /**
     * 4 × 3,600,000 = 14,400,000 ms, the furthest a feed date may lie ahead of now before it is
     * capped.
     */
    private final static int FEED_DATE_THRESHOLD_MILLIS = FEED_DATE_THRESHOLD_HOURS
            * ONE_HOUR_IN_MILLIS;

    private final static String FEED_FORMAT_1 = "E, dd MMM yyyy HH:mm:ss Z";
    private final static String FEED_FORMAT_2 = "E MMM dd HH:mm:ss Z yyyy";
    private final static String FEED_FORMAT_3 = "yyyy-MM-dd HH:mm:ssZ";

    /**
     * Set to UTC in the static block, so stored text is UTC wall-clock time whatever the device
     * zone is.
     */
    private final static SimpleDateFormat DATABASE_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);

    private final static SimpleDateFormat DISPLAY_TODAY_FORMAT = new SimpleDateFormat("h:mm a",
            Locale.US);
    private final static SimpleDateFormat DISPLAY_NOT_TODAY_FORMAT = new SimpleDateFormat(
            "MMM dd", Locale.US);
    private final static SimpleDateFormat DISPLAY_NOT_THIS_YEAR_FORMAT = new SimpleDateFormat(
            "MMM dd, yyyy", Locale.US);

    /**
     * Keyed by pattern so the pattern text can be logged; because this is a HashMap, the order in
     * which parseFeedDate tries the patterns is not guaranteed to match their declaration order.
     */
    private static Map<String, SimpleDateFormat> FEED_DATE_FORMAT_MAP = new HashMap<String, SimpleDateFormat>();

    static {
        FEED_DATE_FORMAT_MAP.put(FEED_FORMAT_1, new SimpleDateFormat(FEED_FORMAT_1, Locale.US));
        FEED_DATE_FORMAT_MAP.put(FEED_FORMAT_2, new SimpleDateFormat(FEED_FORMAT_2, Locale.US));
        FEED_DATE_FORMAT_MAP.put(FEED_FORMAT_3, new SimpleDateFormat(FEED_FORMAT_3, Locale.US));

        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        DATABASE_DATE_FORMAT.setTimeZone(utcTimeZone);

        // Ensure display formatters are set to default time zone
        TimeZone timeZone = TimeZone.getDefault();

        DISPLAY_TODAY_FORMAT.setTimeZone(timeZone);
        DISPLAY_NOT_TODAY_FORMAT.setTimeZone(timeZone);
        DISPLAY_NOT_THIS_YEAR_FORMAT.setTimeZone(timeZone);
    }

    private DateHelper() {
    }

    /**
     * Returns the first successful parse, or null for an empty string or when no pattern matches.
     */
    public static Date parseFeedDate(String dateAsString) {
        Date result = null;

        if (!TextUtils.isEmpty(dateAsString)) {
            // For each format (FORMAT_1, FORMAT_2...), try to parse the
            // dateString.
            // If it succeeds, we're good.
            for (String formatStr : FEED_DATE_FORMAT_MAP.keySet()) {
                result = parseFeedDateWith(dateAsString, formatStr, FEED_DATE_FORMAT_MAP.get(formatStr));
                if (result != null) {
                    if (Config.DEBUG) {
                        Log.d(TAG, "Successfully parsed date [" + dateAsString + "] using formatter [" + formatStr + "]");
                    }

                    break;
                }
            }
        }

        return result;
    }

    /**
     * Synchronized because DATABASE_DATE_FORMAT is a shared SimpleDateFormat, which keeps parse
     * state in the instance. Any parse failure yields null.
     */
    public static synchronized Date parseDatabaseDate(String dateAsString) {
        Date result = null;

        if (!TextUtils.isEmpty(dateAsString)) {
            try {
                result = DATABASE_DATE_FORMAT.parse(dateAsString);
            } catch (Exception e) {
            }
        }

        return result;
    }

    public static synchronized String formatDatabaseDate(Date theDate) {
        String result = null;

        if (theDate != null) {
            result = DATABASE_DATE_FORMAT.format(theDate);
        }

        return result;
    }

    /**
     * Accepts database or feed text and returns normalized UTC database text, or null when no
     * pattern matches.
     */
    public static String formatDatabaseDate(String feedDateString) {
        return normalizeFeedDate(feedDateString);
    }

    /**
     * Today's dates use "h:mm a", earlier dates this year use "MMM dd", and older dates use "MMM
     * dd, yyyy", all in the device zone captured at class load.
     */
    public static String formatDisplayDate(Date theDate) {
        String result = null;

        if (theDate != null) {
            if (isBeforeToday(theDate)) {
                if (isBeforeThisYear(theDate)) {
                    result = DISPLAY_NOT_THIS_YEAR_FORMAT.format(theDate);
                } else {
                    result = DISPLAY_NOT_TODAY_FORMAT.format(theDate);
                }
            } else {
                result = DISPLAY_TODAY_FORMAT.format(theDate);
            }
        }

        return result;
    }

    /**
     * Tries the database pattern first, because stored values use it, then falls back to the feed
     * patterns; returns null if neither parses.
     */
    public static String formatDisplayDate(String dateAsString) {
        String result = null;
        Date theDate = parseDatabaseDate(dateAsString);

        if (theDate == null) {
            // Unable to parse a date using the database date format. Try
            // the various feed date formats.
            theDate = parseFeedDate(dateAsString);
        }

        if (theDate != null) { // We found something
            result = formatDisplayDate(theDate);
        }

        return result;
    }

    private static Date parseFeedDateWith(String dateAsString, String formatStr, SimpleDateFormat dateFormat) {
        Date result = null;

        try {
            result = dateFormat.parse(dateAsString);
        } catch (ParseException e) {
            if (Config.DEBUG) {
                Log.d(TAG, "Failed to parse date [" + dateAsString + "] using formatter [" + formatStr + "]");
            }
        }

        return result;
    }

    /**
     * True when the year, month or day-of-month field is smaller than the current one, with each
     * field compared on its own in the default zone.
     */
    private static boolean isBeforeToday(Date theDate) {
        return isBeforeThisYear(theDate) || isBeforeThisMonth(theDate)
                || isBeforeThisDay(theDate);
    }

    @SuppressWarnings("deprecation")
    private static boolean isBeforeThisYear(Date theDate) {
        return theDate.getYear() < new Date().getYear();
    }

    @SuppressWarnings("deprecation")
    private static boolean isBeforeThisMonth(Date theDate) {
        return theDate.getMonth() < new Date().getMonth();
    }

    @SuppressWarnings("deprecation")
    private static boolean isBeforeThisDay(Date theDate) {
        return theDate.getDate() < new Date().getDate();
    }

    private static String normalizeFeedDate(String dateAsString) {
        String result = null;
        Date date = parseDatabaseDate(dateAsString);

        if (date == null) {
            // Unable to parse a date using the database date format. Try
            // the various feed date formats.
            date = parseFeedDate(dateAsString);
        }

        if (date != null) {
            // Date normalization. Future dates beyond the threshold are
            // capped at the current time plus the threshold; future dates
            // within the threshold are kept.
            Calendar feedDate = Calendar.getInstance();
            feedDate.setTime(date);

            Calendar now = Calendar.getInstance();

            // Only future dates are checked; past and present dates are stored unchanged.
            if (feedDate.after(now)) {
                long feedDateInMillis = feedDate.getTimeInMillis();
                long nowDateInMillis = now.getTimeInMillis();
                long diffInMillis = feedDateInMillis - nowDateInMillis;

                // Example: a date 6 hours ahead differs by 21,600,000 ms, which is more than
                // 14,400,000, so now plus 4 hours is stored; a date 2 hours ahead is kept as it
                // is.
                if (diffInMillis > FEED_DATE_THRESHOLD_MILLIS) {
                    now.add(Calendar.HOUR, FEED_DATE_THRESHOLD_HOURS);
                    result = formatDatabaseDate(now.getTime());
                } else {
                    result = formatDatabaseDate(date);
                }
            } else {
                result = formatDatabaseDate(date);
            }
        } else if (Config.INFO) {
            Log.i(TAG, "[normalizeFeedDate] Unrecognized date format: " + dateAsString);
        }

        return result;
    }
}
