/*
 * Base deserializer for service responses: returns an ErrorResponse built from a top-level member
 * named after that class, or null when the member is absent.
 */
package com.zalbevan.android.app.sportsnews.webservice.response.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalbevan.android.app.sportsnews.webservice.response.ErrorResponse;
import com.zalbevan.android.app.sportsnews.webservice.response.ISmashResponse;

import java.lang.reflect.Type;

public class SmashJsonDeserializer implements JsonDeserializer<ISmashResponse> {

    private static final String ERROR_RESPONSE_ENVELOPE = ErrorResponse.class.getSimpleName();

    @Override
    public ISmashResponse deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        ISmashResponse retval = null;

        // Subclasses fall back here when their own envelope is missing, so a body with neither
        // member yields null rather than an exception.
        JsonObject jsonObject = (JsonObject) element;
        JsonElement elementErrorEnvelope = jsonObject.get(ERROR_RESPONSE_ENVELOPE);
        if (elementErrorEnvelope != null) {
            // Plain Gson, so ErrorResponse fields are filled by default field mapping from the
            // envelope's contents.
            retval = new Gson().fromJson(elementErrorEnvelope, ErrorResponse.class);
        }

        return retval;

    }

}
