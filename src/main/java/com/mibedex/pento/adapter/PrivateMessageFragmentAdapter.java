/*
 * Shows one private conversation as chat bubbles. Each row layout holds both a receive side and a
 * send side, and getView shows one and hides the other based on the message type. Received
 * messages show the other party's avatar from mMessageItem.ref_user. Sent messages show the
 * signed-in user's avatar, read once from PreferenceHelper in the constructor. Rows are recycled
 * through a ViewHolder kept in the view tag, and tapping either avatar tells OnMessageItemListener
 * whether that message was received.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedex.pento.R;
import com.mibedex.pento.model.PrivateMessage;
import com.mibedex.pento.model.PrivateMessageItem;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.view.CircleImageView;

import java.util.LinkedList;

public class PrivateMessageFragmentAdapter extends BaseAdapter{
	
	/**
	 * Type value for a received message; any other value is drawn as sent.
	 */
	private static final int FROM_TYPE = 0;
	
	/**
	 * The caller's list, held by reference, so changes made by the caller show up after a refresh.
	 */
	private final LinkedList<PrivateMessage> mMessage;
	private LayoutInflater mInflater;
	private final Context context;
	/**
	 * Conversation data; only ref_user's avatar is used, for every received bubble.
	 */
	private PrivateMessageItem mMessageItem;
	DisplayImageOptions options;
	/**
	 * Holder of the row bound most recently, read only within getView.
	 */
	private ViewHolder mHolder;
	/**
	 * Read once, so later changes to the stored user are not picked up; if it is null, sent
	 * bubbles show the default avatar.
	 */
	private UserModel mUserModel;
	private OnMessageItemListener listener;
	
	public PrivateMessageFragmentAdapter(Context context, LinkedList<PrivateMessage> mMessage,
			PrivateMessageItem mMessageItem) {
		this.context = context;
		this.mMessage = mMessage;
		this.mMessageItem = mMessageItem;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserModel = PreferenceHelper.readUser(context);
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.email_default_avatar)
				.showImageForEmptyUri(R.drawable.email_default_avatar)
				.showImageOnFail(R.drawable.email_default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).build();
		
	}

	@Override
	public int getCount() {
		return mMessage != null ? mMessage.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMessage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new view gets its holder stored as the tag; a recycled one reads it back, so
		// findViewById runs once per view.
		if(view == null)
		{
			view = mInflater.inflate(R.layout.private_message_fragment_item_layout, null);
			RelativeLayout mRlReceiveRoot = (RelativeLayout) view.findViewById(R.id.rl_private_message_fragment_item_receive_root_layout);
			CircleImageView mCivReceiveHead = (CircleImageView) view.findViewById(R.id.civ_private_message_fragment_item_receive_head);
			TextView mTvReceiveContent = (TextView) view.findViewById(R.id.tv_private_message_fragment_item_receive_content);
			
			RelativeLayout mRlSendRoot = (RelativeLayout) view.findViewById(R.id.rl_private_message_fragment_item_send_root_layout);
			CircleImageView mCivSendHead = (CircleImageView) view.findViewById(R.id.civ_private_message_fragment_item_send_head);
			TextView mTvSendContent = (TextView) view.findViewById(R.id.tv_private_message_fragment_item_send_content);
			
			mHolder = new ViewHolder(mRlReceiveRoot,mCivReceiveHead,mTvReceiveContent,mRlSendRoot,mCivSendHead,mTvSendContent);
			view.setTag(mHolder);
			
		}else
		{
			mHolder = (ViewHolder) view.getTag();
		}
		
		
		
		RelativeLayout mRlReceiveRoot = mHolder.mRlReceiveRoot;
		CircleImageView mCivReceiveHead = mHolder.mCivReceiveHead;
		TextView mTvReceiveContent = mHolder.mTvReceiveContent;
		
		RelativeLayout mRlSendRoot = mHolder.mRlSendRoot;
		CircleImageView mCivSendHead = mHolder.mCivSendHead;
		TextView mTvSendContent = mHolder.mTvSendContent;
		
		
		
		PrivateMessage mMessageReceive = mMessage.get(position);
		
		// Type 0 shows the receive side and hides the send side; any other type does the reverse.
		// Setting both each time matters because recycled views keep the last state.
		if(mMessageReceive.getType() == FROM_TYPE){
			mRlReceiveRoot.setVisibility(View.VISIBLE);
			mRlSendRoot.setVisibility(View.GONE);
			
			// Every received row uses the same avatar URL, the conversation partner's, not a
			// per-message one.
			ImageLoader.getInstance().displayImage(mMessageItem.ref_user.icon_url,mCivReceiveHead,options);
			
			mTvReceiveContent.setText(mMessageReceive.getContent());
			mCivReceiveHead.setOnClickListener(new MessageHeadClickListener(mMessageReceive));
			
		}else
		{
			mRlReceiveRoot.setVisibility(View.GONE);
			mRlSendRoot.setVisibility(View.VISIBLE);
			// A null URL falls back to the empty-URI default avatar from options.
			ImageLoader.getInstance().displayImage(mUserModel!=null ?  mUserModel.icon_url : null,mCivSendHead,options);
			mTvSendContent.setText(mMessageReceive.getContent());
			mCivSendHead.setOnClickListener(new MessageHeadClickListener(mMessageReceive));
		}
		
		return view;
	}
	
	/**
	 * Caches both sides' views so a recycled row can switch sides without new lookups.
	 */
	private final class ViewHolder
	{
		private RelativeLayout mRlReceiveRoot;//接收layout
		private CircleImageView mCivReceiveHead;//接收放头像
		private TextView mTvReceiveContent;//接收内容
		
		private RelativeLayout mRlSendRoot;//发送Layout
		private CircleImageView mCivSendHead;//发送者头像
		private TextView mTvSendContent;//发送内容
		
		
		private ViewHolder(RelativeLayout mRlReceiveRoot, CircleImageView mCivReceiveHead,
				TextView mTvReceiveContent, RelativeLayout mRlSendRoot, CircleImageView mCivSendHead,
				TextView mTvSendContent)
		{
			this.mRlReceiveRoot = mRlReceiveRoot;
			this.mCivReceiveHead = mCivReceiveHead;
			this.mTvReceiveContent = mTvReceiveContent;
			this.mRlSendRoot = mRlSendRoot;
			this.mCivSendHead = mCivSendHead;
			this.mTvSendContent = mTvSendContent;
		}
	}
	
	/**
	 * Pass null to ignore avatar taps.
	 */
	public void setOnMessageItemListener(OnMessageItemListener pListener)
	{
		listener = pListener;
	}
	
	public interface OnMessageItemListener
	{
		/**
		 * isReceived is true when the tapped message has FROM_TYPE.
		 */
		void onClickHead(boolean isReceived);
	}
	
	
	/**
	 * Created on each bind with that row's message, so a recycled view reports the message it now
	 * shows.
	 */
	private final class MessageHeadClickListener implements View.OnClickListener
	{
		private PrivateMessage message;
		public MessageHeadClickListener(PrivateMessage message)
		{
			this.message = message;
		}
		
		@Override
		public void onClick(View v) {
			if(listener != null)
			{
				listener.onClickHead(message.getType() == FROM_TYPE);
			}
			
		}
		
	}

}
