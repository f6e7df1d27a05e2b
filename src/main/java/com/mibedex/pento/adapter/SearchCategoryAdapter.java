/*
 * Shows search categories as square icon cells, sized so that four fit across the screen width.
 * The constructor computes the cell side once from the screen width and a gap dimension. getView
 * applies that side to both icon images of each cell and sets the name text. Rows are reused
 * through a ViewHolder kept as the view tag, and the shared mHolder field holds the holder of
 * whichever row is being bound.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedex.pento.R;
import com.mibedex.pento.model.CategoryModel;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.Size;

import java.util.List;

public class SearchCategoryAdapter extends BaseAdapter {
    private static final String TAG = SearchCategoryAdapter.class.getSimpleName();

    private Context mContext;
    private List<CategoryModel> mCategorys;
    /**
     * Reassigned on every getView call; it holds only the holder of the row currently being bound.
     */
    private ViewHolder mHolder;
    private LayoutInflater mInflater;

    private int mItemSize;

    public SearchCategoryAdapter(Context context, List<CategoryModel> categorys) {
        this.mContext = context;
        this.mCategorys = categorys;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 4 items per row with 5 gaps around them
        Size size = PentoUtils.getWidthHeight(mContext);
        float itemGap = mContext.getResources().getDimension(R.dimen.search_v2_category_gap);
        // getDimension returns pixels as a float, and the value is truncated to int once, after
        // multiplying by five.
        int totalGap = (int) (itemGap * 5);
        // Example: a width of 1080 and a gap of 24 give a total gap of 120, so (1080 - 120) / 4 =
        // 240 pixels per side. Integer division drops any remainder.
        mItemSize = (size.getWidth() - totalGap) / 4;
    }

    @Override
    public int getCount() {
        return (null != mCategorys ? mCategorys.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the CategoryModel itself.
        return mCategorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_category_item_layout, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        CategoryModel category = mCategorys.get(position);

        int icon = category.getSearchCategoryIconRes();
        // -1 means there is no resource, so the image is left as it is and a reused cell keeps the
        // icon it showed before.
        if (-1 != icon) {
            mHolder.mIvIcon.setImageResource(icon);
        }
        int icons = category.getSearchCategoryIconsRes();
        if (-1 != icons) {
            mHolder.mIvIcons.setImageResource(icons);
        }
        // One square params object is shared by both images. Being new RelativeLayout params, it
        // carries none of the layout rules set in the XML.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mItemSize, mItemSize);
        mHolder.mIvIcon.setLayoutParams(layoutParams);
        mHolder.mIvIcons.setLayoutParams(layoutParams);

        mHolder.mTvName.setText((null == category.getName() ? "" : category.getName()));
        return convertView;
    }


    private final class ViewHolder {
        private ImageView mIvIcon;
        private TextView mTvName;
        private ImageView mIvIcons;

        private ViewHolder(View convertView) {
            mIvIcon = (ImageView) convertView.findViewById(R.id.iv_search_v2_category_item_icon);
            mIvIcons = (ImageView) convertView.findViewById(R.id.iv_search_v2_category_item_icons);
            mTvName = (TextView) convertView.findViewById(R.id.tv_search_v2_category_item_name);
        }
    }
}
