/*
 * Keeps one shared ChatConfig, created by the first getInstance call, whose Settings hold the app
 * key, user id, server URL and a statistics flag. ChatUi writes these values and RequestManager
 * reads the key, user and URL for every request. The same Settings object is returned each time,
 * so a change is seen by every later read.
 */
package com.miraro.chatbot.core;

/**
 * Holds the settings a host app gives through ChatUi.
 */
public class ChatConfig
{
  private static ChatConfig instance;
  /**
   * Never replaced, so a caller may keep this reference.
   */
  private Settings settings = new Settings();
  
  public static ChatConfig getInstance()
  {
    if (instance == null) {
      instance = new ChatConfig();
    }
    return instance;
  }
  
  public Settings getSettings()
  {
    return this.settings;
  }
  
  public static class Settings
  {
    private String appKey;
    private String userId;
    private String serverUrl;
    /**
     * False until set.
     */
    private boolean statDisabled;
    
    public String getAppKey()
    {
      return this.appKey;
    }
    
    public void setAppKey(String appKey)
    {
      this.appKey = appKey;
    }
    
    public String getUserId()
    {
      return this.userId;
    }
    
    public void setUserId(String userId)
    {
      this.userId = userId;
    }
    
    public String getServerUrl()
    {
      return this.serverUrl;
    }
    
    public void setServerUrl(String serverUrl)
    {
      this.serverUrl = serverUrl;
    }
    
    public boolean isStatDisabled()
    {
      return this.statDisabled;
    }
    
    public void setStatDisabled(boolean statDisabled)
    {
      this.statDisabled = statDisabled;
    }
  }
}
