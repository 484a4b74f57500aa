package com.zalbevan.android.app.sportsnews.helper;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class IsGdUrlShortener extends AbstractUrlShortener {
    private final static String TAG = IsGdUrlShortener.class.getSimpleName();

    private final static String URL_TEMPLATE = HTTP_PREFIX_FULL + "%s/api.php?longurl=%s";
    private final static int SERVER_PORT = 80;
    private final static String SERVER_HOST = "is.gd";

    @Override
    public String shorten(final String url) {
        String result = "";

        if (shouldShortenUrl(url)) {
            String connUrl = String.format(URL_TEMPLATE, SERVER_HOST, Uri.encode(url));

            HttpEntity http_result = httpGet(SERVER_HOST, SERVER_PORT, connUrl);

            try {
                // If httpGet returned null, EntityUtils.toString rejects it with the
                // IllegalArgumentException caught below.
                String shortUrl = EntityUtils.toString(http_result);

                // A body that does not start with the prefix, such as an error text, is not
                // returned.
                if (!TextUtils.isEmpty(shortUrl) && shortUrl.startsWith(HTTP_PREFIX_FULL)) {
                    result = shortUrl;
                }
            } catch (ParseException e) {
                if (Config.ERROR) {
                    Log.e(TAG, "[shorten] ParseException -> " + e);
                }
            } catch (IOException e) {
                if (Config.ERROR) {
                    Log.e(TAG, "[shorten] IOException -> " + e);
                }
            } catch (IllegalArgumentException e) {
                if (Config.ERROR) {
                    Log.e(TAG, "[shorten] IllegalArgumentException -> " + e);
                }
            }
        } else if (Config.WARN) {
            Log.w(TAG, "[shorten] Url cannot or should not be shortened: " + url);
        }

        return result;
    }
}
