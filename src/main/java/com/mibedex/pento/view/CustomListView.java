package com.mibedex.pento.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView placed inside a row of another list: it measures to the full height of all its items,
 * so the outer list scrolls and this one shows every item.
 */
public class CustomListView extends ListView {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec can hold lets ListView add up every item's height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The parent's height spec is ignored, so the list is never shorter than its items and
        // never scrolls by itself.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
