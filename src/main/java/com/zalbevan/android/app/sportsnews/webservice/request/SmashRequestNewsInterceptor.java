/*
 * Adds a fixed limit of 30 to each request it intercepts, on top of the parent interceptor's own
 * handling.
 */
package com.zalbevan.android.app.sportsnews.webservice.request;

public class SmashRequestNewsInterceptor extends SmashRequestInterceptor {

    private static final String MAX_THREADS = "30";

    // query parameter keys
    private static final String QPARAM_LIMIT = "limit";

    @Override
    public void intercept(RequestFacade requestFacade) {

        // The parent runs first, so its handling still applies before the limit is added.
        super.intercept(requestFacade);

        requestFacade.addQueryParam(QPARAM_LIMIT, MAX_THREADS);

    }

}
