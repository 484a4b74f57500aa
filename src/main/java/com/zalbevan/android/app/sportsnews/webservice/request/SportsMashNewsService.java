/*
 * Declares two Retrofit GET calls to the same news endpoint, filtered by league and team; the
 * second overload also sends a since value.
 */
package com.zalbevan.android.app.sportsnews.webservice.request;

import com.zalbevan.android.app.sportsnews.webservice.response.ISmashResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface SportsMashNewsService {

    @GET("/get_news_articles.json")
    ISmashResponse getNewsArticles(@Query("leagueId") int leagueId, @Query("teamId") int teamId);

    /**
     * Retrofit leaves a null since out of the query, so this then matches the two-argument call.
     */
    @GET("/get_news_articles.json")
    ISmashResponse getNewsArticles(@Query("leagueId") int leagueId, @Query("teamId") int teamId, @Query("since") String since);

}
