/*
 * Shows a list of FAQ items in an Android list, rendering each item's content with the shared
 * keyword highlighted. updateItems replaces the backing list and refreshes the view, and getView
 * recycles row views through a ViewHolder kept in each view's tag.
 */
package com.miraro.chatbot.alert;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miraro.chatbot.faq.model.FaqItem;
import com.miraro.chatbot.util.StringUtil;
import com.miraro.chatbot.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class AlertListAdapter
  extends BaseAdapter
{
  private Context context;
  private List<FaqItem> items = new ArrayList();
  // Text highlighted inside every item
  public static String keyword = "";
  
  public AlertListAdapter(Context context)
  {
    this.context = context;
  }
  
  /**
   * A null or empty list is ignored, so the items already shown stay on screen rather than being
   * cleared.
   */
  public void updateItems(List<FaqItem> faqItems)
  {
    if ((faqItems != null) && (faqItems.size() > 0))
    {
      this.items.clear();
      this.items.addAll(faqItems);
      notifyDataSetChanged();
    }
  }
  
  public int getCount()
  {
    return this.items.size();
  }
  
  public Object getItem(int position)
  {
    return this.items.get(position);
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    // Layout and view id are looked up by resource name; a holder is built only for a new row, and
    // recycled rows reuse the TextView found then.
    if (convertView == null)
    {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(this.context).inflate(ResourceUtil.getLayout(this.context, "ab_alertlistviewitem_view"), null);
      holder.textView = ((TextView)convertView.findViewById(ResourceUtil.getResource(this.context, "id", "tv_alert_faq_item")));
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    FaqItem faqItem = this.items.get(position);
    String content = faqItem.getContent();
    // Because keyword is static, changing it affects the rows of every adapter on their next
    // redraw.
    SpannableString span = StringUtil.highlightKeyword(content, keyword);
    holder.textView.setText(span);
    return convertView;
  }
  
  public static class ViewHolder
  {
    TextView textView;
  }
}
