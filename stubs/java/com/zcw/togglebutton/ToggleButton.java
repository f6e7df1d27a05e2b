package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the zcw ToggleButton library's switch: a rounded track, green when on and grey
 * when off, with a white knob on the on (right) or off (left) side. A tap or toggle flips it and
 * tells the listener; setToggleOn/Off only show a state.
 */
public class ToggleButton extends View {
    private static final int ON_COLOR = 0xFF4CBB6C;
    private static final int OFF_COLOR = 0xFFD6D6D6;
    private static final int KNOB_COLOR = 0xFFFFFFFF;
    private static final int KNOB_BORDER_COLOR = 0xFFBBBBBB;
    private static final int WIDTH_DP = 50;
    private static final int HEIGHT_DP = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;
    private OnToggleChanged listener;

    public interface OnToggleChanged {
        void onToggle(ToggleButton toggleButton, boolean on);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(ToggleButton.this);
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void setToggleOn() {
        on = true;
        invalidate();
    }

    public void setToggleOff() {
        on = false;
        invalidate();
    }

    /** Flips the switch and tells the listener, naming button as the one that changed. */
    public void toggle(ToggleButton button) {
        on = !on;
        invalidate();
        if (listener != null) {
            listener.onToggle(button, on);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float radius = h / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(on ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        float knobX = on ? track.right - radius : track.left + radius;
        float knobRadius = radius - 2;
        paint.setColor(KNOB_COLOR);
        canvas.drawCircle(knobX, track.centerY(), knobRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(KNOB_BORDER_COLOR);
        canvas.drawCircle(knobX, track.centerY(), knobRadius, paint);
    }
}
