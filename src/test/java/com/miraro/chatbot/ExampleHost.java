/*
 * Plays a host app. HostActivity's onCreate calls ChatUi.init with the URL from the server.url
 * system property, or localhost port 8765 when the property is unset, and then calls startChat.
 * The test builds the chat screen from the intent that call fired, asks three questions and prints
 * the transcript. It then opens the reward dialog, waits until the balance text is filled from the
 * server, and prints the balance and the four options, marking the disabled ones.
 */
package com.miraro.chatbot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.miraro.chatbot.reward.RewardManager;
import com.miraro.chatbot.ui.ChatUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Example host app, run by hand under Robolectric against the stand-in server (see README). Its
 * name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ChatUi.init(this, "demo-app-key", "demo-user", System.getProperty("server.url", "http://localhost:8765/"));
            ChatUi.startChat("demo-app-key", "demo-user");
        }
    }

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Intent started = shadowOf(host.getApplication()).getNextStartedActivity();
        // Robolectric records the started intent instead of launching it, so the chat activity is
        // built from it here.
        ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, started).setup().get();
        for (String question : new String[] {"What are points?", "How do I spend my points?", "Tell me a joke"}) {
            ((EditText) chat.findViewById(R.id.et_chat_input)).setText(question);
            chat.findViewById(R.id.btn_chat_send).performClick();
            // Idling after each question matters: it runs the posted steps that clear replying,
            // and onClick drops a question sent while replying is still true.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Chat screen shows:\n" + ((TextView) chat.findViewById(R.id.tv_chat_transcript)).getText());

        RewardManager.getInstance().open(host);
        // The dialog appears before its balance arrives on a request thread, so the wait also
        // needs non-empty balance text.
        Await.until(() -> ShadowDialog.getLatestDialog() != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_reward_balance)).length() > 0);
        StringBuilder shown = new StringBuilder("Reward dialog shows balance "
                + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_reward_balance)).getText() + ", options");
        for (int id : new int[] {R.id.tv_reward_one, R.id.tv_reward_two, R.id.tv_reward_three, R.id.tv_reward_four}) {
            TextView option = ShadowDialog.getLatestDialog().findViewById(id);
            // A disabled option is one whose cost the balance does not cover, as RewardTest
            // expects.
            shown.append(' ').append(option.getText()).append(option.isEnabled() ? "" : " (not enough points)");
        }
        System.out.println(shown);
    }
}
