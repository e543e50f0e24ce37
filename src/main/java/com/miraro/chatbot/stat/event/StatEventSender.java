/*
 * Turns event params of any type into text with String.valueOf, so the number 2 becomes "2" and a
 * null value becomes the text "null". send then adds the reply's JSON text under "reply" and posts
 * everything as a stat.event request. The server's answer is only logged.
 */
package com.miraro.chatbot.stat.event;

import java.util.HashMap;
import java.util.Map;

import com.miraro.chatbot.core.RequestManager;
import com.miraro.chatbot.data.json.JsonWrapper;
import com.miraro.chatbot.request.BaseRequest;
import com.miraro.chatbot.util.LogUtil;

/**
 * Sends a statistics event: its params and the reply it is about.
 */
public final class StatEventSender extends BaseRequest {

    public StatEventSender(Map<String, Object> params) {
        this.params = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            this.params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        this.action = "stat.event";
    }

    public void send(JsonWrapper reply) {
        // Put into the same map the constructor filled, so an event param already named "reply" is
        // overwritten.
        this.params.put("reply", reply.toString());
        RequestManager.getInstance().send(this);
    }

    @Override
    public void handleResponse(JsonWrapper response) {
        LogUtil.log("elvaLog", "stat event sent: " + response);
    }

}
