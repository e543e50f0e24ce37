/*
 * Asks for the points balance with action "points.read.balance" and no parameters, handing the
 * response to RewardManager, which loads it into the open dialog.
 */
package com.miraro.chatbot.reward;

import java.util.HashMap;

import com.miraro.chatbot.data.json.JsonWrapper;
import com.miraro.chatbot.request.BaseRequest;

public final class ReadBalanceRequest extends BaseRequest {

    public ReadBalanceRequest() {
        this.params = new HashMap<String, String>();
        this.action = "points.read.balance";
    }

    @Override
    public void handleResponse(JsonWrapper response) {
            RewardManager.getInstance().setBalanceResponse(response);
    }

}
