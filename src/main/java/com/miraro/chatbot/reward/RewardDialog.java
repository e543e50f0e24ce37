/*
 * Shows a points dialog with the balance, four reward options priced from a server response, a
 * link that opens the chat, a close control and a submit button. RewardManager creates it, calls
 * loadOptions with the balance response, and later calls onRewardResult with the send response.
 * loadOptions stores the balance and the prices, enabling an option only when the balance covers
 * its cost. Tapping an option marks it red, re-enables or grays the other three and records its
 * text, and OK sends that text in a SendRewardRequest. onRewardResult toasts the outcome by status
 * code and closes the dialog on success.
 */
package com.miraro.chatbot.reward;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bot.engine.json.JsonArr;
import bot.engine.json.JsonObj;

import com.miraro.chatbot.core.ChatConfig;
import com.miraro.chatbot.core.RequestManager;
import com.miraro.chatbot.data.json.JsonWrapper;
import com.miraro.chatbot.ui.ChatUi;
import com.miraro.chatbot.util.ResourceUtil;
import com.miraro.chatbot.util.StringUtil;

/**
 * Dialog for choosing and sending reward points
 */
public class RewardDialog extends Dialog implements View.OnClickListener {
    /**
     * Context the dialog was built with; every view id, drawable, string and layout is resolved by
     * name through it, and the result toast is made with it.
     */
    private Context context;
    private TextView balanceText;
    private TextView qaText;
    private TextView actionText;
    private ImageButton okButton;

    /**
     * Price buttons for slots one to four. Each displays its price string exactly as received, and
     * onClick copies that displayed text, not the parsed cost, into selectedPoints.
     */
    private TextView rewardOneText;
    private TextView rewardTwoText;
    private TextView rewardThreeText;
    private TextView rewardFourText;

    private ImageView closeImage;

    /**
     * Text of the last tapped option other than "0". The OK button sends it unchanged as reward_points.
     */
    private String selectedPoints;
    /**
     * Parsed balance, 0 until loadOptions receives a nonempty balance string. Every enable or gray
     * decision compares it with a cost using >=.
     */
    private double balance;
    /**
     * Parsed price of each slot. A slot that no response has priced keeps 0, so the refresh
     * methods treat it as affordable for any balance of 0 or more.
     */
    private double rewardOneCost;
    private double rewardTwoCost;
    private double rewardThreeCost;
    private double rewardFourCost;

    /**
     * Inflates and wires every view immediately, so loadOptions and onClick may run before display
     * is called.
     */
    public RewardDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Marks the tapped option red, then re-runs the affordability check on the other three, which
     * also clears the red from any earlier selection. Example: balance 50 and costs 10, 20, 50,
     * 100; tapping two turns it red, leaves one and three black and enabled, and grays four. Ids
     * are compared against names resolved on each call, and an unmatched id changes nothing.
     */
    private void selectReward(int id) {
        if (id == ResourceUtil.getResource(context, "id", "tv_reward_one")) {
            rewardOneText.setTextColor(Color.RED);
            rewardOneText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_red_shape"));
            refreshOptionsExceptOne();
        } else if (id == ResourceUtil.getResource(context, "id", "tv_reward_two")) {
            rewardTwoText.setTextColor(Color.RED);
            rewardTwoText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_red_shape"));
            refreshOptionsExceptTwo();
        } else if (id == ResourceUtil.getResource(context, "id", "tv_reward_three")) {
            rewardThreeText.setTextColor(Color.RED);
            rewardThreeText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_red_shape"));
            refreshOptionsExceptThree();
        } else if (id == ResourceUtil.getResource(context, "id", "tv_reward_four")) {
            rewardFourText.setTextColor(Color.RED);
            rewardFourText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_red_shape"));
            refreshOptionsExceptFour();
        }
    }

    /**
     * Applies one entry of reward_options: id "1" to "4" picks the slot, any other or null id is
     * ignored, and an empty option leaves the slot untouched. The slot shows the option text,
     * stores it parsed as its cost, and is enabled in black only when the current balance covers
     * it. Example: with balance 30, option "50" shows 50 grayed and disabled, while "30" would be
     * enabled.
     */
    private void updateRewardOption(String id, String option) {
        if (id != null && id.equals("1")) {
            if (!StringUtil.isEmpty(option)) {
                // A non-numeric option throws here, before the text is set; loadOptions catches it
                // and the remaining entries are not processed.
                rewardOneCost = Double.valueOf(option);
                rewardOneText.setText(option);
                if (balance >= rewardOneCost) {
                    rewardOneText.setEnabled(true);
                    rewardOneText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
                    rewardOneText.setTextColor(Color.BLACK);
                } else {
                    rewardOneText.setEnabled(false);
                    rewardOneText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
                    rewardOneText.setTextColor(Color.GRAY);
                }
            }
        } else if (id != null && id.equals("2")) {
            if (!StringUtil.isEmpty(option)) {
                rewardTwoCost = Double.valueOf(option);
                rewardTwoText.setText(option);
                if (balance >= rewardTwoCost) {
                    rewardTwoText.setEnabled(true);
                    rewardTwoText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
                    rewardTwoText.setTextColor(Color.BLACK);
                } else {
                    rewardTwoText.setEnabled(false);
                    rewardTwoText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
                    rewardTwoText.setTextColor(Color.GRAY);
                }
            }
        } else if (id != null && id.equals("3")) {
            if (!StringUtil.isEmpty(option)) {
                rewardThreeCost = Double.valueOf(option);
                rewardThreeText.setText(option);
                if (balance >= rewardThreeCost) {
                    rewardThreeText.setEnabled(true);
                    rewardThreeText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
                    rewardThreeText.setTextColor(Color.BLACK);
                } else {
                    rewardThreeText.setEnabled(false);
                    rewardThreeText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
                    rewardThreeText.setTextColor(Color.GRAY);
                }
            }
        } else if (id != null && id.equals("4")) {
            if (!StringUtil.isEmpty(option)) {
                rewardFourCost = Double.valueOf(option);
                rewardFourText.setText(option);
                if (balance >= rewardFourCost) {
                    rewardFourText.setEnabled(true);
                    rewardFourText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
                    rewardFourText.setTextColor(Color.BLACK);
                } else {
                    rewardFourText.setEnabled(false);
                    rewardFourText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
                    rewardFourText.setTextColor(Color.GRAY);
                }
            }
        }
    }
    /**
     * initialize the views
     */
    private void initViews() {


        View convertView = LayoutInflater.from(context)
                .inflate(ResourceUtil.getLayout(context, "ab_reward_view"), null);
        // Each view is looked up by resource name at run time rather than through generated ids,
        // so renaming a layout id means updating the matching string here and in onClick and
        // selectReward.
        balanceText = (TextView) convertView.findViewById(ResourceUtil.getResource(context, "id", "tv_reward_balance"));
        qaText = (TextView) convertView.findViewById(ResourceUtil.getResource(context, "id", "tv_reward_qa"));
        actionText = (TextView) convertView.findViewById(ResourceUtil.getResource(context, "id", "tv_reward_action"));

        rewardOneText = (TextView) convertView.findViewById(ResourceUtil.getResource(context, "id", "tv_reward_one"));
        rewardTwoText = (TextView) convertView.findViewById(ResourceUtil.getResource(context, "id", "tv_reward_two"));
        rewardThreeText = (TextView) convertView.findViewById(ResourceUtil.getResource(context, "id", "tv_reward_three"));
        rewardFourText = (TextView) convertView.findViewById(ResourceUtil.getResource(context, "id", "tv_reward_four"));

        okButton = (ImageButton) convertView. findViewById(ResourceUtil.getResource(context, "id", "ib_reward_ok"));
        closeImage = (ImageView) convertView.findViewById(ResourceUtil.getResource(context, "id", "iv_reward_close"));
        // This dialog is the single click listener for the chat link, the four options, OK and
        // close; onClick tells them apart by view id.
        qaText.setOnClickListener(this);
        rewardOneText.setOnClickListener(this);
        rewardTwoText.setOnClickListener(this);
        rewardThreeText.setOnClickListener(this);
        rewardFourText.setOnClickListener(this);

        okButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getWindow() != null) {
            // A transparent background lets only the layout's own shapes show instead of the
            // default dialog frame.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.setContentView(convertView);
    }

    /**
     * Shows the earn-points hint only when the balance is 0 or less, and clears it otherwise.
     * loadOptions calls it only after a nonempty reward_options string, so a response without
     * options leaves the previous hint.
     */
    private void updateActionText() {
        if (balance > 0) {
            actionText.setText("");
        } else {
            actionText.setText(ResourceUtil.getResource(context, "string", "ab_reward_earn_points"));
        }
    }

    /**
     * Re-checks slots two, three and four against the balance, drawing each black and enabled or
     * gray and disabled; slot one, just marked red by selectReward, is left as it is.
     */
    private void refreshOptionsExceptOne() {
        if (balance >= rewardTwoCost) {
            rewardTwoText.setEnabled(true);
            rewardTwoText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
            rewardTwoText.setTextColor(Color.BLACK);
        } else {
            rewardTwoText.setEnabled(false);
            rewardTwoText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
            rewardTwoText.setTextColor(Color.GRAY);
        }

        if (balance >= rewardThreeCost) {
            rewardThreeText.setEnabled(true);
            rewardThreeText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
            rewardThreeText.setTextColor(Color.BLACK);
        } else {
            rewardThreeText.setEnabled(false);
            rewardThreeText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
            rewardThreeText.setTextColor(Color.GRAY);
        }

        if (balance >= rewardFourCost) {
            rewardFourText.setEnabled(true);
            rewardFourText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
            rewardFourText.setTextColor(Color.BLACK);
        } else {
            rewardFourText.setEnabled(false);
            rewardFourText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
            rewardFourText.setTextColor(Color.GRAY);
        }
    }

    /**
     * Same check as refreshOptionsExceptOne, applied to slots one, three and four while slot two
     * keeps its red.
     */
    private void refreshOptionsExceptTwo() {
        if (balance >= rewardOneCost) {
            rewardOneText.setEnabled(true);
            rewardOneText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
            rewardOneText.setTextColor(Color.BLACK);
        } else {
            rewardOneText.setEnabled(false);
            rewardOneText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
            rewardOneText.setTextColor(Color.GRAY);
        }

        if (balance >= rewardThreeCost) {
            rewardThreeText.setEnabled(true);
            rewardThreeText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
            rewardThreeText.setTextColor(Color.BLACK);
        } else {
            rewardThreeText.setEnabled(false);
            rewardThreeText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
            rewardThreeText.setTextColor(Color.GRAY);
        }

        if (balance >= rewardFourCost) {
            rewardFourText.setEnabled(true);
            rewardFourText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
            rewardFourText.setTextColor(Color.BLACK);
        } else {
            rewardFourText.setEnabled(false);
            rewardFourText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
            rewardFourText.setTextColor(Color.GRAY);
        }

    }
    /**
     * Same check, applied to slots one, two and four while slot three keeps its red.
     */
    private void refreshOptionsExceptThree() {
        if (balance >= rewardOneCost) {
            rewardOneText.setEnabled(true);
            rewardOneText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
            rewardOneText.setTextColor(Color.BLACK);
        } else {
            rewardOneText.setEnabled(false);
            rewardOneText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
            rewardOneText.setTextColor(Color.GRAY);
        }

        if (balance >= rewardTwoCost) {
            rewardTwoText.setEnabled(true);
            rewardTwoText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
            rewardTwoText.setTextColor(Color.BLACK);
        } else {
            rewardTwoText.setEnabled(false);
            rewardTwoText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
            rewardTwoText.setTextColor(Color.GRAY);
        }

        if (balance >= rewardFourCost) {
            rewardFourText.setEnabled(true);
            rewardFourText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
            rewardFourText.setTextColor(Color.BLACK);
        } else {
            rewardFourText.setEnabled(false);
            rewardFourText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
            rewardFourText.setTextColor(Color.GRAY);
        }

    }
    /**
     * Same check, applied to slots one, two and three while slot four keeps its red.
     */
    private void refreshOptionsExceptFour() {
        if (balance >= rewardOneCost) {
            rewardOneText.setEnabled(true);
            rewardOneText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
            rewardOneText.setTextColor(Color.BLACK);
        } else {
            rewardOneText.setEnabled(false);
            rewardOneText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
            rewardOneText.setTextColor(Color.GRAY);
        }

        if (balance >= rewardTwoCost) {
            rewardTwoText.setEnabled(true);
            rewardTwoText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
            rewardTwoText.setTextColor(Color.BLACK);
        } else {
            rewardTwoText.setEnabled(false);
            rewardTwoText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
            rewardTwoText.setTextColor(Color.GRAY);
        }

        if (balance >= rewardThreeCost) {
            rewardThreeText.setEnabled(true);
            rewardThreeText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_black_shape"));
            rewardThreeText.setTextColor(Color.BLACK);
        } else {
            rewardThreeText.setEnabled(false);
            rewardThreeText.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "ab_btn_gray_shape"));
            rewardThreeText.setTextColor(Color.GRAY);
        }

    }



    /**
     * Enables OK with the normal image once an option has been chosen, else disables it with the
     * gray image. It runs only after an option tap, so the button's state before any tap comes
     * from the layout.
     */
    private void updateSubmitButton() {
        if (!StringUtil.isEmpty(selectedPoints)) {
            okButton.setEnabled(true);
            okButton.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "evaluate_submit"));
        } else {
            okButton.setEnabled(false);
            okButton.setBackgroundResource(ResourceUtil.getResource(context, "drawable", "evaluate_submit_gray"));
        }
    }

    /**
     * Shows the dialog; RewardManager calls it from its handler only when the dialog is not
     * already showing.
     */
    public void display() {
        this.show();
    }

    /**
     * Fills the dialog from the balance response. The balance is parsed before the options so each
     * option's affordability is judged against the new balance; entries apply in array order, and
     * a later entry with the same id overwrites an earlier one.
     */
    public void loadOptions(JsonWrapper response) {
        try {
            String balanceString = response.getString("balance");
            // The raw response string is displayed, while the parsed double is used for
            // comparisons. A missing or empty balance keeps the earlier one.
            if (!StringUtil.isEmpty(balanceString)) {
                balance = Double.valueOf(balanceString);
                balanceText.setText(balanceString);
            }

            // reward_options is read as a JSON array string whose objects carry id and option
            // fields.
            String optionArray = response.getString("reward_options");
            if (!StringUtil.isEmpty(optionArray)) {
                JsonArr array = new JsonArr(optionArray);
                for (int i = 0; i < array.length(); i++) {
                    JsonObj object = array.getObject(i);
                    String id = object.getString("id");
                    String option = object.getString("option");
                    updateRewardOption(id, option);
                }
                updateActionText();
            }

        } catch (Exception exception) {
            // Any failure, such as a bad number or malformed JSON, is only logged; updates made
            // before it stay, and the action text is not refreshed.
            exception.printStackTrace();
        }
    }

    /**
     * Chooses the toast text by status_code: "200" means sent, "400" means too few points, and
     * anything else, including a missing code, means failure. Only success closes the dialog; on
     * other codes it stays open with the selection intact so another option can be picked.
     */
    public void onRewardResult(JsonWrapper response) {
        String content = "";
        String status = response.getString("status_code");
        if (status != null && status.equals("200")) {
            content = context.getString(ResourceUtil.getResource(context, "string", "ab_reward_success"));
            // Dismisses through RewardManager so its dialog reference is also cleared; the toast
            // below is made from the context, not the dialog, so it still appears after the dialog
            // closes.
            RewardManager.getInstance().dismiss();
        } else if (status != null && status.equals("400")) {
            content = context.getString(ResourceUtil.getResource(context, "string", "ab_reward_your_points_is_insufficient"));
        } else {
            content = context.getString(ResourceUtil.getResource(context, "string", "ab_reward_failed"));
        }
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        // Centered rather than at the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Routes every registered view by comparing its id with ids resolved by name.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getResource(context, "id", "tv_reward_qa")) {
            // Opens the chat with the configured app key and user id; the reward dialog is not
            // dismissed here.
            ChatUi.startChat(ChatConfig.getInstance().getSettings().getAppKey(), ChatConfig.getInstance().getSettings().getUserId());
        } else if (id == ResourceUtil.getResource(context, "id", "iv_reward_close")) {
            // Goes through RewardManager rather than dismissing directly so the manager drops its
            // reference and later responses are ignored.
            RewardManager.getInstance().dismiss();
        } else if (id == ResourceUtil.getResource(context, "id", "tv_reward_one")) {
            String points = rewardOneText.getText().toString();
            // An option showing "0" is neither highlighted nor used to enable submit, and keeps the
            // earlier selection.
            if (points == null || points.equals("0")) return;
            // Options disabled by updateRewardOption or the refresh methods do not deliver clicks,
            // so this records only options judged affordable or never priced.
            selectedPoints = points;
            selectReward(id);
            updateSubmitButton();
        } else if (id == ResourceUtil.getResource(context, "id", "tv_reward_two")) {
            // Slots two to four repeat the option-one steps with their own view.
            String points = rewardTwoText.getText().toString();
            if (points == null || points.equals("0")) return;
            selectedPoints = points;
            selectReward(id);
            updateSubmitButton();
        } else if (id == ResourceUtil.getResource(context, "id", "tv_reward_three")) {
            String points = rewardThreeText.getText().toString();
            if (points == null || points.equals("0")) return;
            selectedPoints = points;
            selectReward(id);
            updateSubmitButton();
        } else if (id == ResourceUtil.getResource(context, "id", "tv_reward_four")) {
            String points = rewardFourText.getText().toString();
            if (points == null || points.equals("0")) return;
            selectedPoints = points;
            selectReward(id);
            updateSubmitButton();
        } else if (id == ResourceUtil.getResource(context, "id", "ib_reward_ok")) {
            // Sends the stored points text unchanged; the selection is not cleared, so tapping OK
            // again sends another request for the same amount. The result comes back through
            // RewardManager.setRewardResponse and onRewardResult.
            if (!StringUtil.isEmpty(selectedPoints)) {
                SendRewardRequest request = new SendRewardRequest(selectedPoints);
                RequestManager.getInstance().send(request);
            }
        }
    }

}
