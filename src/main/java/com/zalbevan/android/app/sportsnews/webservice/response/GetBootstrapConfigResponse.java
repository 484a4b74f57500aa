/*
 * Gson target for the bootstrap config reply: the JSON "properties" array becomes a list of
 * key/value Property objects, which stays null if that field is absent.
 */
package com.zalbevan.android.app.sportsnews.webservice.response;

import com.google.gson.annotations.SerializedName;
import com.zalbevan.android.app.sportsnews.model.Property;

import java.util.List;

public class GetBootstrapConfigResponse implements ISmashResponse {

    @SerializedName("properties")
    private List<Property> mProperties;

    public List<Property> getProperties() {
        return mProperties;
    }

}
