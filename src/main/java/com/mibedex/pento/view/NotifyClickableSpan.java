/*
 * Clickable text span drawn in a fixed colour without underline; when tapped, it passes the tapped
 * view and its attached BaseModel to a listener.
 */
package com.mibedex.pento.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mibedex.pento.model.BaseModel;

public class NotifyClickableSpan extends ClickableSpan {
    
    private NotifyClickableSpanListener notifySpanListener;
    private BaseModel model;
    
    public interface NotifyClickableSpanListener {
        public void onClick(View view, BaseModel model);
    }

    public BaseModel getModel() {
        return model;
    }

    public void setModel(BaseModel model) {
        this.model = model;
    }

    public void setNotifyClickableSpanListener(
            NotifyClickableSpanListener notifySpanListener) {
        this.notifySpanListener = notifySpanListener;
    }
    
    @Override
    public void onClick(View widget) {
        // Without a listener the tap is ignored; model is null if setModel was never called.
        if (notifySpanListener != null) {
            notifySpanListener.onClick(widget, model);
        }
    }

    /**
     * Overriding this replaces ClickableSpan's default of using the link colour with an underline.
     */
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
