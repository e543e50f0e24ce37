/*
 * Builds a chat.poll request whose only param is the index as text, so 12 becomes "12". run hands
 * the request to RequestManager, which lets it serve wherever a Runnable is taken. The JSON answer
 * goes back as text to AiReplyBuilder.handleResponse on the request thread.
 */
package com.miraro.chatbot.core.task;

import java.util.HashMap;

import com.miraro.chatbot.core.RequestManager;
import com.miraro.chatbot.data.json.JsonWrapper;
import com.miraro.chatbot.reply.AiReplyBuilder;
import com.miraro.chatbot.request.BaseRequest;

/**
 * Asks the server for the chat messages after an index and shows them in the chat.
 */
public class ChatPollTask extends BaseRequest implements Runnable {

    public ChatPollTask(int index) {
        this.params = new HashMap<String, String>();
        this.params.put("index", String.valueOf(index));
        this.action = "chat.poll";
    }

    @Override
    public void run() {
        RequestManager.getInstance().send(this);
    }

    @Override
    public void handleResponse(JsonWrapper response) {
        AiReplyBuilder.getInstance().handleResponse(response.toString(), "");
    }

}
