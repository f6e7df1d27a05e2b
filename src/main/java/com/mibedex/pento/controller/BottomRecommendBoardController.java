/*
 * Shows a list of recommended boards in a popup anchored to a given view. The constructor inflates
 * the layout, wires the down button to close the popup and binds the boards through a
 * RecommendBoardsAdapter. Tapping a row dismisses the popup and asks the HomeActivity's fragment
 * navigation manager to open that board's detail screen.
 */
package com.mibedex.pento.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.mibedex.pento.R;
import com.mibedex.pento.adapter.RecommendBoardsAdapter;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.view.CustomPopupWindow;

import java.util.List;

public class BottomRecommendBoardController {
	List<BoardModel> boards;
	View mParentView;
	HomeActivity home;
	CustomPopupWindow mPopupWindow;
	View root;
	ListView mListView;
	RecommendBoardsAdapter mAdapter;

	public BottomRecommendBoardController(HomeActivity context, View parentView, List<BoardModel> __boards) {
		this.home = context;
		mParentView = parentView;
		boards = __boards;
		root = LayoutInflater.from(context).inflate(R.layout.bottom_recommend_board_layout, null);
		mPopupWindow = new CustomPopupWindow(root, parentView);
		Button downBtn = (Button) root.findViewById(R.id.down_btn);
		downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismissWithAnimation();
			}
		});
		mListView = (ListView) root.findViewById(R.id.board_list);
		mAdapter = new RecommendBoardsAdapter(home);
		mAdapter.setBoards(boards);
		mAdapter.setOnClickListener(new RecommendBoardsAdapter.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter puts the row position in each clicked view's tag. That position
				// indexes the boards field, so the field and the adapter's list must stay the same
				// list.
				Integer position = (Integer) v.getTag();
				BoardModel board = boards.get(position);
				mPopupWindow.dismissWithAnimation();
				home.getFragmentNavManager().toBoardDetailsFragment(board);
			}
		});
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Replaces both the field and the adapter's list, so the positions read in the click handler
	 * keep matching the rows on screen.
	 */
	public void setBoards(List<BoardModel> boards) {
		this.boards = boards;
		mAdapter.setBoards(this.boards);
		mAdapter.notifyDataSetChanged();
	}

	public void show() {
		mPopupWindow.showWithAnimation();
	}
}
