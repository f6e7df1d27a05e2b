/*
 * Lists the boards a pin can be saved to, with a single selection marker, below a leading row that
 * carries the add-board button. Index 0 of boards is a null placeholder for that row, inserted by
 * both the constructor and setBoards. selectFlags holds one Boolean per entry of boards, so the
 * two lists are rebuilt together whenever boards changes. getSelectBoard reads the flags to return
 * the chosen board, and clicks on the add button are forwarded to RepinBoardAdapterListener.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mibedex.pento.R;
import com.mibedex.pento.model.BoardModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴到画板的适配器
 */
public class RepinBoardAdapter extends BaseAdapter implements View.OnClickListener{
	Context context;
	List<BoardModel> boards;
	/**
	 * Parallel to boards: entry i is true when boards.get(i) is the selected row. getView indexes
	 * it by position, so its size has to match boards.
	 */
	List<Boolean> selectFlags;
	RepinBoardAdapterListener listener;
	public RepinBoardAdapter(Context context) {
		this(context, null);
	}

	public RepinBoardAdapter(Context mContext, List<BoardModel> boards) {
		this.context = mContext;
		if (boards == null) {
			this.boards = new ArrayList<BoardModel>();
		} else {
			this.boards = boards;
		}
		
		// When a list is passed, the null placeholder is inserted into the caller's own list,
		// which shifts the real boards to start at index 1.
		this.boards.add(0, null);
		buildSelectFlags();
		
		
		//默认选中第一个
		if(this.boards.size() > 1){
			// buildSelectFlags has already flagged index 1; this call sets the same flag again and
			// also notifies the list.
			setSelectPosition(1);
		}
	}

	private void buildSelectFlags(){
		if (selectFlags == null) {
			selectFlags = new ArrayList<Boolean>();
		}
		selectFlags.clear();
		for (int i = 0; i < boards.size(); i++) {
			// Index 1 is the first real board, so every rebuild selects it. With only the
			// placeholder present, the flags are just [false].
			if( i == 1){
				selectFlags.add(true);
			}else{
				selectFlags.add(false);
			}
		}
	}
	public void setRepinBoardAdapterListener(RepinBoardAdapterListener listener){
		this.listener = listener;
	}
	public void addBoard(BoardModel board){
		if (boards != null) {
			// The new board goes right after the placeholder, and the rebuild moves the selection
			// to it because index 1 is flagged.
			boards.add(1, board);
			buildSelectFlags();
		}
		notifyDataSetChanged();
	}
	
	public void setBoards(List<BoardModel> boards){
		// The passed list must not be null. As in the constructor, the placeholder is inserted
		// into it, and the selection resets to index 1.
		this.boards = boards;
		this.boards.add(0, null);
		buildSelectFlags();
		
		notifyDataSetChanged();
	}
	
	public void setSelectPosition(int position){
		for (int i = 0; i < selectFlags.size(); i++) {
			if(i == position){
				selectFlags.set(i, true);
			}else{
				selectFlags.set(i, false);
			}
		}
		
		notifyDataSetChanged();
	}
	
	public BoardModel getSelectBoard(){
		// Falls back to index 1 when no flag is set. Example: boards [null, A, B] with flags
		// [false, false, true] returns B; boards [null] returns null because size 1 is not greater
		// than 1.
		int position = 1;
		for (int i = 0; i < selectFlags.size(); i++) {
			if(selectFlags.get(i)){
				position = i;
				break;
			}
		}
		return boards.size() > position ? boards.get(position) : null;
	}

	@Override
	public int getCount() {
		return boards != null ? boards.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		RepinBoardViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new RepinBoardViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.common_board_item_layout, null);
			viewHolder.boardCover = (SimpleDraweeView)convertView.findViewById(R.id.board_cover);
			viewHolder.boardName = (TextView)convertView.findViewById(R.id.board_title);
			viewHolder.selectTag = (ImageView)convertView.findViewById(R.id.board_selected);
			viewHolder.privateTag = (ImageView)convertView.findViewById(R.id.private_tag);
			viewHolder.recommendTag = (ImageView)convertView.findViewById(R.id.recommend_tag);
			viewHolder.boardClick = (Button)convertView.findViewById(R.id.board_click);
			viewHolder.addBtn = (Button)convertView.findViewById(R.id.add_board);
			viewHolder.addBtn.setTag(position);
			// The add button is wired once for each inflated row, and the adapter's onClick passes
			// this button view to the listener.
			viewHolder.addBtn.setOnClickListener(this);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (RepinBoardViewHolder) convertView.getTag();
		}
		viewHolder.boardClick.setVisibility(View.GONE);
		// Only the placeholder row at index 0 shows the add button.
		if(position == 0){
			viewHolder.addBtn.setVisibility(View.VISIBLE);
		}else{
			viewHolder.addBtn.setVisibility(View.GONE);
		}
		
		if(selectFlags.get(position)){
			viewHolder.selectTag.setVisibility(View.VISIBLE);
		}else{
			viewHolder.selectTag.setVisibility(View.GONE);
		}
		
		BoardModel board = boards.get(position);
		if(board != null){
			// Any non-zero is_private counts as private and shows the lock.
			if(board.is_private != 0){
				viewHolder.privateTag.setVisibility(View.VISIBLE);
			}else{
				viewHolder.privateTag.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(board.recommend_date)) {
				viewHolder.recommendTag.setVisibility(View.GONE);
			}else{
				viewHolder.recommendTag.setVisibility(View.VISIBLE);
			}
			
			viewHolder.boardName.setText(board.name);
			viewHolder.boardCover.setImageURI(UriUtil.parseUriOrNull(board.getCDNBoardCover()));
		}else{
			// The placeholder row clears every board field, so a reused row shows no leftover
			// name, cover or tags.
			viewHolder.recommendTag.setVisibility(View.GONE);
			viewHolder.privateTag.setVisibility(View.GONE);
			viewHolder.boardName.setText("");
			viewHolder.boardCover.setImageURI((Uri) null);
		}
		
		return convertView;
	}
	
	static class RepinBoardViewHolder {
		SimpleDraweeView boardCover;//画板图片
		TextView boardName;//画板名
		ImageView selectTag;//选中标签
		ImageView privateTag;//私密画板锁标签
		ImageView recommendTag;//推荐标签
		Button boardClick;//点击按钮
		Button addBtn;//添加画板按钮
	}
	
	public interface RepinBoardAdapterListener{
		public void onAddBoard(View view);
	}

	@Override
	public void onClick(View v) {
		if(listener != null){
			listener.onAddBoard(v);
		}
	}
}
