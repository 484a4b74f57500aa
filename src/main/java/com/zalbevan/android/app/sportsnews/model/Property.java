/*
 * A Gson-bound key/value pair of strings, filled from the JSON "key" and "value" fields and then
 * only read.
 */
package com.zalbevan.android.app.sportsnews.model;

import com.google.gson.annotations.SerializedName;

public class Property {
    @SerializedName("key")
    private String mKey;

    @SerializedName("value")
    private String mValue;

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
