package com.brarovan.android.support;

import org.json.JSONObject;

/** The raw reply of one service call: the JSON answer, or the exception that stopped it. */
public class ServiceResponse {

    private Exception exception;
    private JSONObject response;

    public JSONObject getResponse() {
        return response;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public Exception getException() {
        return exception;
    }

}
