package com.miraro.chatbot.model;

/**
 * Holds a chat tag's name and numeric id through setters; until they are set, the id is 0 and the
 * name is null.
 */
public class ChatTag
{
  private String tagName;
  private int tagId;
  
  public String getTagName()
  {
    return this.tagName;
  }
  
  public void setTagName(String tagName)
  {
    this.tagName = tagName;
  }
  
  public int getTagId()
  {
    return this.tagId;
  }
  
  public void setTagId(int tagId)
  {
    this.tagId = tagId;
  }
}
