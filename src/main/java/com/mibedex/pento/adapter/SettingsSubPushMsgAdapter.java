/*
 * Lists push-message options, one name per row, and shows a check mark on each row whose number
 * equals the current PushConfig value. Rows are recycled through convertView, and a ViewHolder
 * stored in the view's tag avoids repeated view lookups.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedex.pento.R;
import com.mibedex.pento.model.MsgConfigItem;
import com.mibedex.pento.model.PushConfig;

import java.util.List;

public class SettingsSubPushMsgAdapter extends BaseAdapter {

	/**
	 * Holds only the holder of the most recent getView call; it is scratch space, not per-row
	 * state.
	 */
	private ViewHolder mHolder;
	private Context mContext;
	private List<MsgConfigItem> mMsgConfigs;
	private PushConfig mConfig;
	private LayoutInflater mInflater;
	
	public SettingsSubPushMsgAdapter(Context context, List<MsgConfigItem> msgConfigs, PushConfig config) {
		mContext = context;
		mMsgConfigs = msgConfigs;
		// Compared on every getView, so changing its value and then refreshing the list moves the
		// check mark.
		mConfig = config;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mMsgConfigs != null ? mMsgConfigs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMsgConfigs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse their holder; every widget is rebound below, so no stale name or
		// check survives recycling.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.settings_sub_push_msg_item_layout, null);
			TextView mTvName = (TextView) convertView.findViewById(R.id.tv_settings_sub_push_msg_item_name);
			ImageView mIvCheck = (ImageView) convertView.findViewById(R.id.iv_settings_sub_push_msg_item_check);
			mHolder = new ViewHolder(mTvName, mIvCheck);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		TextView mTvName = mHolder.mTvName;
		ImageView mIvCheck = mHolder.mIvCheck;
		MsgConfigItem item = mMsgConfigs.get(position);
		mTvName.setText(item.getName());
		// With values 3 and 5, only the row with number 3 shows the check when mConfig.value is 3.
		// INVISIBLE rather than GONE keeps the image's space, so the row layout does not shift.
		if (mConfig.value == item.getNumber()) {
			mIvCheck.setVisibility(ImageView.VISIBLE);
		} else {
			mIvCheck.setVisibility(ImageView.INVISIBLE);
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView mTvName;
		private ImageView mIvCheck;
		
		private ViewHolder(TextView nameText, ImageView checkImage) {
			mTvName = nameText;
			mIvCheck = checkImage;
		}
	}
}
