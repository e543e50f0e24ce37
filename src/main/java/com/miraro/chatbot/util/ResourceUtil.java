/*
 * Resolves ids at run time through getIdentifier, so layouts, views and strings are referred to by
 * name. A name the package lacks gives 0.
 */
package com.miraro.chatbot.util;

import android.content.Context;

/**
 * Looks up resource ids by name in the app's own package.
 */
public class ResourceUtil
{
  public static int getResource(Context context, String type, String name)
  {
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }
  
  public static int getLayout(Context context, String name)
  {
    return getResource(context, "layout", name);
  }
}
