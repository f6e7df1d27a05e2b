package com.mibedex.pento.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view type of InitialCategoryAdapter's categoryGif field; nothing in this version inflates or
 * assigns it, so it draws nothing.
 */
public class GifMovieView extends View {

    /**
     * Only the inflation constructor exists, so the view is built from a layout.
     */
    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
