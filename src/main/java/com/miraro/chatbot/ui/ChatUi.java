/*
 * init stores the application context, writes the key, user id and server URL into the shared
 * settings, and starts the reply handler. startChat writes the key and user id again and opens
 * ChatMainActivity from the stored context. init must come first, because startChat uses the
 * context init saved.
 */
package com.miraro.chatbot.ui;

import android.content.Context;
import android.content.Intent;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.core.ChatConfig;
import com.miraro.chatbot.reply.AiBotReplyHandler;

/**
 * Entry point for a host app: init once, then startChat opens the chat screen.
 */
public class ChatUi
{
  private static Context context;
  
  public static void init(Context context, String appKey, String userId, String serverUrl)
  {
    // The application context outlives any activity the host passes in, so it is the one kept.
    ChatUi.context = context.getApplicationContext();
    ChatConfig.Settings settings = ChatConfig.getInstance().getSettings();
    settings.setAppKey(appKey);
    settings.setUserId(userId);
    settings.setServerUrl(serverUrl);
    AiBotReplyHandler.init(ChatUi.context);
  }
  
  public static void startChat(String appKey, String userId)
  {
    ChatConfig.Settings settings = ChatConfig.getInstance().getSettings();
    settings.setAppKey(appKey);
    settings.setUserId(userId);
    Intent intent = new Intent(context, ChatMainActivity.class);
    // Needed because the activity is started from the application context, not from an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
