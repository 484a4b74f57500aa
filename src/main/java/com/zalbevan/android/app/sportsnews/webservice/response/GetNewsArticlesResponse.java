/*
 * Carries a news reply: the article list and a nextPollTimestamp string, both filled by Gson from
 * the annotated JSON keys. sort orders that list in place by Article's natural ordering.
 */
package com.zalbevan.android.app.sportsnews.webservice.response;

import com.google.gson.annotations.SerializedName;
import com.zalbevan.android.app.sportsnews.model.Article;

import java.util.Collections;
import java.util.List;

public class GetNewsArticlesResponse implements ISmashResponse {

    @SerializedName("nextPollTimestamp")
    private String mNextPollTimestamp;

    @SerializedName("articles")
    private List<Article> mArticles;

    public String getNextPollTimestamp() {
        return mNextPollTimestamp;
    }

    public void setNextPollTimestamp(String nextPollTimestamp) {
        mNextPollTimestamp = nextPollTimestamp;
    }

    public List<Article> getArticles() {
        return mArticles;
    }

    public void setArticles(List<Article> articles) {
        mArticles = articles;
    }

    /**
     * Reorders the stored list itself, so any caller holding it sees the change; Collections.sort
     * throws if articles was never set.
     */
    public void sort() {
        Collections.sort(mArticles);
    }

}
