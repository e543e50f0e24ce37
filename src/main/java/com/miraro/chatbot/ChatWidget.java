/*
 * A TextView that shows only the bot's latest reply. Attaching it to a window registers it in
 * ChatViewRegistry, and detaching removes it only if it is still the registered widget. Each reply
 * or no-reply replaces the whole text with the line ChatMainActivity.describe or the no-reply
 * string gives. That step is posted to the view's thread, where it also clears
 * AiBotReplyHandler.replying.
 */
package com.miraro.chatbot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miraro.chatbot.model.ChatTag;
import com.miraro.chatbot.reply.AiBotReplyHandler;
import com.miraro.chatbot.util.ResourceUtil;
import com.miraro.chatbot.view.ChatViewRegistry;

import java.util.List;
import java.util.Map;

/**
 * A view for a host app's own screen that shows the bot's latest reply while it is attached.
 */
public class ChatWidget
  extends TextView
{
  public ChatWidget(Context context)
  {
    super(context);
  }
  
  public ChatWidget(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    ChatViewRegistry.setChatWidget(this);
  }
  
  protected void onDetachedFromWindow()
  {
    if (ChatViewRegistry.getChatWidget() == this) {
      ChatViewRegistry.setChatWidget(null);
    }
    super.onDetachedFromWindow();
  }
  
  public void showBotReply(Map<String, String> map, List<ChatTag> tags)
  {
    showLine(ChatMainActivity.describe(map));
  }
  
  public void onBotNoReply(String question)
  {
    showLine(getContext().getString(ResourceUtil.getResource(getContext(), "string", "ab_chat_no_reply")));
  }
  
  private void showLine(final String line)
  {
    // post queues the work on the view's UI thread, since replies may arrive on a request thread.
    post(() -> {
      AiBotReplyHandler.replying = false;
      setText(line);
    });
  }
}
