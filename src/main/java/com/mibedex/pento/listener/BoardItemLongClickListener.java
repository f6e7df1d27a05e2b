/*
 * Turns a long press on a board entry into a share flow in two steps. onItemLongClick stores the
 * pressed board in mShareBoard and shows a bottom menu built from the share menu list. When the
 * user then picks SHARE, the inner listener passes that stored board to the share controller,
 * shows it and clears the field. Both controllers are created once per listener instance.
 */
package com.mibedex.pento.listener;

import android.view.View;
import android.widget.AdapterView;

import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.controller.BottomMenuController;
import com.mibedex.pento.controller.BottomShareController;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.BottomMenuItemType;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.ShareDataType;
import com.mibedex.pento.utils.BottomMenuUtils;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.slidingback.SlidingLayout;

import java.util.List;

public class BoardItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private List<MixBaseModel> mBoards;
	private BottomShareController mShareController;
	private BottomMenuController mMenuController;
	/**
	 * Holds the board between the long press and the menu choice; only a SHARE choice clears it,
	 * so other choices leave the last board in place.
	 */
	private BoardModel mShareBoard = null;
	
	public BoardItemLongClickListener(List<MixBaseModel> boards, HomeActivity home, SlidingLayout swipeBackLayout,LoadingDialog loadingDialog) {
		mBoards = boards;
		mMenuController = new BottomMenuController(home, BottomMenuUtils.createShareMenuList());
		mShareController = new BottomShareController(home,swipeBackLayout,loadingDialog);
		mMenuController.setBottomMenuItemClickListener(new OnBottomMenuItemClickListener());
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		if (mBoards != null && !mBoards.isEmpty() && (position >= 0 && position <= mBoards.size()-1) && 
				mBoards.get(position) != null && mBoards.get(position).model != null && mBoards.get(position).mixModelType == MixBaseModel.MixModelType.BOARD) {
			mShareBoard = (BoardModel) mBoards.get(position).model;
			if (mShareBoard != null) {
				mMenuController.show();
			}
		}
		// Returning true consumes the long press even for rows that are not boards or are out of
		// range, so no item click follows it.
		return true;
	}
	
	private final class OnBottomMenuItemClickListener implements BottomMenuController.BottomMenuItemClickListener {

		@Override
		public void onBottomMenuItemClick(BottomMenuItemType itemType) {
			if (itemType != null && BottomMenuItemType.SHARE == itemType) {
				mShareController.setShareData(mShareBoard, ShareDataType.BOARD);
				mShareController.show();
				mShareBoard = null;
			}
		}
		
	}

}
