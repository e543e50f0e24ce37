/*
 * Turns the reply JSON built by AiBotReplyHandler into a flat string map plus a tag list and hands
 * them to the chat activity and widget; it also sends like or dislike feedback as a stat event.
 * getInstance returns one shared builder and resets its string fields on each call. handleResponse
 * then runs the parse steps for every msgs entry with a non-empty msg and calls dispatchReply once
 * per such entry. The parse steps fill instance fields that dispatchReply reads, so they have to
 * run before it.
 */
package com.miraro.chatbot.reply;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatWidget;
import com.miraro.chatbot.core.ChatConfig;
import com.miraro.chatbot.data.json.JsonWrapper;
import com.miraro.chatbot.model.ChatTag;
import com.miraro.chatbot.stat.event.StatEventSender;
import com.miraro.chatbot.view.ChatViewRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AiReplyBuilder
{
  private String commentStatus;
  private String msg;
  private String actionStr;
  private String replyStr;
  private String urlTitle;
  private String urlContent;
  private String url2Title;
  private String url2Content;
  private String url2Type;
  private String url2Id;
  private ArrayList<ChatTag> tags = new ArrayList();
  private static AiReplyBuilder instance;
  
  public static AiReplyBuilder getInstance()
  {
    // reset runs on every call, not only on creation, so each caller starts with empty strings and
    // commentStatus 0; tags is left alone here and is cleared in handleResponse.
    if (instance == null) {
      instance = new AiReplyBuilder();
    }
    instance.reset();
    return instance;
  }
  
  private AiReplyBuilder()
  {
    this.commentStatus = "0";
  }
  
  private void parseAliceKm(JsonWrapper obj)
  {
    if (obj.has("alicekm"))
    {
      JsonWrapper kmObj = obj.getObject("alicekm");
      if (kmObj.has("type")) {
        // commentStatus becomes 1 for type faq and 0 for any other type; without alicekm or type
        // it keeps the value set by reset.
        this.commentStatus = (kmObj.getString("type").equals("faq") ? "1" : "0");
      }
    }
  }
  
  // Joins all actions and replies with "|"
  private void parseActions(JsonWrapper obj)
  {
    // Example: actions with action a, reply x and action b, reply y give actionStr a|b and
    // replyStr x|y; with no actions list both stay empty strings.
    StringBuilder actionSb = new StringBuilder();
    StringBuilder replySb = new StringBuilder();
    List<JsonWrapper> arrayObj = obj.getList("actions");
    if (arrayObj != null) {
      for (int i = 0; i < arrayObj.size(); i++)
      {
        JsonWrapper objA = arrayObj.get(i);
        if (objA != null)
        {
          actionSb.append(objA.getString("action"));
          if (i != arrayObj.size() - 1) {
            actionSb.append("|");
          }
          replySb.append(objA.getString("reply"));
          if (i != arrayObj.size() - 1) {
            replySb.append("|");
          }
        }
      }
    }
    this.actionStr = actionSb.toString();
    this.replyStr = replySb.toString();
  }
  
  private void dispatchReply(String question)
  {
    Map<String, String> map = new HashMap();
    // Every value is a string; the url and action fields stay empty when the entry lacked them.
    map.put("timeStamp", Long.toString(System.currentTimeMillis()));
    map.put("msg", this.msg);
    map.put("commentStatus", this.commentStatus);
    map.put("urlTitle", this.urlTitle);
    map.put("urlContent", this.urlContent);
    map.put("url2Title", this.url2Title);
    map.put("url2Content", this.url2Content);
    map.put("url2Type", this.url2Type);
    map.put("url2Id", this.url2Id);
    map.put("actionStr", this.actionStr);
    map.put("replyStr", this.replyStr);
    map.put("question", question);
    if ((this.tags != null) && (this.tags.size() > 0))
    {
      // Only the last collected tag fills tagName and tagId, while the whole list goes to the
      // views.
      ChatTag chatTag = this.tags.get(this.tags.size() - 1);
      map.put("tagName", chatTag.getTagName());
      map.put("tagId", String.valueOf(chatTag.getTagId()));
    }
    // The reply goes to both the activity and the widget when both are registered.
    ChatMainActivity aliceActivity = ChatViewRegistry.getChatActivity();
    ChatWidget aliceWidget = ChatViewRegistry.getChatWidget();
    if (aliceActivity != null) {
      aliceActivity.showBotReply(map, this.tags);
    }
    if (aliceWidget != null) {
      aliceWidget.showBotReply(map, this.tags);
    }
  }
  
  private void reset()
  {
    this.commentStatus = "0";
    this.msg = "";
    this.urlTitle = "";
    this.urlContent = "";
    this.url2Title = "";
    this.url2Content = "";
    this.url2Type = "";
    this.url2Id = "";
    this.actionStr = "";
    this.replyStr = "";
  }
  
  private void parseUrl(JsonWrapper obj)
  {
    // msg is read here, and handleResponse has already checked that it is non-empty.
    this.msg = obj.getString("msg");
    JsonWrapper objUrl = obj.getObject("url");
    if (objUrl != null)
    {
      this.urlTitle = objUrl.getString("title");
      this.urlContent = objUrl.getString("content");
    }
  }
  
  private void parseUrl2(JsonWrapper obj)
  {
    JsonWrapper objUrl2 = obj.getObject("url2");
    if (objUrl2 != null)
    {
      this.url2Title = objUrl2.getString("title");
      this.url2Content = objUrl2.getString("content");
      this.url2Type = objUrl2.getString("type");
      this.url2Id = objUrl2.getString("id");
    }
  }
  
  private void parseTags(JsonWrapper obj)
  {
    List<JsonWrapper> arrayObj = obj.getList("tags");
    if (arrayObj != null) {
      for (int i = 0; i < arrayObj.size(); i++)
      {
        JsonWrapper objTag = arrayObj.get(i);
        if (objTag != null)
        {
          ChatTag chatTag = new ChatTag();
          chatTag.setTagName(objTag.getString("name"));
          // The id is read as an Integer and unboxed with intValue.
          chatTag.setTagId(objTag.getInteger("id").intValue());
          this.tags.add(chatTag);
        }
      }
    }
  }
  
  public void handleResponse(String responseStr, String question)
  {
    try
    {
      JsonWrapper reply = new JsonWrapper(new JSONObject(responseStr));
      List<JsonWrapper> msgs = reply.getList("msgs");
      // tags is cleared once per response, so tags from several msgs entries in one response add
      // up, and each dispatch sees all tags collected so far.
      this.tags.clear();
      if ((msgs != null) && (msgs.size() > 0)) {
        for (int j = 0; j < msgs.size(); j++)
        {
          JsonWrapper obj = msgs.get(j);
          if ((obj != null) && (obj.has("msg")) && (!obj.getString("msg").equals("")))
          {
            parseAliceKm(obj);
            parseUrl(obj);
            parseUrl2(obj);
            parseActions(obj);
            parseTags(obj);
            dispatchReply(question);
          }
        }
      }
    }
    catch (JSONException e)
    {
      // A responseStr that fails to parse is logged, and nothing is shown.
      e.printStackTrace();
    }
  }
  
  public void sendFeedback(boolean isLike, String replyStr)
  {
    try
    {
      Map<String, Object> paramsFeedback = new HashMap();
      // Type 2 marks a like and 1 a dislike. The event is sent only when stats are not disabled in
      // the settings, and replyStr must parse as a JSON object or nothing is sent.
      paramsFeedback.put("type", isLike ? Integer.valueOf(2) : Integer.valueOf(1));
      if (!ChatConfig.getInstance().getSettings().isStatDisabled()) {
        new StatEventSender(paramsFeedback).send(new JsonWrapper(new JSONObject(replyStr)));
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
