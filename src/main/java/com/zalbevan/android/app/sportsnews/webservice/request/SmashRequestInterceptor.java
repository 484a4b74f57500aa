/*
 * Adds a WSSE authentication header and the app's id and version name as query parameters to each
 * request built by a RestAdapter that uses this interceptor.
 */
package com.zalbevan.android.app.sportsnews.webservice.request;

import com.zalbevan.android.app.sportsnews.BuildConfig;
import com.zalbevan.android.app.sportsnews.SNApplication;
import com.zalbevan.android.app.sportsnews.security.WSSEToken;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import retrofit.RequestInterceptor;

public class SmashRequestInterceptor implements RequestInterceptor {

    private static final String HEADER_NAME_WSSE = "X-WSSE";

    // query parameter keys
    private static final String QPARAM_APP_ID = "appId";
    private static final String QPARAM_APP_VER = "appVer";

    @Override
    public void intercept(RequestFacade requestFacade) {

        // If the token cannot be built because of an encoding or hashing algorithm error, the
        // exception is only logged and the request goes out without X-WSSE but still carries both
        // query parameters.
        try {
            requestFacade.addHeader(HEADER_NAME_WSSE, new WSSEToken().getHeaderPayload());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        requestFacade.addQueryParam(QPARAM_APP_ID, SNApplication.getInstance().getAppId());
        requestFacade.addQueryParam(QPARAM_APP_VER, BuildConfig.VERSION_NAME);

    }

}
