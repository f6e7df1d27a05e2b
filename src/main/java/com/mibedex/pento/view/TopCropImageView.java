/*
 * Draws its image scaled to fill the whole view with aspect ratio kept, centred horizontally and
 * pinned to the top, so any overflow is cut off at the bottom or the sides. The matrix is rebuilt
 * whenever the frame changes or a new image is set, but only after the first real layout.
 */
package com.mibedex.pento.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {

    private boolean laidOut;
    private Matrix imageMatrix;

    public TopCropImageView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        setScaleType(ScaleType.MATRIX);
        laidOut = false;
        imageMatrix = new Matrix();
    }

    public TopCropImageView(Context context) {
        this(context, null, 0);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void applyTopCropMatrix(int viewWidth, int viewHeight) {

        // Before the first changed frame the size is unknown, so images set early wait for
        // setFrame.
        if (!laidOut) {
            return;
        }

        Drawable d = getDrawable();

        if (d == null) {
            return;
        }

        Matrix matrix = this.imageMatrix;

        float intrinsicWidth = d.getIntrinsicWidth();
        float intrinsicHeight = d.getIntrinsicHeight();

        float heightRatio = viewHeight / intrinsicHeight;
        float widthRatio = viewWidth / intrinsicWidth;

        // The larger ratio makes the image cover both dimensions. Example: a 100x200 drawable in a
        // 300x300 view gives ratios 1.5 and 3, so scale 3; shifting by -50, scaling and shifting
        // by +150 spans x 0 to 300, and the 600-high image keeps its top 300.
        float maxRatio = Math.max(heightRatio, widthRatio);

        matrix.setTranslate(-intrinsicWidth / 2, 0);
        matrix.postScale(maxRatio, maxRatio, 0, 0);
        matrix.postTranslate(viewWidth / 2f, 0);

        setImageMatrix(matrix);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        boolean changed = super.setFrame(l, t, r, b);

        // An unchanged frame leaves the existing matrix in place.
        if (changed) {
            laidOut = true;
            applyTopCropMatrix(r - l, b - t);
        }

        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyTopCropMatrix(getWidth(), getHeight());
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyTopCropMatrix(getWidth(), getHeight());
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        applyTopCropMatrix(getWidth(), getHeight());
    }

}
