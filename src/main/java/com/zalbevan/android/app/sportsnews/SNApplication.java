/*
 * On startup the application stores itself as a static instance and registers the news job creator
 * with the job manager. It then builds a lowercase app id from resource strings and finally runs
 * the utility init.
 */
package com.zalbevan.android.app.sportsnews;

import android.app.Application;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.zalbevan.android.app.sportsnews.service.NewsService;

public class SNApplication extends Application {


    private static SNApplication application;

    private static final String APP_ID_PREFIX = "zma";

    private String appId;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        JobManager.create(this).addJobCreator(new NewsService.JobCreator(this));

        Context context = getApplicationContext();
        // For example, league "Ab" and team "Cd" give "zmaabcd".
        appId = (APP_ID_PREFIX + context.getString(R.string.league) + context.getString(R.string.team_name)).toLowerCase();

        SNApplicationUtils.init(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static SNApplication getInstance() {
        return application;
    }



    public String getAppId() {
        return appId;
    }

}
