package com.mibedex.pento.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * User avatar: draws its image, as the ImageView would, clipped to the largest circle that fits
 * inside the padding.
 */
public class CircleImageView extends ImageView {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mImagePaint = new Paint();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image layer keeps only the pixels that fall on the circle beneath it.
        mImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The diameter is the smaller inner side. For example, 100×80 with 10 of padding all round
        // leaves 80×60, a radius of 30.
        float radius = Math.min(width - getPaddingLeft() - getPaddingRight(),
                height - getPaddingTop() - getPaddingBottom()) / 2f;
        // With no image, or no room inside the padding, nothing is drawn.
        if (getDrawable() == null || radius <= 0) {
            return;
        }
        float cx = (getPaddingLeft() + width - getPaddingRight()) / 2f;
        float cy = (getPaddingTop() + height - getPaddingBottom()) / 2f;

        // An offscreen layer, so SRC_IN combines only with the circle and not with what is already
        // on screen.
        int saveCount = canvas.saveLayer(0, 0, width, height, null);
        canvas.drawCircle(cx, cy, radius, mMaskPaint);
        // When restored, this layer is composited onto the circle with SRC_IN. Restoring to the
        // first count pops both layers.
        canvas.saveLayer(0, 0, width, height, mImagePaint);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
