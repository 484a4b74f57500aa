/*
 * Holds an error reply from the service, with Gson filling each field from the JSON key named in
 * its annotation. It implements ISmashResponse, the type the service calls are declared to return.
 */
package com.zalbevan.android.app.sportsnews.webservice.response;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse implements ISmashResponse {

    /**
     * Gson leaves this at 0 when errorCode is absent, so a zero code may also mean the key was
     * missing.
     */
    @SerializedName("errorCode")
    private int mErrorCode;

    /**
     * This and the other string fields stay null when their keys are missing.
     */
    @SerializedName("errorMessage")
    private String mErrorMessage;

    @SerializedName("contextInfo")
    private String mContextInfo;

    @SerializedName("stackTrace")
    private String mStackTrace;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getContextInfo() {
        return mContextInfo;
    }

    public void setContextInfo(String contextInfo) {
        mContextInfo = contextInfo;
    }

    public String getStackTrace() {
        return mStackTrace;
    }

    public void setStackTrace(String stackTrace) {
        mStackTrace = stackTrace;
    }

}
