/*
 * Shows a user's boards as cells on top of MixBaseAdapter, which supplies mixModels and mInflater.
 * When isMine is true, position 0 is drawn as an "add board" cell and mixModels is not read for
 * it. Every other position shows the board's cover, title and its private and recommended markers.
 * One shared click listener and one shared long-click listener serve all cells. They find the
 * position through the tag on the boardClick button and forward to UserCenterListener.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.OnClickListener;
import com.mibedex.pento.listener.UserCenterListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;

import java.util.List;

public class UserCenterBoardAdapter extends MixBaseAdapter {
	
	private static final String TAG = "UserCenterBoardAdapter";
	/**
	 * Stays false when the two-argument constructor is used, so no add cell is shown.
	 */
	boolean isMine = false;
	UserCenterListener userCenterListener;
	/**
	 * Single instances shared by all cells; they tell cells apart by view id and by the position
	 * tag.
	 */
	private BoardClickListener mClick = new BoardClickListener();
	private BoardLongClickListener mLongClick = new BoardLongClickListener();

	/**
	 * The click handler calls this listener without a null check, so it must be set before any add
	 * or board tap.
	 */
	public void setUserCenterListener(UserCenterListener userCenterListener) {
		this.userCenterListener = userCenterListener;
	}

	public UserCenterBoardAdapter(Context context, List<? extends MixBaseModel> mixBaseModels, boolean isMine) {
		this(context, mixBaseModels);				
		this.isMine = isMine;
	}
	
	public UserCenterBoardAdapter(Context context, List<? extends MixBaseModel> mixBaseModels) {
		super(context, mixBaseModels);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoardViewHolder boardViewHolder = null;
		if (convertView == null) {
			boardViewHolder = new BoardViewHolder();
			convertView = mInflater.inflate(R.layout.common_board_item_layout, null);
			boardViewHolder.boardCover = (SimpleDraweeView) convertView.findViewById(R.id.board_cover);
			boardViewHolder.boardTitle = (TextView) convertView.findViewById(R.id.board_title);
			boardViewHolder.boardClick = (Button) convertView.findViewById(R.id.board_click);
			boardViewHolder.boardClick.setOnClickListener(mClick);
			boardViewHolder.boardClick.setOnLongClickListener(mLongClick);
			boardViewHolder.privateTag = (ImageView) convertView.findViewById(R.id.private_tag);
			boardViewHolder.recommendTag = (ImageView) convertView.findViewById(R.id.recommend_tag);
			boardViewHolder.addBoard = (Button) convertView.findViewById(R.id.add_board);
			boardViewHolder.addBoard.setOnClickListener(mClick);
			convertView.setTag(boardViewHolder);
		} else {
			boardViewHolder = (BoardViewHolder) convertView.getTag();
		}
		
		// Rewritten on every bind, including for recycled views, so clicks resolve the position
		// currently shown.
		boardViewHolder.boardClick.setTag(position);
		
		if (isMine && position == 0) {
			boardViewHolder.addBoard.setVisibility(View.VISIBLE);
		} else {
			boardViewHolder.addBoard.setVisibility(View.GONE);
			MixBaseModel model = mixModels.get(position); 
			// The wrapped model is cast to BoardModel, so any other type at this position throws
			// ClassCastException.
			BoardModel board = (BoardModel) model.model;
			// A null or empty recommend_date hides the marker; any other value shows it.
			if (TextUtils.isEmpty(board.recommend_date)) {
				boardViewHolder.recommendTag.setVisibility(View.GONE);
			} else {
				boardViewHolder.recommendTag.setVisibility(View.VISIBLE);
			}
			
			// Only 0 hides the private marker; any other value shows it.
			if (board.is_private == 0) {
				boardViewHolder.privateTag.setVisibility(View.GONE);
			} else {
				boardViewHolder.privateTag.setVisibility(View.VISIBLE);
			}
			
			boardViewHolder.boardTitle.setText(board.name);
			boardViewHolder.boardCover.setImageURI(UriUtil.parseUriOrNull(board.getCDNBoardCover()));
		}
		
		return convertView;
	}
	
	static class BoardViewHolder {
		SimpleDraweeView boardCover;
		TextView boardTitle;
		Button boardClick;
		Button addBoard;
		ImageView privateTag;
		ImageView recommendTag;
	}
	
	/**
	 * Acts only when the inherited checkClick returns true. Cells are routed by view id, and the
	 * board cell looks its model up by the tag position.
	 */
	private final class BoardClickListener extends OnClickListener {

		@Override
		public void onClick(View v) {
			if(checkClick()) {
				switch (v.getId()) {
				case R.id.add_board:
					userCenterListener.toCreateBoard();
					break;
					
				case R.id.board_click:
					Integer position = (Integer) v.getTag();
					MixBaseModel postModel = mixModels.get(position); 
					BoardModel board = (BoardModel) postModel.model;
					userCenterListener.toBoard(board);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Returning true in every case consumes the long press, so no click follows it, even when no
	 * listener is set.
	 */
	private final class BoardLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {
			if (userCenterListener != null) {
				Integer position = (Integer) view.getTag();
				MixBaseModel postModel = mixModels.get(position);
				userCenterListener.otherBoardLongClick(postModel);
			}
			return true;
		}
	}
}
