/*
 * Turns the news-articles service's JSON body into an ISmashResponse: a GetNewsArticlesResponse
 * when its envelope member is present, otherwise the base class's error handling applies.
 */
package com.zalbevan.android.app.sportsnews.webservice.response.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalbevan.android.app.sportsnews.webservice.response.GetNewsArticlesResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.ISmashResponse;

import java.lang.reflect.Type;

public class GetNewsArticlesResponseDeserializer extends SmashJsonDeserializer {

    /**
     * Tied to the response class's simple name; renaming GetNewsArticlesResponse changes the JSON
     * key looked up below.
     */
    private static final String ENVELOPE = GetNewsArticlesResponse.class.getSimpleName();

    @Override
    public ISmashResponse deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        ISmashResponse retval;

        // Requires a JSON object; an array or primitive body throws ClassCastException.
        JsonObject jsonObject = (JsonObject) element;
        JsonElement elementEnvelope = jsonObject.get(ENVELOPE);
        if (elementEnvelope != null) {
            retval = new Gson().fromJson(elementEnvelope, GetNewsArticlesResponse.class);
        }
        else {
            // Without the envelope, the result is an ErrorResponse or null from the base
            // deserializer.
            retval =  super.deserialize(element, typeOfT, context);
        }

        return retval;

    }

}
