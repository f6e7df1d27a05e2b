/*
 * Backs a grid of interests the user can pick, keeping a parallel list of Boolean flags, one per
 * interest, that all start unchecked. getView binds each cell's cover, icon, name and select
 * button. A click on the button flips the flag at that position and swaps the button background at
 * once. getSelectInterests, isCheckAtPosition and setCheckAtPosition read or set the flags, so the
 * flag list and the interest list must stay the same length and in the same order.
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

import java.util.ArrayList;
import java.util.List;

public class InterestAddGridAdapter extends BaseAdapter {

    List<InterestModel> others;
    LayoutInflater mInflater;
    /**
     * Index i holds whether others.get(i) is selected; the list is built once in init and
     * afterwards only has entries replaced, never added or removed.
     */
    List<Boolean> selectArray;

    public InterestAddGridAdapter(Context context, List<InterestModel> interests) {
        this.others = interests;
        this.mInflater = LayoutInflater.from(context);
        init(interests);
    }

    private void init(List<InterestModel> interests) {
        selectArray = new ArrayList<Boolean>();
        if (interests != null) {
            for (int i = 0; i < interests.size(); i++) {
                selectArray.add(false);
            }
        }
    }

    @Override
    public int getCount() {
        return others != null ? others.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the InterestModel at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<InterestModel> getSelectInterests() {
        List<InterestModel> selectInterests = new ArrayList<InterestModel>();
        if (selectArray != null && others != null) {
            int selectLength = selectArray.size();
            int interestLength = others.size();
            // Walks only the shorter of the two lists, so with 4 flags and 6 interests only
            // indexes 0 to 3 are checked and no index goes out of range.
            int length = selectLength > interestLength ? interestLength : selectLength;
            for (int i = 0; i < length; i++) {
                boolean select = selectArray.get(i);
                if (select) {
                    selectInterests.add(others.get(i));
                }
            }
        }
        return selectInterests;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InterestViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new InterestViewHolder();
            convertView = mInflater.inflate(R.layout.item_interest_add_grid_layout, null);
            viewHolder.cover = (SimpleDraweeView) convertView.findViewById(R.id.cover);
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.selectBtn = (Button) convertView.findViewById(R.id.select_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InterestViewHolder) convertView.getTag();
        }

        // Repaints the button background from the flag on every bind, because a recycled cell
        // still shows the state of the cell it displayed before.
        Boolean select = selectArray.get(position);
        if (select) {
            viewHolder.selectBtn.setBackgroundResource(R.drawable.user_interest_add_selects);
        } else {
            viewHolder.selectBtn.setBackgroundResource(R.drawable.user_interest_add_select);
        }

        InterestModel interest = others.get(position);

        // The position goes into the button's tag and a new listener replaces the old one, so a
        // recycled button always toggles the flag of the cell it now shows.
        viewHolder.selectBtn.setTag(position);
        viewHolder.selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickPosition = (int) v.getTag();
                // Flips the flag and repaints only this button; no notifyDataSetChanged is needed
                // because nothing else in the cell depends on the flag.
                selectArray.set(clickPosition, !selectArray.get(clickPosition));
                if (selectArray.get(clickPosition)) {
                    v.setBackgroundResource(R.drawable.user_interest_add_selects);
                } else {
                    v.setBackgroundResource(R.drawable.user_interest_add_select);
                }
            }
        });
        viewHolder.cover.setImageURI(UriUtil.parseUriOrNull(interest.cover_url));
        viewHolder.cover.setAspectRatio(1.0f);
        GenericDraweeHierarchy hierarchy = viewHolder.icon.getHierarchy();
        // The placeholder is set before the URI so it shows while the icon loads, or stays when
        // icon_url does not parse and a null URI is passed.
        hierarchy.setPlaceholderImage(interest.getInterestDefaultIcon());
        viewHolder.icon.setImageURI(UriUtil.parseUriOrNull(interest.icon_url));
        viewHolder.name.setText(interest.name);
        return convertView;
    }

    public boolean isCheckAtPosition(int pos) {
        boolean isCheck = false;

        // Positions at or past the end of the flag list read as unchecked.
        if (pos < selectArray.size()) {
            isCheck = selectArray.get(pos);
        }
        return isCheck;
    }

    public void setCheckAtPosition(int pos, boolean isCheck) {
        // Out-of-range positions are ignored, and the change is not drawn until the next
        // notifyDataSetChanged or rebind of that cell.
        if (pos < selectArray.size()) {
            selectArray.set(pos, isCheck);
        }
    }

    static class InterestViewHolder {
        SimpleDraweeView cover;
        SimpleDraweeView icon;
        TextView name;
        Button selectBtn;
    }
}
