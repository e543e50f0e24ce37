/*
 * Keeps one static slot for the chat activity and one for the widget. Each view fills its slot
 * when it appears and empties it on leaving only while it still holds it. A null slot means no
 * such view is alive.
 */
package com.miraro.chatbot.view;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatWidget;

/**
 * Holds the chat activity and widget that are alive now, so that replies can reach them.
 */
public class ChatViewRegistry
{
  private static ChatMainActivity chatActivity;
  private static ChatWidget chatWidget;
  
  public static ChatMainActivity getChatActivity()
  {
    return chatActivity;
  }
  
  public static void setChatActivity(ChatMainActivity activity)
  {
    chatActivity = activity;
  }
  
  public static ChatWidget getChatWidget()
  {
    return chatWidget;
  }
  
  public static void setChatWidget(ChatWidget widget)
  {
    chatWidget = widget;
  }
}
