/*
 * Wraps a popup menu anchored to a parent view. The constructor inflates the layout, builds a
 * CustomPopupWindow, binds the item list to the ListView through a BottomMenuAdapter and wires up
 * the cancel button and item clicks, so the controller is ready once built. Callers then call
 * show(). A click on an item dismisses the window and passes the item's BottomMenuItemType to the
 * optional BottomMenuItemClickListener.
 */
package com.mibedex.pento.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mibedex.pento.R;
import com.mibedex.pento.adapter.BottomMenuAdapter;
import com.mibedex.pento.model.BottomMenuItem;
import com.mibedex.pento.model.BottomMenuItemType;
import com.mibedex.pento.view.CustomPopupWindow;

import java.util.List;

public class BottomMenuController implements BottomMenuAdapter.MenuClickListener {
	private Activity mActivity;
	private View mParentView;
	private List<BottomMenuItem> mItems;
	private CustomPopupWindow mWindow;
	private View mRootView;
	private Button mBtnCancel;
	private ListView mLvMenu;
	private BottomMenuAdapter mAdapter;
	private BottomMenuItemClickListener mMenuItemClickListener;
	
	public BottomMenuController(Activity activity, List<BottomMenuItem> items){
		// With no explicit anchor, the activity's window decor view is used as the popup's parent.
		this(activity, activity.getWindow().getDecorView(), items);
	}
	
	public BottomMenuController(Activity activity,View parent, List<BottomMenuItem> items){
		mActivity = activity;
		mParentView = parent;
		mItems = items;
		// This order is required: initView creates mLvMenu and mBtnCancel, loadDataAndShowUi then
		// sets mAdapter on mLvMenu, and registerListener uses both the button and mAdapter.
		initView();
		loadDataAndShowUi();
		registerListener();
	}
	
	private void initView(){
		mRootView = LayoutInflater.from(mActivity).inflate(R.layout.bottom_menu_layout, null);
		mWindow = new CustomPopupWindow(mRootView, mParentView);
		mBtnCancel = (Button)mRootView.findViewById(R.id.cancel_btn);
		mLvMenu = (ListView)mRootView.findViewById(R.id.bottom_menu_list);
	}
	
	private void loadDataAndShowUi(){
		mAdapter = new BottomMenuAdapter(mActivity, mItems);
		mLvMenu.setAdapter(mAdapter);
	}
	
	private void registerListener(){
		mBtnCancel.setOnClickListener(new CancelBtnClickListener());
		mAdapter.setMenuClickListener(this);
	}
	
	public void show() {
		if (mWindow != null) {
			mWindow.showWithAnimation();
		}
	}

	/**
	 * Swaps in a new list and notifies the adapter, so the open or next-shown menu redraws with
	 * the new items.
	 */
	public void setBottomMenus(List<BottomMenuItem> items) {
		mItems = items;
		mAdapter.setBottomMenuList(mItems);
		mAdapter.notifyDataSetChanged();
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener listener){
		mWindow.setOnDismissListener(listener);
	}
	
	public void setBottomMenuItemClickListener(BottomMenuItemClickListener listener){
		mMenuItemClickListener = listener;
	}
	
	@Override
	public void onMenuClick(BottomMenuItemType type) {
		// The window is dismissed and the listener told only when mWindow.isDismissByClick()
		// returns false; otherwise the click does nothing here.
		if (!mWindow.isDismissByClick()) {
			mWindow.dismissWithAnimation();
			// The listener is optional; without one, a click only closes the menu.
			if (mMenuItemClickListener != null) {
				mMenuItemClickListener.onBottomMenuItemClick(type);
			}
		}
	}

	private final class CancelBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mWindow != null) {
				mWindow.dismissWithAnimation();
			}
		}
	}

	public interface BottomMenuItemClickListener {
		public void onBottomMenuItemClick(BottomMenuItemType clickItemType);
	}
}
