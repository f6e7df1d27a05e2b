/*
 * Shows a list of users as rows with a nickname and a round avatar, and passes a tapped row's user
 * to the registered UserCenterListener. Each item in mixModels is expected to carry a UserModel in
 * its model field. getView stores the row's position as the tag of the clickable layout, and
 * onClick reads that tag back to find the item, so both methods depend on that tag and on the same
 * list. The adapter itself is the one click listener shared by every row.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.UserCenterListener;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.view.CircleImageView;

import java.util.List;

public class UserCenterReaderAdapter extends MixBaseAdapter implements View.OnClickListener{
	/**
	 * Avatar options: the default avatar is shown while loading, for an empty URI and on failure,
	 * and images are cached in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.email_default_avatar)
			.showImageForEmptyUri(R.drawable.email_default_avatar)
			.showImageOnFail(R.drawable.email_default_avatar).cacheInMemory(true)
			.cacheOnDisk(true).build();
	/**
	 * Optional; while it is null, taps on rows are ignored.
	 */
	UserCenterListener userCenterListener;
	
	
	public void setUserCenterListener(UserCenterListener userCenterListener) {
		this.userCenterListener = userCenterListener;
	}


	public UserCenterReaderAdapter(Context context,List<? extends MixBaseModel> mixBaseModels) {
		super(context, mixBaseModels);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MixBaseModel mixModel = mixModels.get(position);
		// Every item's model must be a UserModel, or this cast throws ClassCastException.
		UserModel reader = (UserModel) mixModel.model;
		ReaderViewHolder readerViewHolder;
		// A new row is inflated and its child views are cached in a holder once; recycled rows
		// reuse that holder from the row's tag.
		if (convertView == null) {
			readerViewHolder = new ReaderViewHolder();
			convertView = mInflater.inflate(R.layout.user_center_reader_item_layout, null);
			readerViewHolder.clickLayout = convertView.findViewById(R.id.click_layout);
			readerViewHolder.clickLayout.setOnClickListener(this);
			readerViewHolder.readerAvatar = (CircleImageView) convertView.findViewById(R.id.reader_avatar);
			readerViewHolder.readerNick = (TextView) convertView.findViewById(R.id.reader_nick);
			readerViewHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
			convertView.setTag(readerViewHolder);
		}else{
			readerViewHolder = (ReaderViewHolder) convertView.getTag();
		}
		// Set on every bind, not only on inflation, because a recycled row can now stand for a
		// different position.
		readerViewHolder.clickLayout.setTag(Integer.valueOf(position));
		// Only the last row hides its divider (with 5 items, only position 4). VISIBLE is set
		// explicitly so a recycled former last row gets its divider back.
		if(position == mixModels.size()-1){
			readerViewHolder.bottomLine.setVisibility(View.GONE);
		}else{
			readerViewHolder.bottomLine.setVisibility(View.VISIBLE);
		}
		readerViewHolder.readerNick.setText(reader.nick);
		ImageLoader.getInstance().displayImage(reader.icon_url,readerViewHolder.readerAvatar, options);
		return convertView;
	}


	@Override
	public void onClick(View v) {
		if(userCenterListener != null){
			// The position that getView stored on the clicked layout.
			Integer position = (Integer) v.getTag();
			MixBaseModel mixModel = mixModels.get(position);
			if(mixModel != null){
				UserModel reader = (UserModel) mixModel.model;
				if(reader != null){
					userCenterListener.toUserCenter(reader);
				}
			}
		}
	}
	
	/**
	 * Holds the row's child views so that binding does not call findViewById again.
	 */
	static class ReaderViewHolder{
		CircleImageView readerAvatar;
		TextView readerNick;
		View bottomLine;
		View clickLayout;
	}

}
