/*
 * Shows at most three BoardModel entries as rows with a cover image, a title, an arrow and a
 * divider, and hides the divider under the last row shown. Each getView inflates a new row and
 * tags it with its position as an Integer. It swaps the arrow drawable while the row is pressed
 * and forwards clicks to the adapter's own OnClickListener, which can read the position back from
 * the clicked view's tag.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mibedex.pento.R;
import com.mibedex.pento.model.BoardModel;

import java.util.List;

public class RecommendBoardsAdapter extends BaseAdapter {

	List<BoardModel> boards;
	OnClickListener onClickListener;
	Context context;
	public RecommendBoardsAdapter(Context context) {
		this(context, null);
	}

	public RecommendBoardsAdapter(Context context, List<BoardModel> boards) {
		this.boards = boards;
		this.context = context;
	}

	public void setBoards(List<BoardModel> boards) {
		this.boards = boards;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		// Caps the row count at three: a list of 5 boards gives 3, a list of 2 gives 2, and null
		// gives 0.
		return boards == null ? 0 : (boards.size() <= 3 ? boards.size() : 3);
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
		// A new holder and view are made on every call and convertView is ignored. The holder is
		// captured by the touch listener instead of being stored as the tag.
		final RecommendBoardViewHolder viewHolder = new RecommendBoardViewHolder();

		View view = LayoutInflater.from(context).inflate(R.layout.board_recommend_item_layout, null);

		viewHolder.cover = (SimpleDraweeView) view.findViewById(R.id.board_cover);
		viewHolder.name = (TextView) view.findViewById(R.id.recommend_board_title);
		viewHolder.arrow = (ImageView) view.findViewById(R.id.arrow);
		viewHolder.line = view.findViewById(R.id.board_recommend_item_line);

		// The click listener receives this view, so v.getTag() yields the row position as an
		// Integer.
		view.setTag(position);

		// Compares against the capped count, so with 5 boards the divider is hidden on position 2,
		// the third and last row shown.
		if (position == getCount() - 1) {
			viewHolder.line.setVisibility(View.GONE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}

		BoardModel board = boards.get(position);
		viewHolder.name.setText(board.name);
		viewHolder.cover.setImageURI(UriUtil.parseUriOrNull(board.getCDNBoardCover()));

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						viewHolder.arrow.setImageResource(R.drawable.pin_detail_arrow34_btns);
						break;
					case MotionEvent.ACTION_UP:
						viewHolder.arrow.setImageResource(R.drawable.pin_detail_arrow34_btn);
						break;
					case MotionEvent.ACTION_CANCEL:
						viewHolder.arrow.setImageResource(R.drawable.pin_detail_arrow34_btn);
						break;
					default:
						break;
				}
				// false keeps the event unconsumed, so the click listener set below still fires.
				return false;
			}
		});

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
		return view;
	}

	public static class RecommendBoardViewHolder {
		public SimpleDraweeView cover;
		public TextView name;
		public ImageView arrow;
		public View line;
	}

	public interface OnClickListener {
		public void onClick(View view);
	}
}
