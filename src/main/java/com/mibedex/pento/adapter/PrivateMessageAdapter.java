/*
 * Lists private-message conversations in rows that can be swiped, using the swipe library's
 * BaseSwipeAdapter: generateView inflates a row and fillValues binds it. Each data element is a
 * MixBaseModel whose model must be a PrivateMessageItem. Tapping a row's click layout closes its
 * swipe and asks UserCenterListener to delete that conversation. Tapping the avatar asks it to
 * open the other user's page. remove only edits the backing list and does not notify the view.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.UserCenterListener;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PrivateMessageItem;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.CircleImageView;

import java.util.List;

public class PrivateMessageAdapter extends BaseSwipeAdapter{
	
	private static final String TAG = "PrivateMessageAdapter";
	private LayoutInflater mInflater;
	/**
	 * The caller's list, held without copying, so remove changes it too.
	 */
	private List<MixBaseModel> mDatas;
	private Context context;
	private UserCenterListener mListener;
	/**
	 * Default mail avatar for loading, an empty URI and failure, with memory and disk caching.
	 */
	DisplayImageOptions options;
	
	public PrivateMessageAdapter(Context context, List<MixBaseModel> datas){
		this.context = context;
		this.mDatas = datas;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.email_default_avatar) 
		.showImageForEmptyUri(R.drawable.email_default_avatar) 
		.showImageOnFail(R.drawable.email_default_avatar) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.build();
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Id of the SwipeLayout inside each row, which the base adapter uses to find it.
		return R.id.sl_private_message_item_root;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return mInflater.inflate(R.layout.private_message_item_layout, null);
	}

	@Override
	public void fillValues(int position, View convertView) {

		// Every view is looked up on each bind; nothing is cached in a holder.
		final SwipeLayout slLayout = ((SwipeLayout)convertView.findViewById(R.id.sl_private_message_item_root));
		
		LinearLayout mLlClickLayout = (LinearLayout) convertView.findViewById(R.id.ll_private_message_item_click_layout);
		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rl_private_message_item_root);
		CircleImageView mCivHead = (CircleImageView) convertView.findViewById(R.id.civ_private_message_item_head);
		TextView mTvNumber = (TextView) convertView.findViewById(R.id.tv_private_message_item_number);
		TextView mTvName = (TextView) convertView.findViewById(R.id.tv_private_message_item_name);
		TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_private_message_item_time);
		TextView mTvContent = (TextView) convertView.findViewById(R.id.tv_private_message_item_content);
		LinearLayout mLlLine = (LinearLayout) convertView.findViewById(R.id.ll_private_message_item_line_layout);
		
		// Throws ClassCastException if the element's model is not a PrivateMessageItem.
		final PrivateMessageItem item = (PrivateMessageItem) mDatas.get(position).model;
		
		ImageLoader.getInstance().displayImage(item.ref_user.icon_url,mCivHead,options);
		
		mTvName.setText(item.ref_user.nick);
		mTvTime.setText(PentoUtils.pinTimeFormat(item.updated_at));
		mTvContent.setText(item.last_message);
		
		// Divider hidden only on the last row: with 3 items, position 2.
		if(position == mDatas.size() - 1)
		{
			mLlLine.setVisibility(View.GONE);
		}else
		{
			mLlLine.setVisibility(View.VISIBLE);
		}
		// The badge turns INVISIBLE, keeping its space, when the unread count is zero or less.
		if(item.unread_count>0)
		{
			mTvNumber.setVisibility(View.VISIBLE);
			mTvNumber.setText(String.valueOf(item.unread_count));
		}else
		{
			mTvNumber.setVisibility(View.INVISIBLE);
			mTvNumber.setText("");
		}
		
		// New listeners on each bind capture this row's item, swipe layout and position, so a
		// reused view always reports its current row.
		mLlClickLayout.setOnClickListener(new MessageItemClickListener(item,slLayout,position));
		mCivHead.setOnClickListener(new UserHeadClickListener(item));
		
	}
	
	/**
	 * 设置私信监听
	 * @param pListener
	 */
	public void setMessageListener(UserCenterListener pListener)
	{
		mListener = pListener;
	}
	
	/**
	 * Only removes from the backing list; the caller must refresh the view.
	 */
	public void remove(int position)
	{
		mDatas.remove(position);
	}
	
	
	/**
	 * Closes the swipe, then leaves the deletion to the listener with the item, layout and bound
	 * position; the adapter itself removes nothing.
	 */
	private final class MessageItemClickListener implements View.OnClickListener
	{
		private PrivateMessageItem item;
		private SwipeLayout slLayout;
		private int position;
		
		public MessageItemClickListener(PrivateMessageItem pItem,SwipeLayout pslLayout, int pPosition)
		{
			item = pItem;
			slLayout = pslLayout;
			position = pPosition;
		}
		
		@Override
		public void onClick(View v) {
			slLayout.close();
			if(mListener != null)
				mListener.delPrivateMessage(item, slLayout, position);
		}
	}
	
	/**
	 * Opens the other user's page through ref_user.
	 */
	private final class UserHeadClickListener implements View.OnClickListener
	{
		private PrivateMessageItem item;
		
		public UserHeadClickListener(PrivateMessageItem pItem)
		{
			item = pItem;
		}
		
		@Override
		public void onClick(View v) {
			if(mListener != null)
				mListener.toUserCenter(item.ref_user);
		}
	}
	
	
}
