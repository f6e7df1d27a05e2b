/*
 * Feeds the right-hand menu's board list through the swipe library's BaseSwipeAdapter.
 * generateView only inflates a row, and fillValues binds a BoardModel to it, along with the
 * highlight for selectItem and the swipe behaviour. rightMenuType chooses the action: a modify
 * action in COLLCETION mode, where row 0 cannot be swiped and shows an add icon, and an
 * unsubscribe action otherwise. Taps on a row's click layout go through MenuClickListener, which
 * closes the row's swipe and reports the position, board and SwipeLayout to
 * RightMenuAdapterListener.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.OnClickListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.RightMenuType;

import java.util.ArrayList;
import java.util.List;

public class RightMenuAdapter extends BaseSwipeAdapter {
	private static final String TAG = "RightMenuAdapter";
	private List<BoardModel> boardModelList = new ArrayList<BoardModel>();
	/**
	 * Compared with the bound position in fillValues. Since positions start at 0, -2 never matches
	 * a row, and clearSelected restores it.
	 */
	private int selectItem = -2;// -2 表示无选中项
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	RightMenuAdapterListener rightMenuAdapterListener;
	RightMenuType rightMenuType = RightMenuType.SUBSCRIBE;
	
	public RightMenuAdapter(Context context) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	public int getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public List<BoardModel> getBoardModelList() {
		return boardModelList;
	}

	public void setBoardModelList(List<BoardModel> boardModelList) {
		// Appends to the current list instead of replacing it, so call clear first to load a fresh
		// set. Neither this nor setSelectItem notifies the list.
		this.boardModelList.addAll(boardModelList);
	}
	
	public void setRightMenuAdapterListener(
			RightMenuAdapterListener rightMenuAdapterListener) {
		this.rightMenuAdapterListener = rightMenuAdapterListener;
	}
	
	public void setRightMenuType(RightMenuType type) {
		this.rightMenuType = type;
	}

	@Override
	public int getCount() {
		return boardModelList == null ? 0 : boardModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The swipe library finds the SwipeLayout inside each row by this id, and fillValues looks
		// it up by the same id.
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		// Only inflates the row; all binding is done in fillValues.
		View v = mLayoutInflater.inflate(R.layout.right_menu_list_item, null);
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		//view
		SimpleDraweeView boardCover = (SimpleDraweeView) convertView.findViewById(R.id.board_cover);
		TextView boardTitle = (TextView) convertView.findViewById(R.id.board_title);
		ImageView lockImageView = (ImageView) convertView.findViewById(R.id.private_tag);
        View root = convertView.findViewById(R.id.click_layout);
		final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
		TextView unsubscribeOrModify = (TextView) convertView.findViewById(R.id.unsubscribe_or_modify);
		ImageView addImage = (ImageView) convertView.findViewById(R.id.add_image);
		
		//set listener
		OnClickListener clickListener = new MenuClickListener(position, swipeLayout);
        // A new listener holding this position and SwipeLayout replaces the previous one on every
        // bind, so a reused row reports its current position.
        root.setOnClickListener(clickListener);
        
		//data
		if (selectItem == position) {
			convertView.setBackgroundResource(R.drawable.right_menu_cell_click);
		} else {
			convertView.setBackgroundResource(R.drawable.right_menu_bg);
		}
		final BoardModel board = boardModelList.get(position);
		boardTitle.setText(board.name);
		// Closes any swipe left open on a reused row before it shows the new data.
		swipeLayout.close();
		boardCover.setImageURI(UriUtil.parseUriOrNull(board.getCDNBoardCover()));
		//private lock
	    if(board.is_private == 0){
	    	lockImageView.setVisibility(View.GONE);
	    }else {
	    	lockImageView.setVisibility(View.VISIBLE);
	    }
	    //unsubscribe or add btn
	    if (rightMenuType == RightMenuType.COLLCETION) {
			unsubscribeOrModify.setText("修改");
			// In collection mode only row 0 cannot be swiped and shows addImage; every other row
			// swipes from the right edge.
			if (position == 0) {
				swipeLayout.setSwipeEnabled(false);
				addImage.setVisibility(View.VISIBLE);
			} else {
				swipeLayout.setSwipeEnabled(true);
				swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
				addImage.setVisibility(View.GONE);
			}
		} else {
			unsubscribeOrModify.setText("退订");
			swipeLayout.setSwipeEnabled(true);
			swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
			addImage.setVisibility(View.GONE);
		}
	}
	
	private final class MenuClickListener extends OnClickListener {

		private int position;
		private SwipeLayout swipeLayout;

		public MenuClickListener(int position, SwipeLayout swipeLayout) {
			this.position = position;
			this.swipeLayout = swipeLayout;
		}

		@Override
		public void onClick(View view) {
			// Does nothing unless checkClick() returns true.
			if (checkClick()) {
				//点项 or 点退订
				swipeLayout.close();
				// The swipe is closed before the listener runs, and the listener still gets the
				// SwipeLayout for its own use.
				if (rightMenuAdapterListener != null) {
					// Reads the board at click time, using the position captured at bind.
					BoardModel board = boardModelList.get(position);
					rightMenuAdapterListener.onBoardAction(position, board, swipeLayout);
				}
			}
			
		}
		
	}
	
	public interface RightMenuAdapterListener {
		public void onBoardAction(int position, BoardModel board, SwipeLayout swipeLayout);
	}
	
	/**
	 * Empties the list without notifying the adapter; a later setBoardModelList then loads a fresh
	 * set.
	 */
	public void clear() {
		if (null != boardModelList) {
			boardModelList.clear();
		}
	}

	public void clearSelected() {
		   selectItem = -2;
	}

}
