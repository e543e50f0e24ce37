/*
 * Offers a null-or-empty test and a keyword highlighter that wraps each case-insensitive match in
 * a ForegroundColorSpan of one fixed colour.
 */
package com.miraro.chatbot.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class StringUtil
{
  private static final int HIGHLIGHT_COLOR = 0xFFE65100;
  
  public static boolean isEmpty(String str)
  {
    return (str == null) || (str.length() == 0);
  }
  
  // Colours every occurrence of keyword in content, ignoring case
  public static SpannableString highlightKeyword(String content, String keyword)
  {
    SpannableString span = new SpannableString(content);
    if (isEmpty(keyword)) {
      return span;
    }
    int length = keyword.length();
    // The loop stops where fewer than keyword-length characters remain, so a keyword longer than
    // the content colours nothing.
    for (int start = 0; start + length <= content.length(); start++) {
      if (content.regionMatches(true, start, keyword, 0, length))
      {
        span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Skips past the match so matches never overlap. With content "Points buy rewards; spend
        // points" and keyword "points", it colours 0–6, resumes at 6 and colours 26–32. "aaa" with
        // keyword "aa" colours only 0–2.
        start += length - 1;
      }
    }
    return span;
  }
}
