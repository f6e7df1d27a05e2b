/*
 * Renders a list of boards, each row showing cover, name, author, intro, subscriber and pin
 * counts, and a subscribe/unsubscribe toggle. A tap on the toggle goes through
 * SubscibeSwitchClickListener. Deleted and private boards get an info message in the
 * LoadingDialog. Other boards trigger a subscription or unsubscription request through
 * CommonApiController. On status 0 the board model's flag and count are changed in place and
 * notifyDataSetChanged redraws the rows from them.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mibedex.pento.R;
import com.mibedex.pento.controller.CommonApiController;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.LoadingDialog;

import java.util.List;

/**
 * 画册列表Adapter
 * 
 */
public class BoardListV2Adapter extends MixBaseAdapter {

	private static final String TAG = BoardListV2Adapter.class.getSimpleName();

	/** 加载Hover的Dialog */
	private LoadingDialog mDialog;

	/**
	 * Built from the same LoadingDialog that the constructor receives.
	 */
	private CommonApiController mApiController;

	/**
	 * Holds only the holder of the row bound last. getView reassigns it before each use, so it
	 * carries nothing between calls.
	 */
	private ViewHolder mHolder;

	public BoardListV2Adapter(Context ctx, List<MixBaseModel> list,
                              LoadingDialog dialog) {
		super(ctx, list);
		mDialog = dialog;
		mApiController = new CommonApiController(mContext, dialog);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return this.mixModels != null ? this.mixModels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list. Otherwise an out-of-range position throws, as List.get
		// does.
		return mixModels != null ? mixModels.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.board_list_v2_item_layout, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		MixBaseModel mixBaseModel = mixModels.get(position);
		// Empty entries and non-board entries return the row unbound, so a recycled row keeps
		// whatever board was drawn into it before.
		if(mixBaseModel == null || mixBaseModel.model == null
				|| (mixBaseModel.mixModelType != MixBaseModel.MixModelType.BOARD)) {
			return convertView;
		}
		BoardModel boardModel = (BoardModel) mixBaseModel.model;

		mHolder.mRivCover.setImageURI(UriUtil.parseUriOrNull(boardModel
				.getCDNBoardCover()));
		mHolder.mTvName.setText(boardModel.name);
		mHolder.mTvAuthor.setText(getUserName(boardModel.user));
		mHolder.mTvIntro.setText(boardModel.intro);
		mHolder.mTvReader.setText(PentoUtils.getTenThousandCount(mContext,
				boardModel.subscribe_count));
		mHolder.mTvCount.setText(PentoUtils.getTenThousandCount(mContext,
				boardModel.pin_count));

		// The logged-in user's own boards get no toggle. For other boards, the background and
		// label show the action a tap will take, so a subscribed board shows unsubscribe.
		if (PentoUtils.isLoginUser(mContext, boardModel.user)) {
			mHolder.mLlSwitch.setVisibility(View.GONE);
		} else {
			mHolder.mLlSwitch.setVisibility(View.VISIBLE);
			if (boardModel.subscribed) {//已订阅画册
				mHolder.mLlSwitch.setBackgroundResource(R.drawable.unsubscribe_button);
				mHolder.mTvSwitchInfo.setText(mContext.getString(R.string.bottom_menu_unsubscribe));
			} else {
				mHolder.mLlSwitch.setBackgroundResource(R.drawable.subscibe_button);
				mHolder.mTvSwitchInfo.setText(mContext.getString(R.string.bottom_menu_subscribe));
			}
			// A new listener is created on each bind and captures this row's BoardModel, so a
			// recycled row acts on the board it shows now.
			mHolder.mLlSwitch.setOnClickListener(new SubscibeSwitchClickListener(boardModel));
		}

		// Only the last row hides its divider. With 3 items, positions 0 and 1 show it and
		// position 2 does not.
		if (position != mixModels.size() - 1) {
			mHolder.mVInterval.setVisibility(View.VISIBLE);
		} else {
			mHolder.mVInterval.setVisibility(View.GONE);
		}

		return convertView;
	}

	private String getUserName(UserModel user){
		// A board without a user shows an empty author.
		return user == null ? "" : user.nick;
	}

	/**
	 * Checks run in this order: deleted, then private (is_private nonzero), then the subscribed
	 * flag. The flag picks unsubscription or subscription, and both report an int status to
	 * changedItem.
	 */
	private final class SubscibeSwitchClickListener implements View.OnClickListener {

		private BoardModel mModel;

		public SubscibeSwitchClickListener(BoardModel model) {
			mModel = model;
		}
		
		@Override
		public void onClick(View v) {
			if(mModel != null) {
				if (mModel.isDelete()) {
					mDialog.showForAWhile(LoadingDialog.LoadingType.INFO, mContext.getResources().getString(R.string.alert_tip_board_detele));
				} else if (mModel.is_private != 0) {
					mDialog.showForAWhile(LoadingDialog.LoadingType.INFO, mContext.getResources().getString(R.string.alert_tip_board_private));
				} else {
					if (mModel.subscribed) {
						// The board id is sent as its decimal string.
						mApiController.unsubscription(
								String.valueOf(mModel.id),
								new CommonApiController.IApiCallback() {

									@Override
									public void onResult(int status) {
										changedItem(status, false);
									}
								});
					} else {
						mApiController.subscription(
								String.valueOf(mModel.id),
								new CommonApiController.IApiCallback() {

									@Override
									public void onResult(int status) {
										changedItem(status, true);
									}
								});
					}
				}
			}
		}

		/**
		 * Only status 0 changes anything. For example, subscribe_count 41 becomes 42 after a
		 * successful subscribe and 40 after a successful unsubscribe. The redraw then picks up the
		 * new button state and reader count, and any other status leaves the row as it was.
		 */
		private void changedItem(int status, boolean subscibe) {
			if (status == 0) {
				mModel.subscribed = subscibe;
				mModel.subscribe_count = subscibe ? (mModel.subscribe_count + 1)
						: (mModel.subscribe_count - 1);
				notifyDataSetChanged();
			}
		}
	}

	private final class ViewHolder {

		private LinearLayout mLlRoot;

		private SimpleDraweeView mRivCover;

		private TextView mTvName;

		private TextView mTvAuthor;

		private TextView mTvIntro;

		private TextView mTvReader;

		private TextView mTvCount;

		private LinearLayout mLlSwitch;

		private TextView mTvSwitchInfo;

		private View mVInterval;

		/**
		 * Each child is found once in board_list_v2_item_layout. An id missing from that layout
		 * leaves its field null.
		 */
		private ViewHolder(View convertView) {
			mLlRoot = (LinearLayout) convertView
					.findViewById(R.id.ll_common_board_list_item_info_root);
			mRivCover = (SimpleDraweeView) convertView
					.findViewById(R.id.riv_common_board_list_item_cover);
			mTvName = (TextView) convertView
					.findViewById(R.id.tv_common_board_list_item_name);
			mTvAuthor = (TextView) convertView
					.findViewById(R.id.tv_common_board_list_item_author);
			mTvIntro = (TextView) convertView
					.findViewById(R.id.tv_common_board_list_item_intro);
			mTvReader = (TextView) convertView
					.findViewById(R.id.tv_common_board_list_item_reader);
			mTvCount = (TextView) convertView
					.findViewById(R.id.tv_common_board_list_item_count);
			mLlSwitch = (LinearLayout) convertView
					.findViewById(R.id.ll_common_board_list_item_switch);
			mTvSwitchInfo = (TextView) convertView
					.findViewById(R.id.tv_common_board_list_item_switch_info);
			mVInterval = convertView
					.findViewById(R.id.v_common_board_list_item_divider);
		}
	}
}
