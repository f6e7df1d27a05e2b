/*
 * Shows category names as equally wide items. The constructor computes one item width from the
 * screen width, leaving room for five gaps and four items. getView reuses the row holder, sets the
 * name, sets a type-specific background if there is one, and applies that width to every item.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibedex.pento.R;
import com.mibedex.pento.model.CategoryModel;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.Size;

import java.util.List;

public class DiscoveryCategoryAdapter extends BaseAdapter {

    private static final String TAG = DiscoveryCategoryAdapter.class.getSimpleName();

    private Context mContext;
    private List<CategoryModel> mCategorys;
    private LayoutInflater mInflater;
    private ViewHolder mHolder;
    /**
     * Item width in pixels, computed once in the constructor.
     */
    private int mItemWidth;

    public DiscoveryCategoryAdapter(Context context, List<CategoryModel> categorys) {
        super();
        this.mContext = context;
        this.mCategorys = categorys;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Size size = PentoUtils.getWidthHeight(mContext);
        float itemGap = mContext.getResources().getDimension(R.dimen.discovery_category_gap);
        // The gap is multiplied before truncation. For example, a 1080-pixel width and a 20-pixel
        // gap give a gapTotal of 100 and an item width of (1080 - 100) / 4 = 245.
        int gapTotal = (int) (5 * itemGap);
        mItemWidth = (size.getWidth() - gapTotal) / 4;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items.
        return mCategorys != null ? mCategorys.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCategorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.discovery_category_item_layout, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        CategoryModel category = mCategorys.get(position);
        mHolder.mTvName.setText(getCategoryName(category));
        // A value of -1 marks a category without its own background, in which case the background
        // is left untouched.
        if(category.getDiscoveryV2ItemRes() != -1){
            mHolder.mTvName.setBackgroundResource(category.getDiscoveryV2ItemRes());
        }
        // The width is set again on every bind, because the layout params are replaced rather than
        // edited.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        mHolder.mTvName.setLayoutParams(params);
        return convertView;
    }

    private String getCategoryName(CategoryModel category){
        // A null category and a category with an empty name both show "".
        return category == null ? "" : (TextUtils.isEmpty(category.getName()) ? "" : category.getName());
    }

    private final class ViewHolder {

        private TextView mTvName;

        private ViewHolder(View categoryView) {
            mTvName = (TextView) categoryView.findViewById(R.id.tv_discovery_v2_category_item_name);
        }
    }
}
