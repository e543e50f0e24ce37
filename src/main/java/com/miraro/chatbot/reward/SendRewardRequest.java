/*
 * Sends the chosen points as reward_points with action "points.send.reward"; RewardManager passes
 * the response to the open dialog, which toasts the outcome by status code.
 */
package com.miraro.chatbot.reward;

import java.util.HashMap;

import com.miraro.chatbot.data.json.JsonWrapper;
import com.miraro.chatbot.request.BaseRequest;

public final class SendRewardRequest extends BaseRequest {

    public SendRewardRequest(String points) {
        this.params = new HashMap<String, String>();
        this.params.put("reward_points", points);
        this.action = "points.send.reward";
    }

    @Override
    public void handleResponse(JsonWrapper response) {
        RewardManager.getInstance().setRewardResponse(response);
    }

}
