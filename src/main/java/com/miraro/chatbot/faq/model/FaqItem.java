package com.miraro.chatbot.faq.model;

/**
 * Holds one FAQ text, set at construction and read through getContent.
 */
public class FaqItem
{
  private String content;
  
  public FaqItem(String content)
  {
    this.content = content;
  }
  
  public String getContent()
  {
    return this.content;
  }
}
