/*
 * Backs a drag-to-reorder grid of the user's interests, optionally followed by one extra
 * add-interest cell that appears only when both interests and others are non-empty. getCount adds
 * that cell, getView draws it at index interests.size(), and canReorder and reorderItems keep it
 * fixed at the end. Each interest gets a stable id from a counter through mIdMap, which
 * hasStableIds advertises and getItemId reads, so a list swapped in needs its ids rebuilt through
 * setInterests or initStableIdMap. Taps on a cell's remove button are forwarded, with the cell
 * position, to an optional listener.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mibedex.pento.R;
import com.mibedex.pento.model.InterestModel;

import java.util.HashMap;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridAdapterInterface;
import org.askerov.dynamicgrid.DynamicGridUtils;

public class InterestGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

    List<InterestModel> interests;
    List<InterestModel> others;
    LayoutInflater mInflater;
    Context mContext;
    public static final int INVALID_ID = -1;
    /**
     * Maps each item, by equals and hashCode, to the id it was given; two equal items share one
     * key, and the later id replaces the earlier one.
     */
    private HashMap<Object, Integer> mIdMap = new HashMap<Object, Integer>();
    /**
     * Counter for the next id; only initStableIdMap sets it back to 0, so after setInterests the
     * ids keep counting up from where they left off.
     */
    private int nextStableId = 0;
    private int mColumnCount;
    private OnInterestInnerClickListener onInterestInnerClickListener;

    public InterestGridAdapter(Context context, List<InterestModel> interests,
                               List<InterestModel> others, int columnCount) {
        this.mContext = context;
        this.interests = interests;
        this.others = others;
        this.mColumnCount = columnCount;
        init(interests);
        this.mInflater = LayoutInflater.from(context);
    }

    public void setOnInterestInnerClickListener(OnInterestInnerClickListener onInterestInnerClickListener) {
        this.onInterestInnerClickListener = onInterestInnerClickListener;
    }

    private void init(List<InterestModel> interests) {

        if (interests != null) {
            addAllStableId(interests);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InterestViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new InterestViewHolder();
            convertView = mInflater.inflate(R.layout.item_interest_mine_grid_layout, null);
            viewHolder.cover = (SimpleDraweeView) convertView.findViewById(R.id.cover);
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.removeBtn = (Button) convertView.findViewById(R.id.remove_btn);
            viewHolder.addInterestLayout = convertView.findViewById(R.id.add_interest_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InterestViewHolder) convertView.getTag();
        }


        // With 3 interests and a non-empty others list, getCount is 4 and position 3 is the add
        // cell; without the add cell, no position reaches interests.size().
        if (position == interests.size()) {
            viewHolder.addInterestLayout.setVisibility(View.VISIBLE);
            viewHolder.removeBtn.setVisibility(View.GONE); // under the add layout it would still take the taps
        } else {
            viewHolder.addInterestLayout.setVisibility(View.GONE);
            viewHolder.removeBtn.setVisibility(View.VISIBLE);
            InterestModel interest = interests.get(position);

            // The position in the tag lets a recycled button report the cell it now shows; the
            // listener's boolean result is ignored.
            viewHolder.removeBtn.setTag(position);
            viewHolder.removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onInterestInnerClickListener != null) {
                        onInterestInnerClickListener.onInterestInnerClick(v, (int) v.getTag());
                    }
                }
            });

            viewHolder.cover.setImageURI(UriUtil.parseUriOrNull(interest.cover_url));
            GenericDraweeHierarchy hierarchy = viewHolder.icon.getHierarchy();
            hierarchy.setPlaceholderImage(interest.getInterestDefaultIcon());
            viewHolder.icon.setImageURI(UriUtil.parseUriOrNull(interest.icon_url));
            viewHolder.name.setText(interest.name);


        }

        return convertView;
    }

    public void initStableIdMap() {
        clearStableIdMap();
        nextStableId = 0;
        if (interests != null) {
            addAllStableId(interests);
        }
    }

    public void setInterests(List<InterestModel> interests) {
        // Only the ids are reset; the previous list object is left as the caller passed it.
        clearStableIdMap();
        this.interests = interests;
        // init registers ids for the new list after the clear, so getItemId sees only the new
        // items.
        init(interests);
        notifyDataSetChanged();
    }

    public void setOthers(List<InterestModel> others) {
        // No refresh happens here, so the add cell appears or disappears at the next
        // notifyDataSetChanged.
        this.others = others;
    }

    public void clear() {
        clearStableIdMap();
        if (interests != null) {
            // Empties the caller's own list object, because the adapter holds it by reference.
            interests.clear();
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if (interests == null) {
            return 0;
        }

        // For example, 5 interests and 2 others give 6 cells, while 0 interests give 0 cells even
        // when others has entries, so the add cell never appears alone.
        if (interests.size() > 0 && others != null && others.size() > 0) {
            return interests.size() + 1;
        }
        return interests.size();
    }

    @Override
    public Object getItem(int position) {
        return interests != null ? interests.get(position) : null;
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
        notifyDataSetChanged();
    }

    /**
     * 改变Item的位置，直接修改本地数据
     *
     * @param originalPosition 改变前的位置
     * @param newPosition      改变后的位置
     */
    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // newPosition can equal size() when the add cell exists; such moves are ignored so
        // DynamicGridUtils.reorder only receives indexes inside the interests list.
        if (newPosition < interests.size()) {
            DynamicGridUtils.reorder(interests, originalPosition, newPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    public void addStableId(Object item) {
        // Post-increment hands out ids 0, 1, 2 and so on in call order; putting an item that is
        // already present gives it a new id.
        mIdMap.put(item, nextStableId++);
    }

    protected void addAllStableId(List<?> items) {
        for (Object item : items) {
            addStableId(item);
        }
    }

    protected void clearStableIdMap() {
        mIdMap.clear();
    }

    public void removeStableID(Object item) {
        mIdMap.remove(item);
    }

    @Override
    public final long getItemId(int position) {
        // Positions at or past the number of ids, such as the add cell when each interest has its
        // own id, get INVALID_ID. Any other position must hold an item registered in mIdMap,
        // because the looked-up Integer is unboxed to a long.
        if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        Object item = getItem(position);
        return mIdMap.get(item);
    }

    public boolean isAddItemExist() {
        return others != null && others.size() > 0;
    }

    @Override
    public boolean canReorder(int position) {
        // When the add cell exists it is the last position and cannot be dragged; otherwise every
        // position can be.
        return isAddItemExist() ? (position != getCount() - 1) : true;
    }

    public interface OnInterestInnerClickListener {
        /**
         * Receives the tapped view and the position of its cell.
         */
        boolean onInterestInnerClick(View view, int position);
    }

    static class InterestViewHolder {
        SimpleDraweeView cover;
        SimpleDraweeView icon;
        TextView name;
        Button removeBtn;
        View addInterestLayout;
    }

}
