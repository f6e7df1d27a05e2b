/*
 * Shows users as rows with a nickname and a round avatar, and reports a tapped row's user to the
 * registered OnUserClickListener. Each item in mixModels must carry a UserModel in its model
 * field. On every bind, getView tags the clickable layout with the row position and attaches a new
 * CustomOnClickListener. That listener reads the tag back to find the item, so it works on
 * whichever position the recycled row currently shows.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.CustomOnClickListener;
import com.mibedex.pento.listener.OnUserClickListener;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.view.CircleImageView;

import java.util.List;

public class UserListAdapter extends MixBaseAdapter {
	/**
	 * Avatar options: the default avatar is shown while loading, for an empty URI and on failure,
	 * and results are cached in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.email_default_avatar)
			.showImageForEmptyUri(R.drawable.email_default_avatar)
			.showImageOnFail(R.drawable.email_default_avatar).cacheInMemory(true)
			.cacheOnDisk(true).build();
	/**
	 * Optional; taps do nothing until it is set.
	 */
	OnUserClickListener onUserClickListener;
	
	
	public void setOnUserClickListener(OnUserClickListener onUserClickListener) {
		this.onUserClickListener = onUserClickListener;
	}


	public UserListAdapter(Context context,List<? extends MixBaseModel> mixBaseModels) {
		super(context, mixBaseModels);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MixBaseModel mixModel = mixModels.get(position);
		// Throws ClassCastException if an item's model is not a UserModel.
		UserModel reader = (UserModel) mixModel.model;
		ReaderViewHolder readerViewHolder;
		// The row layout is inflated and its views cached only when no recycled row is offered.
		if (convertView == null) {
			readerViewHolder = new ReaderViewHolder();
			convertView = mInflater.inflate(R.layout.user_center_reader_item_layout, null);
			readerViewHolder.clickLayout = convertView.findViewById(R.id.click_layout);
			readerViewHolder.readerAvatar = (CircleImageView) convertView.findViewById(R.id.reader_avatar);
			readerViewHolder.readerNick = (TextView) convertView.findViewById(R.id.reader_nick);
			readerViewHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
			convertView.setTag(readerViewHolder);
		}else{
			readerViewHolder = (ReaderViewHolder) convertView.getTag();
		}
		// The tag is refreshed on each bind so the click handler resolves the row's current
		// position, not the one it was inflated for.
		readerViewHolder.clickLayout.setTag(Integer.valueOf(position));
		// A new listener replaces the previous one on each bind. It looks the item up from the
		// view tag at click time, so the captured position is not used.
		readerViewHolder.clickLayout.setOnClickListener(new CustomOnClickListener() {
				
				@Override
				public void customOnClick(View v) {
					if(onUserClickListener != null){
						Integer position = (Integer) v.getTag();
						MixBaseModel mixModel = mixModels.get(position);
						if(mixModel != null){
							UserModel reader = (UserModel) mixModel.model;
							if(reader != null){
								onUserClickListener.onUserClick(reader);
							}
						}
					}
				}
			});
		
		// The divider is hidden only on the final row. It is made visible again otherwise, because
		// a recycled row may still have it hidden.
		if(position == mixModels.size()-1){
			readerViewHolder.bottomLine.setVisibility(View.GONE);
		}else{
			readerViewHolder.bottomLine.setVisibility(View.VISIBLE);
		}
		readerViewHolder.readerNick.setText(reader.nick);
		ImageLoader.getInstance().displayImage(reader.icon_url,readerViewHolder.readerAvatar, options);
		return convertView;
	}


	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	static class ReaderViewHolder{
		CircleImageView readerAvatar;
		TextView readerNick;
		View bottomLine;
		View clickLayout;
	}

}
