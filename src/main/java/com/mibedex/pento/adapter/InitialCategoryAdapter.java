/*
 * Feeds a list with category rows that alternate between two mirrored layouts: even positions use
 * the right-hand layout and odd positions use the left-hand one. getItemViewType picks the layout,
 * and getViewTypeCount tells the list there are two. getView inflates a fresh row for the chosen
 * layout, fills an InitialCategoryViewHolder from its views, and then copies the category's name,
 * backgrounds and images into it. The caller's list is kept by reference and read by position on
 * every bind.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedex.pento.R;
import com.mibedex.pento.model.InitialCategoryModel;
import com.mibedex.pento.view.GifMovieView;

import java.util.List;

public class InitialCategoryAdapter extends BaseAdapter {

    private final static int TYPE_COUNT = 2;
    private final static int TYPE_LEFT = 0;
    private final static int TYPE_RIGHT = 1;
    /**
     * Held by reference, so changes the caller makes to this list show up at the next refresh; it
     * may be null, which getCount treats as empty.
     */
    private List<InitialCategoryModel> categorys;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public InitialCategoryAdapter(Context context, List<InitialCategoryModel> categorys) {
        mContext = context;
        this.categorys = categorys;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categorys != null ? categorys.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position parity decides the layout: positions 0 and 2 give TYPE_RIGHT, and positions 1
        // and 3 give TYPE_LEFT.
        boolean isPositionTwo = (position % 2) == 0 ? true : false;// 偶数？

        return isPositionTwo ? TYPE_RIGHT : TYPE_LEFT;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, because the list keeps
        // a separate recycling pool for each type.
        return TYPE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return categorys != null ? categorys.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, and the adapter does not report stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId = 0;
        InitialCategoryViewHolder vhLeft = null;
        InitialCategoryViewHolder vhRight = null;
        // A new row is inflated on every call and the passed convertView is not reused, so each
        // bind runs a full inflate and the findViewById lookups; only the holder for the chosen
        // type is created, and the other stays null.
        int type = getItemViewType(position);

        if (type == TYPE_RIGHT) {
            vhRight = new InitialCategoryViewHolder();
            layoutId = R.layout.initial_category_item_right;
            convertView = mLayoutInflater.inflate(layoutId, null);

            vhRight.selectMe = (ImageView) convertView.findViewById(R.id.select_me);
            vhRight.name = (TextView) convertView.findViewById(R.id.name);
            vhRight.nameMask = (ImageView) convertView.findViewById(R.id.name_mask);
            vhRight.categoryImage = (ImageView) convertView.findViewById(R.id.cat_image);
            vhRight.categoryMask = (ImageView) convertView.findViewById(R.id.image_mask);
            vhRight.fingerPrint = (ImageView) convertView.findViewById(R.id.finger_print);
            convertView.setTag(vhRight);
        } else if (type == TYPE_LEFT) {
            vhLeft = new InitialCategoryViewHolder();
            layoutId = R.layout.initial_category_item_left;
            convertView = mLayoutInflater.inflate(layoutId, null);

            vhLeft.selectMe = (ImageView) convertView.findViewById(R.id.select_me);
            vhLeft.name = (TextView) convertView.findViewById(R.id.name);
            vhLeft.nameMask = (ImageView) convertView.findViewById(R.id.name_mask);
            vhLeft.categoryImage = (ImageView) convertView.findViewById(R.id.cat_image);
            vhLeft.categoryMask = (ImageView) convertView.findViewById(R.id.image_mask);
            vhLeft.fingerPrint = (ImageView) convertView.findViewById(R.id.finger_print);

            convertView.setTag(vhLeft);
        }

        // The case labels are the raw values of TYPE_LEFT and TYPE_RIGHT, so each branch only
        // dereferences the holder that was just built for that type.
        switch (type) {
            case 0:
                vhLeft.name.setText(categorys.get(position).name);
                vhLeft.name.setBackgroundResource(categorys.get(position).nameBg);
                // In this branch the name mask gets the right-hand drawable as its background and
                // the left-hand drawable as its image; the right branch uses the right-hand
                // drawable for both.
                vhLeft.nameMask.setBackgroundResource(R.drawable.cat_select_me_bg_right);

                vhLeft.categoryImage.setImageResource(categorys.get(position).categoryImage);
                vhLeft.categoryMask.setImageResource(categorys.get(position).categoryMask);
                vhLeft.selectMe.setImageResource(categorys.get(position).selectMe);
                vhLeft.nameMask.setImageResource(R.drawable.cat_select_me_bg_left);
                break;
            case 1:
                vhRight.name.setText(categorys.get(position).name);
                vhRight.name.setBackgroundResource(categorys.get(position).nameBg);
                vhRight.nameMask.setBackgroundResource(R.drawable.cat_select_me_bg_right);

                vhRight.categoryImage.setImageResource(categorys.get(position).categoryImage);
                vhRight.categoryMask.setImageResource(categorys.get(position).categoryMask);
                vhRight.selectMe.setImageResource(categorys.get(position).selectMe);
                vhRight.nameMask.setImageResource(R.drawable.cat_select_me_bg_right);
                break;
        }
        return convertView;
    }

    /**
     * Caches the child views of one row; any field that getView does not fill stays null.
     */
    public static class InitialCategoryViewHolder {
        public ImageView selectMe;
        public TextView name;
        public ImageView nameBg;
        public ImageView nameMask;
        public GifMovieView categoryGif;
        public ImageView categoryImage;
        public ImageView categoryMask;
        public ImageView fingerPrint;
    }
}
