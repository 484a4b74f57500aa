/*
 * Base for URL shorteners: a subclass implements shorten, first checking shouldShortenUrl and then
 * calling httpGet to fetch the service's reply, whose entity it reads itself. httpGet catches
 * protocol and I/O errors and returns null instead, so callers must handle a null entity.
 */
package com.zalbevan.android.app.sportsnews.helper;

import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AbstractUrlShortener {
    private final static String TAG = AbstractUrlShortener.class.getSimpleName();
    protected final static String HTTP_PREFIX = "http";
    protected final static String HTTP_PREFIX_FULL = HTTP_PREFIX + "://";

    public abstract String shorten(final String url);

    protected boolean shouldShortenUrl(final String url) {
        // Requirements: must start with http and must be of acceptable length
        return (!TextUtils.isEmpty(url) && url
                .startsWith(HTTP_PREFIX_FULL) && url.length() > HTTP_PREFIX_FULL.length() + 5);
    }

    /**
     * Returns the response entity unread, or null after a ClientProtocolException or IOException;
     * the status code is not checked, so an error page's body is returned as well.
     */
    protected HttpEntity httpGet(final String host, final int port, final String requestUrl) {
        HttpEntity result = null;

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpHost target = new HttpHost(host, port, HTTP_PREFIX);
            HttpGet request = new HttpGet(requestUrl);

            HttpResponse response = httpclient.execute(target, request);

            result = response.getEntity();
        } catch (ClientProtocolException e) {
            if (Config.ERROR) {
                Log.e(TAG, "[httpGet] ClientProtocolException -> " + e);
            }
        } catch (IOException e) {
            if (Config.ERROR) {
                Log.e(TAG, "[httpGet] IOException -> " + e);
            }
        }

        return result;
    }
}
