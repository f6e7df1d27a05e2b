/*
 * Feeds a popup menu list, with one button for each BottomMenuItem showing the item's title. The
 * button's background depends on the item's place in the list, so the buttons together look like
 * one block with rounded corners. A tap passes the item's BottomMenuItemType to the registered
 * MenuClickListener.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.mibedex.pento.R;
import com.mibedex.pento.model.BottomMenuItem;
import com.mibedex.pento.model.BottomMenuItemType;

import java.util.List;

/**
 *
 * 弹出菜单
 *
 */
 public class BottomMenuAdapter extends BaseAdapter{

    Context mContext;
    List<BottomMenuItem> mBottomMenuList;
    public BottomMenuAdapter(Context mCotext,List<BottomMenuItem> list) {
        mContext=mCotext;
        mBottomMenuList=list;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the menu redraws only once
     * that is called.
     */
    public void setBottomMenuList(List<BottomMenuItem> bottomMenus){
        mBottomMenuList=bottomMenus;
    }

    @Override
    public int getCount() {
        return mBottomMenuList == null ? 0 : mBottomMenuList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the BottomMenuItem.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final BottomMenuItem menuItem=mBottomMenuList.get(i);
        View view=null;
        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            view= LayoutInflater.from(mContext).inflate(R.layout.bottom_menu_item_layout,null);
            viewHolder.itemBtn= (Button) view.findViewById(R.id.item_btn);
            view.setTag(viewHolder);
        }else{
            view=convertView;
            viewHolder= (ViewHolder) view.getTag();
        }

        viewHolder.itemBtn.setText(menuItem.title);
        // With one item, that item is rounded on all corners. With 3 items, index 0 gets the
        // top-rounded background, index 2 the bottom-rounded one and index 1 the square one.
        if (mBottomMenuList.size() == 1) {
            viewHolder.itemBtn.setBackgroundResource(R.drawable.corner_round_bg_selector);
        } else {
            if (0 != i && i != mBottomMenuList.size() - 1) {
                viewHolder.itemBtn.setBackgroundResource(R.drawable.corner_square_bg_selector);
            } else {
                if (i == 0) {
                    viewHolder.itemBtn.setBackgroundResource(R.drawable.corner_round_top_bg_selector);
                } else if (i == mBottomMenuList.size() -1) {
                    viewHolder.itemBtn.setBackgroundResource(R.drawable.corner_round_bottom_bg_selector);
                }
            }
        }

        // Rebuilt on each bind so that a recycled button reports the type of the item it shows
        // now. Taps are dropped while no listener is set.
        viewHolder.itemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mMenuClickListener) {
                    mMenuClickListener.onMenuClick(menuItem.type);
                }
            }
        });

        return view;
    }

    MenuClickListener mMenuClickListener;

    public void setMenuClickListener(MenuClickListener menuClickListener) {
        this.mMenuClickListener = menuClickListener;
    }

    /**
     * Receives the type of the tapped item, not its index.
     */
    public interface MenuClickListener {

        public void onMenuClick(BottomMenuItemType menuItem);
    }

    static class ViewHolder{
        Button itemBtn;
    }

}
