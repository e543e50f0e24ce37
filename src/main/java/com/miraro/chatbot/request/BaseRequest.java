/*
 * Both fields are public and are filled by subclasses in their constructors. params may stay null,
 * which RequestManager allows. handleResponse runs on the request thread, and it is not called
 * after a failed call.
 */
package com.miraro.chatbot.request;

import java.util.Map;

import com.miraro.chatbot.data.json.JsonWrapper;

/**
 * A call to the server: the action names it, params go along in the form body, and
 * RequestManager hands the JSON answer to handleResponse.
 */
public abstract class BaseRequest {

    public Map<String, String> params;
    public String action;

    public abstract void handleResponse(JsonWrapper response);

}
