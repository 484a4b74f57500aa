/*
 * Loads text from the app's assets and builds the disclaimer string from resources.
 * loadTextFileAsset opens the named asset, hands the stream to readTextFile and closes it
 * afterwards. Both methods log failures and fall back to an empty string rather than throwing, so
 * callers test for emptiness instead of catching errors.
 */
package com.zalbevan.android.app.sportsnews.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;
import com.zalbevan.android.app.sportsnews.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetHelper {
    private final static String TAG = AssetHelper.class.getSimpleName();

    public static String loadTextFileAsset(Context ctx, String fileName) {
        String result = "";
        InputStream is = null;

        try {
            is = ctx.getAssets().open(fileName);

            if (is != null) {
                result = readTextFile(is);
            }
        } catch (IOException e) {
            if (Config.ERROR) {
                Log.e(TAG, "Problem loading resource: " + fileName, e);
            }
        } finally {
            // The stream is closed here, not in readTextFile, so it is released whichever path the
            // try took; a failure to close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    private static String readTextFile(InputStream inputStream) {
        String results = "";

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte buf[] = new byte[1024];
        int len;

        try {
            // Copies the stream in 1024-byte chunks until read returns -1 at the end of the
            // stream.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }

            // Decodes the collected bytes with the platform default charset.
            results = outputStream.toString();
        } catch (IOException e) {
            if (Config.ERROR) {
                Log.e(TAG, "Problem reading from inputStream", e);
            }
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
        }

        return results;
    }

    public static String getDisclaimerText(Context ctx) {
        Resources r = ctx.getResources();
        String result = r.getString(R.string.disclaimer);

        // The disclaimer resource is a format string, filled in this order with the unabbreviated
        // league, the league, the team location and the team name.
        result = String
                .format(result, r.getString(R.string.league_unabbreviated),
                        r.getString(R.string.league), r.getString(R.string.team_location),
                        r.getString(R.string.team_name));

        return result;
    }
}
