/*
 * Runs input through a local bot engine and turns its answer into the reply JSON that
 * AiReplyBuilder displays. init must succeed first, since sendWelcome and sendMessage only clear
 * replying while botEngine is null. Each request goes through respond, then ReplyParser.parse,
 * then buildReply, which rebuilds the static replyJson through processAliceKm and the process
 * helpers before wrapping it as an object whose msgs array holds replyJson. replyJson and
 * aiEnabled are static state that buildReply rewrites on each call and that sendWelcome reads
 * right after it.
 */
package com.miraro.chatbot.reply;

import bot.engine.BotCache;
import bot.engine.BotEngine;
import bot.engine.json.JsonArr;
import bot.engine.json.JsonObj;
import bot.engine.json.JsonValueException;
import bot.engine.json.ReplyParser;

import android.content.Context;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatWidget;
import com.miraro.chatbot.core.task.ChatPollTask;
import com.miraro.chatbot.util.LogUtil;
import com.miraro.chatbot.view.ChatViewRegistry;

import java.io.IOException;

public class AiBotReplyHandler
{
  private static JsonObj replyJson;
  private static BotEngine botEngine;
  private static boolean aiEnabled;
  public static boolean replying = false;
  public static boolean ready = false;
  private static BotCache cache = new BotCache();
  
  // Builds the engine from the bot data shipped in the assets
  public static void init(Context context)
  {
    try
    {
      // ready is set only after the asset opens and the engine is built; on IOException it stays
      // false and botEngine stays null.
      botEngine = new BotEngine(context.getAssets().open("bot_data.txt"));
      ready = true;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  public static void sendWelcome()
  {
    try
    {
      if (botEngine != null)
      {
        // The fixed key asks the engine for its welcome answer instead of answering user text.
        String answer = botEngine.respond("DEFAULTWELCOMETEXT");
        try
        {
          JsonObj reply = buildReply(ReplyParser.parse(answer));
          // buildReply gives null only for a wildcard knowledge match, in which case the welcome
          // shows nothing at all.
          if (reply != null)
          {
            LogUtil.log("elvaLog", "AIBOT \u8fd4\u56de\u6d88\u606f\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u30023" + reply.toString());
            // aiEnabled was just set by buildReply. When the engine answer had msgs, the welcome is
            // shown as a reply; otherwise polling starts on a new thread.
            if (aiEnabled)
            {
              AiReplyBuilder.getInstance().handleResponse(reply.toString(), "");
            }
            else
            {
              replying = false;
              ChatPollTask task = new ChatPollTask(0);
              Thread t = new Thread(task, "\u7a97\u53e3\u4e00");
              t.start();
            }
          }
        }
        catch (Exception e)
        {
          // Any failure while parsing or handing on the welcome clears replying.
          replying = false;
          e.printStackTrace();
        }
      }
      else
      {
        replying = false;
      }
    }
    catch (Exception e)
    {
      replying = false;
      e.printStackTrace();
    }
  }
  
  private static void processUrl(JsonObj msgs)
    throws JsonValueException
  {
    // url holds a JSON object encoded as a string; only its title and content are copied into
    // replyJson under url, and an absent or empty string adds nothing.
    String url = msgs.getString("url");
    if ((url != null) && (!url.equals("")))
    {
      JsonObj urlObj = new JsonObj(url);
      JsonObj urlObj2 = new JsonObj();
      
      urlObj2.put("title", urlObj.getString("title"));
      urlObj2.put("content", urlObj.getString("content"));
      replyJson.put("url", urlObj2);
    }
  }
  
  public static void sendMessage(String key)
  {
    try
    {
      if (botEngine != null)
      {
        // The user text serves as the engine key and is also passed on as the question shown with
        // the reply.
        String answer = botEngine.respond(key);
        try
        {
          JsonObj reply = buildReply(ReplyParser.parse(answer));
          if (reply != null)
          {
            LogUtil.log("elvaLog", "AIBOT \u8fd4\u56de\u6d88\u606f\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u30024" + reply.toString());
            AiReplyBuilder.getInstance().handleResponse(reply.toString(), key);
          }
          else
          {
            // A null reply means the answer matched only a wildcard, so whichever of the activity
            // and widget are registered are told there was no bot reply for key.
            ChatMainActivity aliceActivity = ChatViewRegistry.getChatActivity();
            ChatWidget aliceWidget = ChatViewRegistry.getChatWidget();
            if (aliceActivity != null) {
              aliceActivity.onBotNoReply(key);
            }
            if (aliceWidget != null) {
              aliceWidget.onBotNoReply(key);
            }
          }
        }
        catch (Exception e)
        {
          replying = false;
          e.printStackTrace();
        }
      }
      else
      {
        replying = false;
      }
    }
    catch (Exception e)
    {
      replying = false;
      e.printStackTrace();
    }
  }
  
  private static void processUrl2(JsonObj msgs)
    throws JsonValueException
  {
    // Works like processUrl but also copies type and id into the url2 entry.
    String url2 = msgs.getString("url2");
    if ((url2 != null) && (!url2.equals("")))
    {
      JsonObj urlObj = new JsonObj(url2);
      JsonObj urlObj2 = new JsonObj();
      
      urlObj2.put("title", urlObj.getString("title"));
      urlObj2.put("content", urlObj.getString("content"));
      urlObj2.put("type", urlObj.getString("type"));
      urlObj2.put("id", urlObj.getString("id"));
      replyJson.put("url2", urlObj2);
    }
  }
  
  private static void processTags(JsonObj msgs)
    throws JsonValueException
  {
    // tags is nested twice: the outer string is an object whose tag field is a JSON array string,
    // and each element's tag field is again an object string holding name and id. Copies go to the
    // same index i, so an element with an empty inner string is not set at that index.
    String tags = msgs.getString("tags");
    if ((tags != null) && (!tags.equals("")))
    {
      JsonObj tagsObj = new JsonObj(tags);
      
      String tag = tagsObj.getString("tag");
      if ((tag != null) && (!tag.equals("")))
      {
        JsonArr tagsArray = new JsonArr(tag);
        JsonArr tagsArray2 = new JsonArr();
        for (int i = 0; i < tagsArray.length(); i++)
        {
          JsonObj tagObj2 = new JsonObj();
          String objStr = tagsArray.getObject(i).getString("tag");
          if ((objStr != null) && (!objStr.equals("")))
          {
            JsonObj tagObj = new JsonObj(objStr);
            
            tagObj2.put("name", tagObj.getString("name"));
            tagObj2.put("id", tagObj.getString("id"));
            tagsArray2.set(i, tagObj2);
          }
        }
        replyJson.put("tags", tagsArray2);
      }
    }
  }
  
  private static void processActions(JsonObj msgs)
    throws JsonValueException
  {
    // Same nesting as processTags; each action's name is stored under the key action, which
    // AiReplyBuilder.parseActions reads together with reply.
    String actions = msgs.getString("actions");
    if ((actions != null) && (!actions.equals("")))
    {
      JsonObj actionsObj = new JsonObj(actions);
      
      String action = actionsObj.getString("action");
      if ((action != null) && (!action.equals("")))
      {
        JsonArr actionsArray = new JsonArr(action);
        JsonArr actionsArray2 = new JsonArr();
        for (int i = 0; i < actionsArray.length(); i++)
        {
          JsonObj actionObj2 = new JsonObj();
          String objStr = actionsArray.getObject(i).getString("action");
          if ((objStr != null) && (!objStr.equals("")))
          {
            JsonObj actionObj = new JsonObj(objStr);
            
            actionObj2.put("action", actionObj.getString("name"));
            actionObj2.put("reply", actionObj.getString("reply"));
            actionsArray2.set(i, actionObj2);
          }
        }
        replyJson.put("actions", actionsArray2);
      }
    }
  }
  
  // Returns null when the answer is a wildcard match
  private static JsonObj buildReply(JsonObj obj)
  {
    LogUtil.log("elvaLog", "AIBOT \u8fd4\u56de\u6d88\u606f\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u30022" + obj.toString());
    JsonObj replyObj = new JsonObj();
    
    JsonArr msgsArray = new JsonArr();
    // msgs is itself a JSON object string. When it is absent or empty, aiEnabled turns false and
    // the returned object is empty but not null, which sendWelcome takes as the cue to start
    // polling.
    String msgs = obj.getString("msgs");
    try
    {
      if ((msgs != null) && (!msgs.equals("")))
      {
        // replyJson is created here, before processAliceKm and the process helpers, because they
        // all write into it.
        replyJson = new JsonObj();
        JsonObj msgsObj = new JsonObj(msgs);
        
        String msg = msgsObj.getString("msg");
        if ((msg != null) && (!msg.equals("")))
        {
          aiEnabled = true;
          replyJson.put("msg", msg);
          // processAliceKm returns null only for type wildcard; otherwise the url, url2, actions
          // and tags fields are added in that order.
          if (processAliceKm(msgsObj) != null)
          {
            processUrl(msgsObj);
            processUrl2(msgsObj);
            processActions(msgsObj);
            processTags(msgsObj);
          }
          else
          {
            return null;
          }
        }
        else
        {
          // A msgs object without msg still counts as an AI answer and gets a fixed apology text.
          aiEnabled = true;
          replyJson.put("msg", "Dear user, I am sorry that I am not sure about the answer to this question. You can choose to seek manual help!");
        }
        msgsArray.add(replyJson);
        replyObj.put("msgs", msgsArray);
      }
      else
      {
        aiEnabled = false;
      }
    }
    catch (Exception e)
    {
      // On a parse error the partly built replyObj is still returned, possibly without msgs, and
      // replying is cleared.
      LogUtil.log("elvaLog", "AIBOT \u8fd4\u56de\u6d88\u606f\u3002\u3002\u3002\u3002\u3002\u3002json\u3002\u3002Exception\u3002\u3002\u3002\u3002\u3002\u3002");
      replying = false;
      e.printStackTrace();
    }
    return replyObj;
  }
  
  private static JsonObj processAliceKm(JsonObj msgs)
    throws JsonValueException
  {
    // Without an alicekm string nothing is added and replyJson itself is returned, so the caller
    // goes on. For example type faq with id 7 is copied into replyJson as is, while type wildcard
    // stops the reply.
    String aliceKm = msgs.getString("alicekm");
    if ((aliceKm != null) && (!aliceKm.equals("")))
    {
      JsonObj kmObj = new JsonObj(aliceKm);
      JsonObj kmObj2 = new JsonObj();
      if (kmObj.getString("type").equals("wildcard")) {
        return null;
      }
      kmObj2.put("type", kmObj.getString("type"));
      kmObj2.put("id", kmObj.getString("id"));
      replyJson.put("alicekm", kmObj2);
    }
    return replyJson;
  }
}
