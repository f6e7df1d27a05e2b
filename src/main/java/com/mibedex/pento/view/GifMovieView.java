package com.mibedex.pento.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF in a loop, stretched to the view. The GIF is the raw or drawable resource
 * given as android:src in the layout.
 */
public class GifMovieView extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private Movie mMovie;
    private long mMovieStart;

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie can only draw on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (resId != 0) {
            mMovie = Movie.decodeStream(getResources().openRawResource(resId));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                    resolveSize(mMovie.height(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration();
        mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
        canvas.save();
        canvas.scale(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // A single-frame GIF has no duration and needs no further frames.
        if (duration > 0) {
            postInvalidateOnAnimation();
        }
    }
}
