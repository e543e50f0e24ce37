/*
 * Wraps an org.json JSONObject and reads it through opt methods, so a missing or wrongly typed key
 * gives null instead of a JSONException. getString turns any value into text and getInteger builds
 * on it. getObject and getList wrap nested objects in new wrappers, so a reply can be walked level
 * by level.
 */
package com.miraro.chatbot.data.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only view of a JSON object. Absent keys give null instead of throwing.
 */
public class JsonWrapper
{
  private JSONObject json;
  
  public JsonWrapper(JSONObject json)
  {
    this.json = json;
  }
  
  public boolean has(String key)
  {
    return this.json.has(key);
  }
  
  // A number, object or array comes back as its text
  public String getString(String key)
  {
    Object value = this.json.opt(key);
    // A JSON null such as {"msg":null} gives Java null, not the text "null"; {"n":5} gives "5".
    return (value == null) || (value == JSONObject.NULL) ? null : value.toString();
  }
  
  public JsonWrapper getObject(String key)
  {
    JSONObject value = this.json.optJSONObject(key);
    return value == null ? null : new JsonWrapper(value);
  }
  
  // Elements that are not objects come back as null entries
  public List<JsonWrapper> getList(String key)
  {
    JSONArray array = this.json.optJSONArray(key);
    if (array == null) {
      return null;
    }
    List<JsonWrapper> list = new ArrayList();
    for (int i = 0; i < array.length(); i++)
    {
      JSONObject value = array.optJSONObject(i);
      list.add(value == null ? null : new JsonWrapper(value));
    }
    return list;
  }
  
  // Also reads a numeric string; null when the key is absent
  public Integer getInteger(String key)
  {
    String value = getString(key);
    // {"balance":" 50 "} gives 50 after the trim; text that is not a whole number, such as "fifty"
    // or "1.5", makes Integer.valueOf throw NumberFormatException.
    return value == null ? null : Integer.valueOf(value.trim());
  }
  
  public String toString()
  {
    return this.json.toString();
  }
}
