/*
 * A clickable text span that draws in a chosen color, with optional underline, and passes clicks
 * to a listener. Clicks that arrive within one second of the last accepted one are dropped.
 */
package com.mibedex.pento.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CustomClickableSpan extends ClickableSpan{
    
    private static final int CLICK_INTERVAL = 1000;
    private long mLastClickTime;
    private boolean showUnderline = true;
    private int color = Color.rgb(51, 186, 177);
    private CustomClickableSpanListener clickableSpanListener;

    public CustomClickableSpan(){}

    public CustomClickableSpan(int color, boolean showUnderline){
        this.color = color;
        this.showUnderline = showUnderline;
    }   
    
    public CustomClickableSpan(boolean showUnderline){
        this.showUnderline = showUnderline;
    }   
    
    public void setClickableSpanListener(CustomClickableSpanListener clickableSpanListener) {
        this.clickableSpanListener = clickableSpanListener;
    }
    
   @Override
   public void onClick(View widget) {
       if(checkClick() && clickableSpanListener != null) {
           clickableSpanListener.onClick(widget);
       }
   }

   @Override 
   public void updateDrawState(TextPaint ds) {
      ds.setColor(color);
      ds.linkColor = color;
      ds.setUnderlineText(showUnderline);
   }
   
   /**
    * Timing runs from the last accepted click, not the last tap. With an accepted click at 0 ms,
    * taps at 600 and 1000 are rejected (1000 is not more than 1000), and a tap at 1200 passes and
    * resets the mark. Because mLastClickTime starts at 0, the first click always passes.
    */
   protected boolean checkClick() {
       if(System.currentTimeMillis() - mLastClickTime > CLICK_INTERVAL) {
           mLastClickTime = System.currentTimeMillis();
           return true;
       }
      return false;
  }
   
   public interface CustomClickableSpanListener {
       public void onClick(View widget);
   }
   
}
