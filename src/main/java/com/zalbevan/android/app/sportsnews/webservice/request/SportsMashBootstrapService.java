/*
 * Declares a Retrofit service whose one synchronous GET call fetches the bootstrap configuration
 * JSON and returns it as an ISmashResponse.
 */
package com.zalbevan.android.app.sportsnews.webservice.request;

import com.zalbevan.android.app.sportsnews.webservice.response.ISmashResponse;

import retrofit.http.GET;

public interface SportsMashBootstrapService {

    public static final String SPORTS_MASH_SERVICE_GET_BOOTSTRAP_CONFIG = "/get_bootstrap_config.json";

    @GET(SPORTS_MASH_SERVICE_GET_BOOTSTRAP_CONFIG)
    ISmashResponse getBootstrapConfig();

}
