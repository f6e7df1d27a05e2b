/*
 * Supplies the rows of the subscription filter drop-down as plain TextViews built in code, one per
 * TopSelectModel in the list given at construction. getView styles each row from its model and
 * compares the row's position with selectedItem to choose between the selected look and the plain
 * look. setSelectedItem only stores the position, so rows change only the next time getView binds
 * them.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibedex.pento.model.TopSelectModel;
import com.mibedex.pento.utils.DensityUtil;

import java.util.List;

/**
 * Rows of the subscription filter drop-down: icon and long title, and for the selected row its
 * selected icon, its title colour and its mark at the right.
 */
public class TopSelectAdapter extends BaseAdapter {

    /**
     * The two dp sizes are turned into pixels by DensityUtil for the current screen.
     */
    private static final int ROW_HEIGHT_DP = 48;
    private static final int PADDING_DP = 16;

    private Context mContext;
    private List<TopSelectModel> mTopSelectModels;
    /**
     * Starts at 0, so the first row shows as selected before any call to setSelectedItem; a
     * position outside the list marks no row.
     */
    private int selectedItem;

    public TopSelectAdapter(Context context, List<TopSelectModel> topSelectModels) {
        this.mContext = context;
        this.mTopSelectModels = topSelectModels;
    }

    /**
     * The caller refreshes the list with notifyDataSetChanged.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return mTopSelectModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mTopSelectModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a place in the list, not to a model.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns TextViews, so any recycled view
        // was made here.
        TextView row = (TextView) convertView;
        // Size, gravity and padding are set once per new row; recycled rows keep them.
        if (row == null) {
            row = new TextView(mContext);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext, ROW_HEIGHT_DP)));
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DensityUtil.dip2px(mContext, PADDING_DP);
            row.setPadding(padding, 0, padding, 0);
            // The same padding also separates the icon from the text.
            row.setCompoundDrawablePadding(padding);
        }

        TopSelectModel model = mTopSelectModels.get(position);
        row.setText(model.getTitle());
        // Recycled rows are reset in both branches.
        if (position == selectedItem) {
            row.setTextColor(model.getTitleColor());
            // The int overload takes drawable resource ids, so 0 for top and bottom means no
            // drawable there.
            row.setCompoundDrawablesWithIntrinsicBounds(model.getSelectedIcon(), 0, model.getMark(), 0);
        } else {
            row.setTextColor(Color.BLACK);
            // Passing 0 on the right drops the mark left on a recycled row that was selected
            // before.
            row.setCompoundDrawablesWithIntrinsicBounds(model.getIcon(), 0, 0, 0);
        }
        return row;
    }
}
