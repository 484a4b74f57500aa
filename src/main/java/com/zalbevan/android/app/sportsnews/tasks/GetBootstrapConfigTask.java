/*
 * Fetches a remote bootstrap configuration on a background thread and saves selected values into
 * the app's shared preferences. doInBackground builds a Gson instance with the bootstrap
 * deserializer and wires it into a Retrofit RestAdapter with the request interceptor. It calls the
 * service once and passes the property list of a successful response to
 * processBootstrapProperties. That method picks out four known keys, stores three interstitial
 * counts and records deprecation state for the running app version, reading the context that
 * doInBackground clears at its end.
 */
package com.zalbevan.android.app.sportsnews.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalbevan.android.app.sportsnews.helper.PackageHelper;
import com.zalbevan.android.app.sportsnews.manager.SharedPreferencesManager;
import com.zalbevan.android.app.sportsnews.model.Property;
import com.zalbevan.android.app.sportsnews.webservice.request.SmashRequestInterceptor;
import com.zalbevan.android.app.sportsnews.webservice.request.SportsMashBootstrapService;
import com.zalbevan.android.app.sportsnews.webservice.response.GetBootstrapConfigResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.ISmashResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.deserializer.GetBootstrapConfigResponseDeserializer;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

public class GetBootstrapConfigTask extends AsyncTask<Void, Void, Void> {

    private static final String SPORTS_MASH_BOOTSTRAP_SERVICE_URI = "https://services.api-host.example/v1/bootstrap/";

    /**
     * Keys are matched exactly and case-sensitively against Property.getKey(); any other key is
     * ignored.
     */
    private static final String PROPERTY_KEY_VERSION_DEPRECATED = "VERSION_DEPRECATED";
    private static final String PROPERTY_KEY_MAX_INTERSTITIALS_PER_DAY = "MAX_INTERSTITIALS_PER_DAY";
    private static final String PROPERTY_KEY_NUM_ARTICLES_FIRST_DAILY_INTERSTITIAL = "NUM_ARTICLES_FIRST_DAILY_INTERSTITIAL";
    private static final String PROPERTY_KEY_NUM_ARTICLES_BETWEEN_INTERSTITIALS = "NUM_ARTICLES_BETWEEN_INTERSTITIALS";

    private Context mContext;

    public GetBootstrapConfigTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {

        GetBootstrapConfigResponse retval = null;

        // create custom gson object
        GsonBuilder gsonBuilder = new GsonBuilder();

        // Registered for the ISmashResponse interface, so the service result goes through this
        // deserializer and comes back as a GetBootstrapConfigResponse, an ErrorResponse or null.
        gsonBuilder.registerTypeAdapter(ISmashResponse.class, new GetBootstrapConfigResponseDeserializer());

        Gson gson = gsonBuilder.create();

        // create RestAdapter
        RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder();

        restAdapterBuilder.setEndpoint(SPORTS_MASH_BOOTSTRAP_SERVICE_URI);
        restAdapterBuilder.setConverter(new GsonConverter(gson));
        restAdapterBuilder.setRequestInterceptor(new SmashRequestInterceptor());

        RestAdapter restAdapter = restAdapterBuilder.build();

        SportsMashBootstrapService service = restAdapter.create(SportsMashBootstrapService.class);

        try {
            // Synchronous call on the AsyncTask worker thread; network, HTTP and conversion
            // failures arrive as RetrofitError.
            ISmashResponse response = service.getBootstrapConfig();
            // An ErrorResponse or a null result fails this test and leaves retval null, so no
            // preference is written and earlier values stay.
            if (response instanceof GetBootstrapConfigResponse) {
                retval = (GetBootstrapConfigResponse)response;
            }
        }
        catch (RetrofitError retrofitError) {
            retrofitError.printStackTrace();
        }

        if (retval != null) {
            processBootstrapProperties(retval.getProperties());
        }

        // Must stay after processBootstrapProperties, which reads mContext for the version code
        // and the SharedPreferencesManager.
        mContext = null;

        return null;

    }

    /**
     * A null or empty list writes nothing, not even the deprecation preferences.
     */
    private void processBootstrapProperties(List<Property> properties) {

        if (properties != null && properties.size() > 0) {

            Property versionDeprecatedProperty = null;
            Property maxInterstitialsPerDayProperty = null;
            Property numArticlesFirstDailyInterstitialProperty = null;
            Property numArticlesBetweenInterstitialsProperty = null;

            // If a key appears more than once, the last occurrence wins; entries with a null or
            // empty key are skipped.
            for (Property property : properties) {
                String key = property.getKey();
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals(PROPERTY_KEY_VERSION_DEPRECATED)) {
                        versionDeprecatedProperty = property;
                    }
                    else if (key.equals(PROPERTY_KEY_MAX_INTERSTITIALS_PER_DAY)) {
                        maxInterstitialsPerDayProperty = property;
                    }
                    else if (key.equals(PROPERTY_KEY_NUM_ARTICLES_FIRST_DAILY_INTERSTITIAL)) {
                        numArticlesFirstDailyInterstitialProperty = property;
                    }
                    else if (key.equals(PROPERTY_KEY_NUM_ARTICLES_BETWEEN_INTERSTITIALS)) {
                        numArticlesBetweenInterstitialsProperty = property;
                    }
                }
            }

            // process VERSION_DEPRECATED
            int deprecatedVersionCode = -1;
            // These defaults, -1 and null, are what get stored when VERSION_DEPRECATED is absent,
            // clearing deprecation saved by an earlier run.
            String deprecatedVersionMessage = null;
            // The key's presence alone marks the running version deprecated: with version code 42
            // the stored pair is 42 and the property's value; a later response without the key
            // stores -1 and null.
            if (versionDeprecatedProperty != null) {
                int currentVersionCode = PackageHelper.getAppVersionCode(mContext);
                if (currentVersionCode >= 0) {
                    deprecatedVersionCode = currentVersionCode;
                }
                deprecatedVersionMessage = versionDeprecatedProperty.getValue();
            }

            // get SharedPreferencesManager
            SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(mContext);

            // process MAX_INTERSTITIALS_PER_DAY
            if (maxInterstitialsPerDayProperty != null) {
                try {
                    // A null, non-numeric or out-of-int-range value throws NumberFormatException
                    // and skips the write, keeping the previous preference: "3" stores 3, "3.5"
                    // stores nothing.
                    int maxInterstitialsPerDay = Integer.parseInt(maxInterstitialsPerDayProperty.getValue());
                    sharedPreferencesManager.setIntPreference(SharedPreferencesManager.PREFERENCE_MAX_INTERSTITIALS_PER_DAY, maxInterstitialsPerDay);
                }
                catch (NumberFormatException nfe) {
                    // do nothing
                }
            }

            // process NUM_ARTICLES_FIRST_DAILY_INTERSTITIAL
            if (numArticlesFirstDailyInterstitialProperty != null) {
                try {
                    int numArticlesFirstDailyInterstitial = Integer.parseInt(numArticlesFirstDailyInterstitialProperty.getValue());
                    sharedPreferencesManager.setIntPreference(SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_FIRST_DAILY_INTERSTITIAL, numArticlesFirstDailyInterstitial);
                }
                catch (NumberFormatException nfe) {
                    // do nothing
                }
            }

            // process NUM_ARTICLES_BETWEEN_INTERSTITIALS
            if (numArticlesBetweenInterstitialsProperty!= null) {
                try {
                    int numArticlesBetweenInterstitials = Integer.parseInt(numArticlesBetweenInterstitialsProperty.getValue());
                    sharedPreferencesManager.setIntPreference(SharedPreferencesManager.PREFERENCE_NUM_ARTICLES_BETWEEN_INTERSTITIALS, numArticlesBetweenInterstitials);
                }
                catch (NumberFormatException nfe) {
                    // do nothing
                }
            }

            // Written whenever the list is non-empty, unlike the three counts, which are written
            // only when present and numeric.
            sharedPreferencesManager.setIntPreference(SharedPreferencesManager.PREFERENCE_DEPRECATED_VERSION_CODE, deprecatedVersionCode);
            sharedPreferencesManager.setStringPreference(SharedPreferencesManager.PREFERENCE_DEPRECATED_VERSION_MESSAGE, deprecatedVersionMessage);

        }

    }

}
