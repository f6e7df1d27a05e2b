/*
 * Clickable span for a user nickname: drawn in a fixed colour without underline, and on tap it
 * hands the nickname to a listener with one leading @ removed.
 */
package com.mibedex.pento.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

public class UserClickableSpan extends ClickableSpan{

    private UserClickableSpanListener userSpanListener;
    String userNick;
    
    public interface UserClickableSpanListener{
        public void onClick(View view, String userNick);
    }

    public void setUserClickableSpanListener(
            UserClickableSpanListener userSpanListener) {
        this.userSpanListener = userSpanListener;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    @Override
    public void onClick(View widget) {
        String nickToPass = this.userNick;
        if (userSpanListener != null) {
            // startsWith ensures the @ that replaceFirst drops is at index 0; example: "@name"
            // becomes "name", while "a@b" passes through unchanged.
            if (!TextUtils.isEmpty(this.userNick) && this.userNick.startsWith("@")) {
                nickToPass = this.userNick.replaceFirst("@", "");
            }
            // A null or empty nickname is passed on as it is.
            userSpanListener.onClick(widget, nickToPass);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // 设置文本的颜色
        int color = Color.rgb(0x33, 0xba, 0xb1);
        ds.setColor(color);
        ds.linkColor = color;
        // 去掉下划线
        ds.setUnderlineText(false);
    }

}
