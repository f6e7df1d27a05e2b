/*
 * Backs the left menu list and highlights at most one row, chosen by the selectedItem index, with
 * -1 meaning none. getView gives the highlighted row a selected background, its selected icon and
 * white text. Every other row gets a transparent background, its normal icon and black text.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedex.pento.R;
import com.mibedex.pento.model.LeftMenuListItem;

import java.util.List;

public class LeftMenuListAdapter extends BaseAdapter {

    private Context mContext;
    private List<LeftMenuListItem> mLeftMenuListItems;
    /**
     * Index of the highlighted row, or -1 for none; an index outside the list highlights nothing.
     */
    private int selectedItem = -1;

    public LeftMenuListAdapter(Context context, List<LeftMenuListItem> leftMenuListItems) {
        this.mContext = context;
        this.mLeftMenuListItems = leftMenuListItems;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        // Does not refresh the list, so the highlight moves only at the next notifyDataSetChanged,
        // unlike clearSelectedItem.
        this.selectedItem = selectedItem;
    }

    public void clearSelectedItem() {
        selectedItem = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The item list must not be null here, since size is called on it directly.
        return mLeftMenuListItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeftMenuListItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeftMenuListItemViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new LeftMenuListItemViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.left_menu_list_item, null);
            viewHolder.itemIcon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LeftMenuListItemViewHolder) convertView.getTag();
        }

        int iconResource = -1;
        // Both branches set the background, icon and text color, so a recycled row never keeps the
        // highlight of the row it showed before.
        if (selectedItem == position) {
            convertView.setBackgroundResource(R.drawable.left_menu_cell_selected);
            iconResource = mLeftMenuListItems.get(position).getSelectedIcon();
            viewHolder.itemTitle.setTextColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            iconResource = mLeftMenuListItems.get(position).getIcon();
            viewHolder.itemTitle.setTextColor(Color.BLACK);
        }

        viewHolder.itemIcon.setImageResource(iconResource);
        viewHolder.itemTitle.setText(mLeftMenuListItems.get(position).getTitle());

        return convertView;
    }

    static class LeftMenuListItemViewHolder {
        public ImageView itemIcon;
        public TextView itemTitle;
    }
}
