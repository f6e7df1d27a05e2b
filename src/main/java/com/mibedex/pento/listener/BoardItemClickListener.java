/*
 * Handles taps on a mixed list of models, opening the details screen for board entries and later
 * syncing subscription changes back into the list. customOnItemClick, debounced by its parent
 * class, ignores non-board or out-of-range rows, shows a short info dialog for deleted or private
 * boards, and otherwise records the position and navigates. changedItem takes the board as it
 * stands afterwards; it runs only while a recorded position exists and clears it when done.
 */
package com.mibedex.pento.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.mibedex.pento.R;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.view.LoadingDialog;

import java.util.List;

public class BoardItemClickListener extends CustomOnItemClickListener {
	private Context mContext;
	private List<MixBaseModel> mBoards;
	private HomeActivity mHome;
	private LoadingDialog mDialog;
	/**
	 * -1 means no board screen was opened since the last completed changedItem; the position
	 * itself only serves as this flag.
	 */
	private int mClickPosition = -1;
	
	public BoardItemClickListener(Context context,
			List<MixBaseModel> boards, HomeActivity home, LoadingDialog dialog) {
		mContext = context;
		mBoards = boards;
		mHome = home;
		mDialog = dialog;
	}
	
	@Override
	public void customOnItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		if (mBoards != null && !mBoards.isEmpty() && (position >= 0 && position <= mBoards.size()-1) && 
				mBoards.get(position) != null && mBoards.get(position).model != null && 
						mBoards.get(position).mixModelType == MixBaseModel.MixModelType.BOARD) {
			BoardModel boardModel = (BoardModel) mBoards.get(position).model;
			if (boardModel != null) {
				if (boardModel.isDelete()) {//***判断是否被删除
					mDialog.showForAWhile(LoadingDialog.LoadingType.INFO, mContext.getResources().getString(R.string.alert_tip_board_detele));
					return;
				} else if (0 != boardModel.is_private) {//**判断是否是私有画板
					mDialog.showForAWhile(LoadingDialog.LoadingType.INFO, mContext.getResources().getString(R.string.alert_tip_board_private));
					return;
				}
				mClickPosition = position;
				mHome.getFragmentNavManager().toBoardDetailsFragment(boardModel);
			}
		}
	}
	
	public void changedItem(BoardModel changedBoard,BaseAdapter adapter){
		// An early return here leaves mClickPosition set, so a later call can still apply the
		// change.
		if(-1 == mClickPosition||null == changedBoard ||null == mBoards ||null == adapter){
			return ;
		}
		//遍历数据源mBoards，更改本地board的状态显示
		for (MixBaseModel item : mBoards) {
			if(null != item && null != item.model && item.mixModelType == MixBaseModel.MixModelType.BOARD){
				BoardModel boardModel = (BoardModel) item.model;
				// Every board entry with the same id is updated, not only the row that was
				// clicked.
				if(boardModel.id == changedBoard.id){
					if(boardModel.subscribed != changedBoard.subscribed){
						boardModel.subscribed = changedBoard.subscribed;
						if(boardModel.subscribed){//订阅
							// Example: subscribe_count 10 with subscribed going from false to true
							// becomes 11, and going from true to false gives 9; nothing changes
							// when the flags already match.
							boardModel.subscribe_count = boardModel.subscribe_count+1;
						}else{
							boardModel.subscribe_count = boardModel.subscribe_count-1;
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		mClickPosition = -1;
	}
	
}
