package com.mibedex.pento.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.R;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Pull-to-refresh grid whose refreshable view is a DynamicGridView, so cells can also be dragged
 * to a new place in edit mode.
 */
public class PullToRefreshDynamicGridView extends PullToRefreshAdapterViewBase<DynamicGridView> {

    public PullToRefreshDynamicGridView(Context context, AttributeSet attrs) {
        // Only the layout constructor exists; the base class builds the grid through
        // createRefreshableView.
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        // Final so that pulling stays vertical, along the grid's own scrolling.
        return Orientation.VERTICAL;
    }

    @Override
    protected DynamicGridView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's attributes (columns, spacing) go to the grid; it gets its own id, since
        // the one in attrs belongs to this wrapper.
        DynamicGridView gridView = new DynamicGridView(context, attrs);
        // A fixed id from the library, so it never clashes with the wrapper's id from the layout.
        gridView.setId(R.id.gridview);
        return gridView;
    }
}
