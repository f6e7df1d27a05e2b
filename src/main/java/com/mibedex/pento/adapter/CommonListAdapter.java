/*
 * Turns a list of mixed models into two kinds of list rows: pin rows, and board rows that show the
 * board's cover and up to two of its cover pins. The type of each model's inner object decides the
 * row type. getView either inflates a row of that type or reuses a recycled one, keeping the row's
 * child views in a holder stored in the view's tag. It then fills the row from the model and, when
 * a listener is set, attaches click and long-click handlers that report the row position and a
 * sub-position. Each bind also starts an AsyncTask whose post-execute step shows or hides a pin
 * row's short content based on how many lines its title takes.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.OnClickListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.utils.PentoUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonListAdapter extends MixBaseAdapter {
	private static final String TAG = "CommonListAdapter";
	/**
	 * Must equal the number of distinct values getItemViewType returns (0 and 1). ListView keeps
	 * one recycle pool per type and expects types from 0 to this count minus one.
	 */
	private static final int VIEW_TYPE_COUNT = 2;
	private static final int PIN_ITEM_VIEW_TYPE = 0;
	private static final int BOARD_ITEM_VIEW_TYPE = 1;
	/**
	 * Checked once per bind; while it is null, rows are bound without any click handlers.
	 */
	CommonListListener mCommonListListener;
	private Handler mHandler = new Handler();
	Context context;

	/**
	 * The context is kept so that pin rows can read their read and unread colors from resources
	 * while binding.
	 */
	public CommonListAdapter(Context context, List<? extends MixBaseModel> mixBaseModels) {
		
		super(context, mixBaseModels);
		this.context = context;
	}

	/**
	 * Only rows bound after this call get handlers, because handlers are attached inside getView.
	 */
	public void setListClickListener(CommonListListener listClickListener) {
		mCommonListListener = listClickListener;
	}

	/**
	 * Any inner model that is not a PinModel counts as a board row, and getView later casts it to
	 * BoardModel.
	 */
	@Override
	public int getItemViewType(int position) {
		MixBaseModel model = mixModels.get(position);
		if (model.model instanceof PinModel) {
			return PIN_ITEM_VIEW_TYPE;
		} else {
			return BOARD_ITEM_VIEW_TYPE;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MixBaseModel model = mixModels.get(position);
		int type = getItemViewType(position);
		// Only the holder for this row's type gets assigned; the other stays null and is never
		// used for this row.
		PinViewHolder pinViewHolder = null;
		BoardViewHolder boardViewHolder = null;
		// A new row inflates the layout for its type and stores its child views in a holder set as
		// the view's tag, so later binds skip findViewById.
		if (convertView == null) {
			switch (type) {
			case PIN_ITEM_VIEW_TYPE:
				pinViewHolder = new PinViewHolder();
				convertView = mInflater.inflate(R.layout.subscription_pin_list_item_view, null);
				pinViewHolder.clickableView = convertView.findViewById(R.id.pin_clickable_view);
				pinViewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
				pinViewHolder.text = (TextView) convertView.findViewById(R.id.right_text);
				pinViewHolder.shortContent = (TextView) convertView.findViewById(R.id.short_content);
				pinViewHolder.time = (TextView) convertView.findViewById(R.id.pin_time);
				pinViewHolder.recommendTag = (ImageView) convertView.findViewById(R.id.pin_recommend_tag);
				convertView.setTag(pinViewHolder);
				break;
			case BOARD_ITEM_VIEW_TYPE:
				convertView = mInflater.inflate(R.layout.subscription_board_item_layout, null);
				// 添加holder
				SimpleDraweeView mIvCover = (SimpleDraweeView) convertView.findViewById(R.id.board_cover);
				TextView mTvIntro = (TextView) convertView.findViewById(R.id.board_title);
				ImageView mIvLocker = (ImageView) convertView.findViewById(R.id.private_tag);
				// 整个board_item的遮罩（触发点击事件）
				Button mBtnClick = (Button) convertView.findViewById(R.id.board_click);
				// 第一个板块
				RelativeLayout mRlFirstRoot = (RelativeLayout) convertView.findViewById(R.id.rl_subscription_board_item_first_root);
				SimpleDraweeView mIvFirstCover = (SimpleDraweeView) convertView.findViewById(R.id.iv_subscription_board_item_first_cover);
				TextView mTvFirstTitle = (TextView) convertView.findViewById(R.id.tv_subscription_board_item_first_title);
				TextView mTvFirstTime = (TextView) convertView.findViewById(R.id.tv_subscription_board_item_first_time);
				// 第二个板块
				RelativeLayout mRlTwoRoot = (RelativeLayout) convertView.findViewById(R.id.rl_subscription_board_item_two_root);
				SimpleDraweeView mIvTwoCover = (SimpleDraweeView) convertView.findViewById(R.id.iv_subscription_board_item_two_cover);
				TextView mTvTwoTitle = (TextView) convertView.findViewById(R.id.tv_subscription_board_item_two_title);
				TextView mTvTwoTime = (TextView) convertView.findViewById(R.id.tv_subscription_board_item_two_time);

				boardViewHolder = new BoardViewHolder(mIvCover, mTvIntro, mIvLocker, mBtnClick, mRlFirstRoot, mIvFirstCover, mTvFirstTitle, mTvFirstTime,
						mRlTwoRoot, mIvTwoCover, mTvTwoTitle, mTvTwoTime);
				convertView.setTag(boardViewHolder);
				break;
			}
		} else {
			// With two view types reported, ListView hands back a recycled view from the same
			// type's pool, so the tag holds the holder class for this type.
			switch (type) {
			case PIN_ITEM_VIEW_TYPE:
				pinViewHolder = (PinViewHolder) convertView.getTag();
				break;
			case BOARD_ITEM_VIEW_TYPE:
				boardViewHolder = (BoardViewHolder) convertView.getTag();
				break;
			}
		}
		// A pin row adds its title and short content at the same index of these lists. A board row
		// adds nothing, so the line task has no work for it.
		List<TextView> textViewList = new ArrayList<TextView>();
		List<TextView> shortContentList = new ArrayList<TextView>();
		switch (type) {
		case PIN_ITEM_VIEW_TYPE:
			PinModel pin = (PinModel) model.model;
			PinModel subPin = null;
			// When one pin wraps another, the text, short content and image come from the inner
			// pin, while the time, recommend tag and read state come from the outer one.
			if (pin.pin != null) {
				subPin = pin.pin;
			} else {
				subPin = pin;
			}
			pinViewHolder.text.setText(subPin.text);
			pinViewHolder.shortContent.setText(subPin.short_content);
			String timeString = "";
			// The time falls back in order from recommend_date to updated_at to created_at. For
			// example, an empty recommend_date with a non-empty updated_at shows updated_at even
			// when created_at is set.
			if (!TextUtils.isEmpty(pin.recommend_date)) {
				timeString = pin.recommend_date;
			} else if (!TextUtils.isEmpty(pin.updated_at)) {
				timeString = pin.updated_at;
			} else {
				timeString = pin.created_at;
			}
			pinViewHolder.time.setText(PentoUtils.pinTimeFormat(timeString));

			textViewList.add(pinViewHolder.text);
			shortContentList.add(pinViewHolder.shortContent);

			setRecommendTagVisible(pin.recommend_date, pinViewHolder.recommendTag);
			setImageViewVisible(subPin.getCDNImageUrl(), pinViewHolder.image);
			Resources res = context.getResources();
			// Colors are set in both branches because a recycled row may still have the colors of
			// the other read state.
			if (pin.is_read) {
				pinViewHolder.text.setTextColor(res.getColor(R.color.common_list_text_read_color));
				pinViewHolder.shortContent.setTextColor(res.getColor(R.color.common_list_short_content_read_color));
			} else {
				pinViewHolder.text.setTextColor(res.getColor(R.color.common_list_text_color));
				pinViewHolder.shortContent.setTextColor(context.getResources().getColor(R.color.common_list_short_content_color));
			}
			break;
		case BOARD_ITEM_VIEW_TYPE:
			BoardModel board = (BoardModel) model.model;
			// 判定是否需要显示锁头
			if (board.is_private == 1) {
				boardViewHolder.mIvLocker.setVisibility(View.VISIBLE);
			} else {
				boardViewHolder.mIvLocker.setVisibility(View.GONE);
			}
			boardViewHolder.mIvCover.setImageURI(UriUtil.parseUriOrNull(board.cover_url));
			boardViewHolder.mTvIntro.setText(board.name);
			// 设置两个显示的pin
			if (board.cover_pins != null && board.cover_pins.size() != 0) {
				boardViewHolder.mRlFirstRoot.setVisibility(View.VISIBLE);
				PinModel firstPinModel = board.cover_pins.get(0);
				String firstCDNImageUrl = "";
				// The same unwrapping as pin rows applies: the inner pin's image is used when
				// there is one. An empty URL shows the default card picture rather than hiding the
				// image.
				if (firstPinModel.pin == null) {
					firstCDNImageUrl = firstPinModel.getCDNImageUrl();
				} else {
					firstCDNImageUrl = firstPinModel.pin.getCDNImageUrl();
				}
				if (!TextUtils.isEmpty(firstCDNImageUrl)) {
					setImageViewVisible(firstCDNImageUrl, boardViewHolder.mIvFirstCover);
				} else {
					boardViewHolder.mIvFirstCover.setImageResource(R.drawable.card_default_pic);
				}

				boardViewHolder.mTvFirstTitle.setText(firstPinModel.pin == null ? firstPinModel.text : firstPinModel.pin.text);
				String timestamp = "0000";
				// The first cover pin uses the same date fallback as pin rows.
				if (!TextUtils.isEmpty(firstPinModel.recommend_date)) {
					timestamp = firstPinModel.recommend_date;
				} else if (!TextUtils.isEmpty(firstPinModel.updated_at)) {
					timestamp = firstPinModel.updated_at;
				} else {
					timestamp = firstPinModel.created_at;
				}
				boardViewHolder.mTvFirstTime.setText(PentoUtils.pinTimeFormat(timestamp));

				// The second cover pin is shown only when the board has at least two cover pins.
				if (board.cover_pins.size() > 1) {
					boardViewHolder.mRlTwoRoot.setVisibility(View.VISIBLE);
					PinModel secondPinModel = board.cover_pins.get(1);
					String secondCDNImageUrl = "";
					if (secondPinModel.pin == null) {
						secondCDNImageUrl = secondPinModel.getCDNImageUrl();
					} else {
						secondCDNImageUrl = secondPinModel.pin.getCDNImageUrl();
					}
					if (!TextUtils.isEmpty(secondCDNImageUrl)) {
						setImageViewVisible(secondCDNImageUrl, boardViewHolder.mIvTwoCover);
					} else {
						boardViewHolder.mIvTwoCover.setImageResource(R.drawable.card_default_pic);
					}
					boardViewHolder.mTvTwoTitle.setText(secondPinModel.pin == null ? secondPinModel.text : secondPinModel.pin.text);
					if (!TextUtils.isEmpty(secondPinModel.recommend_date)) {
						timestamp = secondPinModel.recommend_date;
					} else if (!TextUtils.isEmpty(secondPinModel.updated_at)) {
						timestamp = secondPinModel.updated_at;
					} else {
						timestamp = secondPinModel.created_at;
					}
					boardViewHolder.mTvTwoTime.setText(PentoUtils.pinTimeFormat(timestamp));
				} else {
					// INVISIBLE, unlike GONE, keeps the second slot's space in the layout when a
					// board has exactly one cover pin.
					boardViewHolder.mRlTwoRoot.setVisibility(View.INVISIBLE);
				}
			} else {
				boardViewHolder.mRlFirstRoot.setVisibility(View.INVISIBLE);
				boardViewHolder.mRlTwoRoot.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// Handlers are replaced on every bind, so the position they capture matches the row's
		// current data, not the data a recycled view was first bound with.
		if (mCommonListListener != null) {
			switch (type) {
			case PIN_ITEM_VIEW_TYPE:

				// Sub-position -1 stands for the whole pin row. A click is forwarded only when
				// checkClick() returns true.
				pinViewHolder.clickableView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						super.onClick(view);
						if (checkClick()) {
							mCommonListListener.onItemClick(CommonListAdapter.this, view, position, -1);
						}
					}
				});
				// Long clicks skip checkClick(). Returning true consumes the long press, so
				// Android does not also deliver a plain click.
				pinViewHolder.clickableView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (mCommonListListener == null) {
							return false;
						} else {
							mCommonListListener.onItemLongClick(CommonListAdapter.this, v, position, -1);

							return true;
						}

					}
				});

				break;
			case BOARD_ITEM_VIEW_TYPE:

				// Board sub-positions are -1 for the overlay button covering the whole item, and 0
				// or 1 for the first or second cover-pin slot, matching the index into cover_pins.
				boardViewHolder.mBtnClick.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						mCommonListListener.onItemLongClick(CommonListAdapter.this, arg0, position, -1);
						return true;

					}
				});
				boardViewHolder.mBtnClick.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (checkClick()) {
							mCommonListListener.onItemClick(CommonListAdapter.this, arg0, position, -1);
						}
					}
				});

				// The listener is checked again when the long press happens. If it has been
				// cleared by then, returning false leaves the long press unconsumed.
				boardViewHolder.mRlFirstRoot.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						if (mCommonListListener != null) {
							mCommonListListener.onItemLongClick(CommonListAdapter.this, arg0, position, 0);
							return true;
						}
						return false;
					}
				});

				boardViewHolder.mRlFirstRoot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (checkClick()) {
							mCommonListListener.onItemClick(CommonListAdapter.this, arg0, position, 0);
						}
					}
				});

				boardViewHolder.mRlTwoRoot.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						if (mCommonListListener != null) {
							mCommonListListener.onItemLongClick(CommonListAdapter.this, arg0, position, 1);
							return true;
						}
						return false;
					}
				});

				boardViewHolder.mRlTwoRoot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (checkClick()) {
							mCommonListListener.onItemClick(CommonListAdapter.this, arg0, position, 1);
						}
					}
				});
				break;
			}
		}
		// Each bound row starts its own task. Its onPostExecute runs on a later turn of the main
		// thread, after the text set above has been applied.
		new ComputeTextViewLineTask(textViewList, shortContentList).execute();

		return convertView;
	}

	/**
	 * GONE rather than INVISIBLE, so a row with no recommend date gives up the tag's space.
	 */
	private void setRecommendTagVisible(String recommendDate, ImageView recommendTag) {
		if (!TextUtils.isEmpty(recommendDate)) {
			recommendTag.setVisibility(View.VISIBLE);
		} else {
			recommendTag.setVisibility(View.GONE);
		}
	}

	/**
	 * A recycled view may have been hidden earlier, so a non-empty URL makes the image visible
	 * again. A null or empty URL hides it with GONE.
	 */
	private void setImageViewVisible(String url, SimpleDraweeView imageView) {
		if (!TextUtils.isEmpty(url)) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageURI(UriUtil.parseUriOrNull(url));
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * For sub_position, -1 means the whole row, and 0 or 1 means a board's first or second cover
	 * pin.
	 */
	public interface CommonListListener {
		void onItemClick(BaseAdapter adapter, View view, int position, int sub_position);

		void onItemLongClick(BaseAdapter adapter, View view, int position, int sub_position);
	}

	/**
	 * Holds a pin row's child views, looked up once at inflation and reused every time the row is
	 * recycled.
	 */
	static class PinViewHolder {
		View clickableView;
		SimpleDraweeView image;
		TextView text;
		TextView shortContent;
		ImageView recommendTag;
		TextView time;
	}

	/**
	 * Holds a board row's cover, name and lock, the overlay that covers the whole item, and two
	 * cover-pin slots, each with a root, image, title and time.
	 */
	static class BoardViewHolder {
		private SimpleDraweeView mIvCover;
		private TextView mTvIntro;
		private ImageView mIvLocker;
		// 整个board_item的遮罩（触发点击事件）
		private Button mBtnClick;
		// 第一个板块
		private RelativeLayout mRlFirstRoot;
		private SimpleDraweeView mIvFirstCover;
		private TextView mTvFirstTitle;
		private TextView mTvFirstTime;
		// 第二个板块
		private RelativeLayout mRlTwoRoot;
		private SimpleDraweeView mIvTwoCover;
		private TextView mTvTwoTitle;
		private TextView mTvTwoTime;

		BoardViewHolder(SimpleDraweeView mIvCover, TextView mTvIntro, ImageView mIvLocker, Button mBtnClick, RelativeLayout mRlFirstRoot,
				SimpleDraweeView mIvFirstCover, TextView mTvFirstTitle, TextView mTvFirstTime, RelativeLayout mRlTwoRoot, SimpleDraweeView mIvTwoCover,
				TextView mTvTwoTitle, TextView mTvTwoTime) {
			this.mIvCover = mIvCover;
			this.mTvIntro = mTvIntro;
			this.mIvLocker = mIvLocker;
			this.mBtnClick = mBtnClick;
			this.mRlFirstRoot = mRlFirstRoot;
			this.mIvFirstCover = mIvFirstCover;
			this.mTvFirstTitle = mTvFirstTitle;
			this.mTvFirstTime = mTvFirstTime;
			this.mRlTwoRoot = mRlTwoRoot;
			this.mIvTwoCover = mIvTwoCover;
			this.mTvTwoTitle = mTvTwoTitle;
			this.mTvTwoTime = mTvTwoTime;
		}
	}

	// Shows the short content only when the title fits on a single line, once layout has run.
	class ComputeTextViewLineTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Parallel lists: entry i of mShortContentList belongs to the title at entry i, so the two
		 * lists must be the same size.
		 */
		List<TextView> mTitleList;
		List<TextView> mShortContentList;

		public ComputeTextViewLineTask(List<TextView> titleList, List<TextView> shortContentList) {
			mTitleList = titleList;
			mShortContentList = shortContentList;
		}

		/**
		 * No work is done here; this step only defers onPostExecute to a later run on the main
		 * thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// A title on exactly one line makes its short content VISIBLE. Two or more lines hide
			// it. A title not yet laid out reports 0 lines, so it also hides the short content.
			for (int i = 0; i < mTitleList.size(); i++) {
				TextView title = mTitleList.get(i);
				TextView shortContent = mShortContentList.get(i);
				if (title.getLineCount() == 1) {
					shortContent.setVisibility(View.VISIBLE);
				} else {
					shortContent.setVisibility(View.GONE);
				}
			}

		}
	}
}
