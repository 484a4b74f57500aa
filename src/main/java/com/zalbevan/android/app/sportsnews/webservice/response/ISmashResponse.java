/*
 * Empty type that ErrorResponse and GetNewsArticlesResponse share as the service calls' return
 * type.
 */
package com.zalbevan.android.app.sportsnews.webservice.response;

public interface ISmashResponse {
    // marker interface
}
