/*
 * Holds one lazily created instance that owns the reward dialog and relays request responses to
 * it. open builds the dialog, posts a show message and sends a balance request; each response
 * setter stores its response in a static field and posts a message, so dialog work runs in posting
 * order on the thread whose looper the handler captured. Loading and result steps run only while a
 * dialog exists and is showing, so responses arriving after dismiss are dropped.
 */
package com.miraro.chatbot.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.miraro.chatbot.core.RequestManager;
import com.miraro.chatbot.data.json.JsonWrapper;

public class RewardManager {
    private RewardDialog dialog;

    private static RewardManager instance;

    private static JsonWrapper balanceResponse;
    private static JsonWrapper rewardResponse;

    // 1 shows the dialog, 2 loads the balance, 3 shows the reward result
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RewardManager.getInstance().showDialog();
                    break;
                case 2:
                    RewardManager.getInstance().updateBalance();
                    break;
                case 3:
                    RewardManager.getInstance().updateRewardResult();
                    break;
            }
        }
    };

    public static RewardManager getInstance() {
        if (instance == null)
            instance = new RewardManager();
        return instance;
    }

    private RewardManager() {

    }

    private void updateBalance() {
        if (dialog != null && dialog.isShowing()) {
            dialog.loadOptions(balanceResponse);
        }
    }
    private void updateRewardResult() {
        if (dialog != null && dialog.isShowing()) {
            dialog.onRewardResult(rewardResponse);
        }
    }

    private void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.display();
        }
    }

    /**
     * The show message is queued before the balance request goes out, so it is handled ahead of
     * any load message that request causes.
     */
    public void open(Activity activity) {
        dialog = new RewardDialog(activity);
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);
        RequestManager.getInstance().send(new ReadBalanceRequest());
    }

    public void setBalanceResponse(JsonWrapper response) {
        balanceResponse = response;
        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);

    }

    /**
     * The reference is cleared only when the dialog was showing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void setRewardResponse(JsonWrapper response) {
        rewardResponse = response;
        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);
    }
}
