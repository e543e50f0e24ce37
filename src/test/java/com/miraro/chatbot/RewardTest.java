/*
 * Tests the reward dialog against the local test server. setUp points ChatUi at it and builds a
 * host activity. openLoaded opens the dialog through RewardManager and waits until the balance,
 * read on a request thread, shows 50. The tests cover which options the balance covers, spending a
 * chosen option, refused and failed results, the close and QA controls, the zero option and the
 * action hint, and what a failed balance request leaves on screen. submitImage reads which
 * drawable the submit button's background came from, which shows whether a choice is ready.
 */
package com.miraro.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

import com.miraro.chatbot.data.json.JsonWrapper;
import com.miraro.chatbot.reward.RewardDialog;
import com.miraro.chatbot.reward.RewardManager;
import com.miraro.chatbot.ui.ChatUi;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    private StandInServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Built with 50 and the options 20, 50, 100 and 0; the tests expect these on screen, and
        // 30 left after the 20 option is spent.
        server = new StandInServer(0, 50, new String[] {"20", "50", "100", "0"}, Collections.emptyList());
        useServer(server.port());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void useServer(int port) {
        ChatUi.init(RuntimeEnvironment.getApplication(), "key", "user", "http://localhost:" + port + "/");
    }

    private RewardDialog openLoaded() throws Exception {
        RewardManager.getInstance().open(host);
        // Waits for "50", not only for the dialog, because the dialog shows before the balance
        // arrives.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && "50".equals(text(R.id.tv_reward_balance)));
        return (RewardDialog) ShadowDialog.getLatestDialog();
    }

    private static TextView view(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(int id) {
        return view(id).getText().toString();
    }

    private static int submitImage() {
        return shadowOf(ShadowDialog.getLatestDialog().findViewById(R.id.ib_reward_ok).getBackground()).getCreatedFromResId();
    }

    @Test
    public void dialogShowsTheBalanceAndTheOptionsItCovers() throws Exception {
        assertTrue(openLoaded().isShowing());
        assertEquals("20", text(R.id.tv_reward_one));
        assertTrue(view(R.id.tv_reward_one).isEnabled());
        assertEquals(Color.BLACK, view(R.id.tv_reward_one).getCurrentTextColor());
        // A balance of 50 covers a cost of 50, so equality counts as covered.
        assertTrue("balance >= cost", view(R.id.tv_reward_two).isEnabled());
        // 100 exceeds the balance of 50, so this option is disabled and grey.
        assertFalse(view(R.id.tv_reward_three).isEnabled());
        assertEquals(Color.GRAY, view(R.id.tv_reward_three).getCurrentTextColor());
        // The action hint stays empty while options are listed.
        assertEquals("", text(R.id.tv_reward_action));
    }

    @Test
    public void submittingAChosenOptionSpendsItsPoints() throws Exception {
        Dialog dialog = openLoaded();
        view(R.id.tv_reward_one).performClick();
        assertEquals(Color.RED, view(R.id.tv_reward_one).getCurrentTextColor());
        // A chosen option switches the submit image from evaluate_submit_gray to evaluate_submit.
        assertEquals(R.drawable.evaluate_submit, submitImage());
        dialog.findViewById(R.id.ib_reward_ok).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Reward sent.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // 50 − 20 leaves 30 on the server.
        assertEquals(30, server.balance());
    }

    @Test
    public void refusedOrFailedRewardsLeaveTheDialogOpen() throws Exception {
        RewardDialog dialog = openLoaded();
        // Called directly on the test thread, so the toast is there without waiting.
        dialog.onRewardResult(new JsonWrapper(new JSONObject("{\"status_code\":400}")));
        assertEquals("Your points are insufficient.", ShadowToast.getTextOfLatestToast());
        dialog.onRewardResult(new JsonWrapper(new JSONObject("{}")));
        assertEquals("Sending the reward failed. Please try again.", ShadowToast.getTextOfLatestToast());
        // Both failures leave the dialog open, so the user can try again.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void closeImageDismissesTheDialog() throws Exception {
        Dialog dialog = openLoaded();
        dialog.findViewById(R.id.iv_reward_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void qaTextOpensTheChat() throws Exception {
        openLoaded();
        view(R.id.tv_reward_qa).performClick();
        assertEquals(ChatMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zeroOptionIsNotSelectableNorReplacesTheChoiceAndTheHintFollowsTheOptionList() throws Exception {
        RewardDialog dialog = openLoaded();
        view(R.id.tv_reward_four).performClick();
        // The 0 option selects nothing, so the submit image stays grey.
        assertEquals(R.drawable.evaluate_submit_gray, submitImage());
        assertEquals(Color.BLACK, view(R.id.tv_reward_four).getCurrentTextColor());
        view(R.id.tv_reward_one).performClick();
        // Clicking 0 after 20 keeps 20 chosen, so the submit spends 20 and leaves 30.
        view(R.id.tv_reward_four).performClick();
        dialog.findViewById(R.id.ib_reward_ok).performClick();
        Await.until(() -> server.balance() == 30);

        // Without a reward_options key the hint stays empty; only an empty options array brings
        // the hint about earning.
        dialog.loadOptions(new JsonWrapper(new JSONObject("{\"balance\":\"0\"}")));
        assertEquals("0", text(R.id.tv_reward_balance));
        assertEquals("", text(R.id.tv_reward_action));
        dialog.loadOptions(new JsonWrapper(new JSONObject("{\"balance\":\"0\",\"reward_options\":[]}")));
        assertTrue(text(R.id.tv_reward_action).contains("earn"));
    }

    @Test
    public void failedBalanceRequestsAreLoggedAndLoadNothing() throws Exception {
        HttpServer notJson = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notJson.createContext("/", exchange -> {
            // The length 5 matches the bytes of "oops!", a body that is not JSON.
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("oops!".getBytes());
            exchange.close();
        });
        notJson.start();
        // The stopped server's port refuses connections, so the loop covers a connection failure
        // and a parse failure.
        server.stop();
        for (int port : new int[] {server.port(), notJson.getAddress().getPort()}) {
            // Clearing the log keeps a line from the previous round from satisfying the wait.
            ShadowLog.clear();
            useServer(port);
            RewardManager.getInstance().open(host);
            // Either failure ends in RequestManager's catch, which logs "request
            // points.read.balance failed".
            Await.until(() -> ShadowLog.getLogsForTag("elvaLog").stream().anyMatch(log -> log.msg.contains("points.read.balance failed")));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("", text(R.id.tv_reward_balance));
            // The dialog is expected to stay open with an empty balance and option one reading
            // "0".
            assertEquals("0", text(R.id.tv_reward_one));
        }
        notJson.stop(0);
    }
}
