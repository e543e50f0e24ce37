/*
 * Drives the chat end to end under Robolectric. setUp starts the local test server and points
 * ChatUi at it, and openChat builds ChatMainActivity from the intent that startChat fires. ask
 * types a question, clicks send and returns the transcript after idling the main looper. The tests
 * cover a full answer with links, actions and tag, a question with no answer, the welcome and
 * server messages, feedback statistics, and replies with an empty or broken body. useBot swaps the
 * bot data by reflection.
 */
package com.miraro.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import bot.engine.BotEngine;

import com.miraro.chatbot.core.ChatConfig;
import com.miraro.chatbot.reply.AiBotReplyHandler;
import com.miraro.chatbot.reply.AiReplyBuilder;
import com.miraro.chatbot.ui.ChatUi;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0, 100, new String[] {"10", "50", "100", "500"}, Arrays.asList("Hi from the server"));
        ChatUi.init(RuntimeEnvironment.getApplication(), "key", "user", "http://localhost:" + server.port() + "/");
        // Resets the shared settings and the replying flag; onClick drops every question while
        // replying is true, so each test must start with it false.
        ChatConfig.getInstance().getSettings().setStatDisabled(false);
        AiBotReplyHandler.replying = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ChatMainActivity openChat() {
        ChatUi.startChat("key", "user");
        // Robolectric records the intent startChat fires instead of launching it; setup then runs
        // the activity through onCreate, which registers it and sends the welcome.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ChatMainActivity.class, intent).setup().get();
    }

    private static String ask(ChatMainActivity chat, String question) {
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText(question);
        chat.findViewById(R.id.btn_chat_send).performClick();
        // Idling runs anything posted to the main looper, such as ChatWidget's text update.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) chat.findViewById(R.id.tv_chat_transcript)).getText().toString();
    }

    // Replaces the shipped bot data for the cases it has no category for
    private static void useBot(String data) throws Exception {
        Field engine = AiBotReplyHandler.class.getDeclaredField("botEngine");
        engine.setAccessible(true);
        // The field is static, so set takes null as its target.
        engine.set(null, new BotEngine(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void questionGetsTheBotAnswerWithLinksActionsAndTag() {
        ChatMainActivity chat = openChat();
        String shown = ask(chat, "What are points?");
        assertTrue(shown, shown.contains("Points are what you earn") && shown.contains("Link: Points guide") && shown.contains("Tag: points"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatWidget widget = new ChatWidget(host);
        // Attaching the widget calls onAttachedToWindow, which registers it; idling lets the
        // attach complete before the next question.
        host.setContentView(widget);
        shadowOf(Looper.getMainLooper()).idle();
        shown = ask(chat, "how do I spend my reward points");
        // The reply's "|"-separated actionStr is shown joined with ", ".
        assertTrue(shown, shown.contains("Actions: Open rewards, Check balance"));
        // startsWith works because setText replaces the widget's earlier text with the latest
        // reply.
        assertTrue(widget.getText().toString().startsWith("Open the reward dialog"));
        assertFalse(AiBotReplyHandler.replying);
    }

    @Test
    public void wildcardMatchGetsTheNoAnswerLine() {
        String shown = ask(openChat(), "tell me a joke");
        assertTrue(shown, shown.contains("no answer to that yet"));
        assertFalse(AiBotReplyHandler.replying);
    }

    @Test
    public void welcomeIsShownOrBringsTheServerMessages() throws Exception {
        String shown = ((TextView) openChat().findViewById(R.id.tv_chat_transcript)).getText().toString();
        assertTrue(shown, shown.startsWith("Hello! Ask me about points"));

        // With a welcome reply of "{}", the server's messages are expected to appear instead; they
        // come from a request thread, hence the wait.
        useBot("DEFAULTWELCOMETEXT\t{}");
        TextView transcript = openChat().findViewById(R.id.tv_chat_transcript);
        Await.until(() -> transcript.getText().toString().contains("Hi from the server"));
    }

    @Test
    public void likeFeedbackIsSentUnlessStatisticsAreDisabled() throws Exception {
        ChatConfig.getInstance().getSettings().setStatDisabled(true);
        AiReplyBuilder.getInstance().sendFeedback(true, "{\"msgs\":[{\"msg\":\"disabled\"}]}");
        ChatConfig.getInstance().getSettings().setStatDisabled(false);
        AiReplyBuilder.getInstance().sendFeedback(true, "{\"msgs\":[{\"msg\":\"liked\"}]}");
        Await.until(() -> server.events.size() > 0);
        // The extra wait gives a stray event from the disabled call time to arrive before the
        // count is checked.
        Thread.sleep(200);
        assertEquals(1, server.events.size());
        // The event's type param is expected to be "2".
        assertEquals("2", server.events.get(0).get("type"));
        assertTrue(server.events.get(0).get("reply").contains("liked"));
    }

    @Test
    public void emptyMsgGetsTheApologyAndAMalformedReplyEndsReplying() throws Exception {
        ChatMainActivity chat = openChat();
        useBot("EMPTY\t{\"msgs\":{\"msg\":\"\"}}\nBROKEN\t{\"msgs\":");
        String shown = ask(chat, "empty");
        assertTrue(shown, shown.contains("Dear user, I am sorry"));
        // The broken reply is expected to add nothing, so the transcript matches the one after
        // "empty".
        assertEquals(shown, ask(chat, "broken"));
        assertFalse(AiBotReplyHandler.replying);
    }
}
