/*
 * Runs the chat screen. onCreate looks up its views by resource name, registers the activity in
 * ChatViewRegistry and asks the reply handler for the welcome. A send click passes the trimmed
 * question to AiBotReplyHandler only when the handler is ready and not already replying.
 * showBotReply or onBotNoReply then append one line, and the UI-thread step that appends it also
 * clears replying. describe builds the text that both this screen and ChatWidget show.
 */
package com.miraro.chatbot;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miraro.chatbot.model.ChatTag;
import com.miraro.chatbot.reply.AiBotReplyHandler;
import com.miraro.chatbot.util.ResourceUtil;
import com.miraro.chatbot.util.StringUtil;
import com.miraro.chatbot.view.ChatViewRegistry;

import java.util.List;
import java.util.Map;

/**
 * The chat screen: questions typed here go to the local bot, and its replies are added to the
 * transcript. Replies may come from other threads, so they are shown on the UI thread.
 */
public class ChatMainActivity
  extends Activity
  implements View.OnClickListener
{
  private TextView transcriptText;
  private EditText inputText;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtil.getLayout(this, "ab_chat_view"));
    this.transcriptText = ((TextView)findViewById(ResourceUtil.getResource(this, "id", "tv_chat_transcript")));
    this.inputText = ((EditText)findViewById(ResourceUtil.getResource(this, "id", "et_chat_input")));
    findViewById(ResourceUtil.getResource(this, "id", "btn_chat_send")).setOnClickListener(this);
    // Registration comes before sendWelcome, because replies reach the screen through the registry
    // and the welcome is a reply like any other.
    ChatViewRegistry.setChatActivity(this);
    AiBotReplyHandler.sendWelcome();
  }
  
  protected void onDestroy()
  {
    // Clears the slot only while this activity still holds it, so a newer chat activity that
    // registered later is not unregistered when an old one is destroyed.
    if (ChatViewRegistry.getChatActivity() == this) {
      ChatViewRegistry.setChatActivity(null);
    }
    super.onDestroy();
  }
  
  public void onClick(View v)
  {
    String question = this.inputText.getText().toString().trim();
    // A blank entry such as "   " trims to "" and is ignored, as is any click while the handler is
    // not ready or a reply is still pending.
    if ((question.length() == 0) || (!AiBotReplyHandler.ready) || (AiBotReplyHandler.replying)) {
      return;
    }
    // Set before sendMessage: a reply delivered inside that call clears the flag at once, since
    // runOnUiThread runs immediately on the UI thread, and setting it afterwards would leave it
    // stuck true.
    AiBotReplyHandler.replying = true;
    this.inputText.setText("");
    AiBotReplyHandler.sendMessage(question);
  }
  
  public void showBotReply(Map<String, String> map, List<ChatTag> tags)
  {
    addLine(describe(map));
  }
  
  public void onBotNoReply(String question)
  {
    addLine(getString(ResourceUtil.getResource(this, "string", "ab_chat_no_reply")));
  }
  
  private void addLine(final String line)
  {
    runOnUiThread(() -> {
      // Cleared together with the append, so the next question is accepted only once this line is
      // on screen.
      AiBotReplyHandler.replying = false;
      this.transcriptText.append(line + "\n");
    });
  }
  
  // The reply's msg, then its link titles, action names and tag where present
  public static String describe(Map<String, String> map)
  {
    // For example {"msg":"Hi","url2Title":"Guide","actionStr":"Open|Check"} gives "Hi", then
    // "Link: Guide", then "Actions: Open, Check", each on its own line; empty or missing extras
    // add nothing.
    StringBuilder text = new StringBuilder(map.get("msg"));
    if (!StringUtil.isEmpty(map.get("urlTitle"))) {
      text.append("\nLink: ").append(map.get("urlTitle"));
    }
    if (!StringUtil.isEmpty(map.get("url2Title"))) {
      text.append("\nLink: ").append(map.get("url2Title"));
    }
    if (!StringUtil.isEmpty(map.get("actionStr"))) {
      text.append("\nActions: ").append(map.get("actionStr").replace("|", ", "));
    }
    if (!StringUtil.isEmpty(map.get("tagName"))) {
      text.append("\nTag: ").append(map.get("tagName"));
    }
    return text.toString();
  }
}
