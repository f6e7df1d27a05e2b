/*
 * Turns two comment sections, classic and common, into one flat ListView list where a title row
 * comes before each non-empty section, and draws title rows and comment rows from different
 * layouts. The constructor and the two set methods rebuild the flat list from scratch, reusing the
 * stored list for whichever section is not being replaced. The add methods append to the end of
 * the flat list, which matches the layout only because the common section is always placed last.
 * getView tags the clickable views of each comment row with its flat-list position, and onClick
 * reads that position back to pass the comment to CommentAdapterListener.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedex.pento.R;
import com.mibedex.pento.model.CommentBaseModel;
import com.mibedex.pento.model.CommentModel;
import com.mibedex.pento.model.CommentTitleModel;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.CircleImageView;
import com.mibedex.pento.view.UserClickableSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the span listener for user names inside reply text, so those taps come back through
 * onClick(View, String).
 */
public class PinDetailsCommentAdapter extends BaseAdapter implements View.OnClickListener, UserClickableSpan.UserClickableSpanListener
{
	/**
	 * Stored classic section, reused when only the common section is replaced; it is assigned only
	 * when a non-empty list is given.
	 */
	private List<CommentModel> mClassicComments;
	/**
	 * Stored common section; addCommonComments appends to this same list object, so the caller's
	 * list grows too.
	 */
	private List<CommentModel> mCommonComments;
	/**
	 * Rows in display order: classic title, classic comments, common title, common comments, with
	 * a section and its title left out when the section is empty. Every position in getView and
	 * onClick indexes this list.
	 */
	private List<CommentBaseModel> mComments;
	private Context mContext;
	
	/**
	 * With no listener set, onClick and the reply span callback do nothing.
	 */
	private CommentAdapterListener mCommentListener;
	
	/**
	 * Called after every notifyDataSetChanged, when one is set.
	 */
	private  OnCommentChangedListener mListener;
	
	/**
	 * Shows the default avatar while loading, for an empty URI and on failure, and caches in
	 * memory and on disk.
	 */
	private DisplayImageOptions options;
	
	public PinDetailsCommentAdapter(Context context, List<CommentModel> classicComments, List<CommentModel> commonComments)
	{
		// Must be set before setComments, which reads the title strings through it.
		mContext = context;
		setComments(classicComments, commonComments);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.comments_default_avatar) 
		.showImageForEmptyUri(R.drawable.comments_default_avatar) 
		.showImageOnFail(R.drawable.comments_default_avatar) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.build();
		
	}
	
	/**
	 * Replaces the classic section and rebuilds the flat list, putting the stored common section
	 * back after it.
	 */
	public void setClassicComments(List<CommentModel> classicComments)
	{
		// Clears the existing list in place rather than creating a new one.
		if(mComments != null)
			mComments.clear();
		else
			mComments = new ArrayList<CommentBaseModel>();
		
		if(classicComments != null && classicComments.size()>0)
		{
			CommentTitleModel classicTitleModel = new CommentTitleModel(mContext.getResources().getString(R.string.classic_comment_title), CommentTitleModel.CommentTitleModelType.CLASSIC);
			mComments.add(classicTitleModel);
			mComments.addAll(classicComments);
			mClassicComments = classicComments;
		}
		
		// The common section always goes last, so later appends from addCommonComments land in it.
		if(mCommonComments != null && mCommonComments.size()>0)
		{
			CommentTitleModel commonTitleModel = new CommentTitleModel(mContext.getResources().getString(R.string.common_comment_title), CommentTitleModel.CommentTitleModelType.COMMON);
			mComments.add(commonTitleModel);
			mComments.addAll(mCommonComments);
		}
	}
	
	/**
	 * Replaces the common section and rebuilds the flat list, with the stored classic section kept
	 * in front.
	 */
	public void setCommonComments(List<CommentModel> commonComments)
	{
		if(mComments != null)
			mComments.clear();
		else
			mComments = new ArrayList<CommentBaseModel>();
		
		if(mClassicComments != null && mClassicComments.size()>0)
		{
			CommentTitleModel classicTitleModel = new CommentTitleModel(mContext.getResources().getString(R.string.classic_comment_title), CommentTitleModel.CommentTitleModelType.CLASSIC);
			mComments.add(classicTitleModel);
			mComments.addAll(mClassicComments);
		}
		
		if(commonComments != null && commonComments.size()>0)
		{
			CommentTitleModel commonTitleModel = new CommentTitleModel(mContext.getResources().getString(R.string.common_comment_title), CommentTitleModel.CommentTitleModelType.COMMON);
			mComments.add(commonTitleModel);
			mComments.addAll(commonComments);
			mCommonComments = commonComments;
		}
		
	}
	
	/**
	 * Appends to both the common list and the flat list so the two stay in step, with no title
	 * row. While no common comments are stored (the section began empty or its first page failed),
	 * the page is set as the common section instead, title and all.
	 */
	public void addCommonComments(List<CommentModel> commonComments)
	{
		if(mCommonComments == null)
		{
			// Example: flat list [classic title, c1, c2] and page [x, y] gives [classic title, c1,
			// c2, common title, x, y]. If the page is empty, nothing is stored and mCommonComments
			// stays null.
			setCommonComments(commonComments);
			return;
		}
		// commonComments must not be null here, or addAll throws.
		mCommonComments.addAll(commonComments);
		mComments.addAll(commonComments);
	}
	
	/**
	 * Appends a single comment to both lists: the common list must already exist, and no title row
	 * is added.
	 */
	public void addCommonComment(CommentModel commonComment)
	{
		mCommonComments.add(commonComment);
		mComments.add(commonComment);
	}
	
	/**
	 * Used by the constructor to fill both sections in one pass; each stored field changes only
	 * when its input has items.
	 */
	private void setComments(List<CommentModel> classicComments, List<CommentModel> commonComments)
	{
		if(mComments != null)
			mComments.clear();
		else
			mComments = new ArrayList<CommentBaseModel>();
		
		if(classicComments != null && classicComments.size()>0)
		{
			CommentTitleModel classicTitleModel = new CommentTitleModel(mContext.getResources().getString(R.string.classic_comment_title), CommentTitleModel.CommentTitleModelType.CLASSIC);
			mComments.add(classicTitleModel);
			mComments.addAll(classicComments);
			mClassicComments = classicComments;
		}
		
		if(commonComments != null && commonComments.size()>0)
		{
			CommentTitleModel commonTitleModel = new CommentTitleModel(mContext.getResources().getString(R.string.common_comment_title), CommentTitleModel.CommentTitleModelType.COMMON);
			mComments.add(commonTitleModel);
			mComments.addAll(commonComments);
			mCommonComments = commonComments;
		}
		
	}
	
	/**
	 * Passing null turns off click forwarding.
	 */
	public void setCommentCallBack(CommentAdapterListener pCommentCallBack)
	{
		mCommentListener = pCommentCallBack;
	}
	
	
	@Override
	public int getCount() {
		// Counts title rows too: 2 classic and 3 common comments give 7 rows.
		return mComments == null ? 0: mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the position, so ids shift when rows are inserted above.
		return position;
	}
	
	
	@Override
	public boolean isEnabled(int position) {
		// Every row reports itself disabled, so the list does not handle row taps; all interaction
		// goes through the listeners set on child views below.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CommentTitleModel titleModel = null;
		CommentModel commentModel = null;
		CommentBaseModel baseModel = mComments.get(position);
		CommentViewHolder viewHolder;
		
		if(baseModel instanceof CommentTitleModel){
			// 如果是title 元素为llayout
			titleModel = (CommentTitleModel) baseModel;
			viewHolder = new CommentViewHolder();
			// Inflated with no parent, so the list supplies the layout params.
			convertView= LayoutInflater.from(mContext).inflate(R.layout.pin_details_comment_item_title, null);
			viewHolder.commentTypeText = (TextView)convertView.findViewById(R.id.comment_type_text);
			viewHolder.commentTypeTextLayout = (ViewGroup)convertView.findViewById(R.id.comment_type_layout);
			
			//设定 title bg
			if( titleModel.type == CommentTitleModel.CommentTitleModelType.CLASSIC){
				viewHolder.commentTypeTextLayout.setBackgroundResource(R.drawable.comments_hot_bg);
			}else {
				viewHolder.commentTypeTextLayout.setBackgroundResource(R.drawable.comments_bg);
			}
			
		}else {
			commentModel = (CommentModel) baseModel;
			viewHolder = new CommentViewHolder();
			convertView= LayoutInflater.from(mContext).inflate(R.layout.pin_details_comment_item, null);
			viewHolder.avatar = (CircleImageView)convertView.findViewById(R.id.comments_user_avatar);
			viewHolder.userName = (TextView)convertView.findViewById(R.id.user_name);
			viewHolder.time = (TextView)convertView.findViewById(R.id.comment_time);
			viewHolder.commentText = (TextView)convertView.findViewById(R.id.comment_text);
			viewHolder.replyContentLayout = (ViewGroup)convertView.findViewById(R.id.reply_layout);
			viewHolder.replyContent = (TextView)convertView.findViewById(R.id.comment_reply_content);
			viewHolder.reply = (TextView)convertView.findViewById(R.id.comment_reply_text);
			viewHolder.userLike = (TextView)convertView.findViewById(R.id.comment_user_like);
			viewHolder.line = (ImageView)convertView.findViewById(R.id.comment_divider_line);
			
			// 如果下一条是 title 或者没有则不显示线
			if(position+1 <= mComments.size()-1){
				CommentBaseModel model = mComments.get(position+1);
				if(model instanceof CommentTitleModel)
					viewHolder.line.setVisibility(View.INVISIBLE);
				else 
					viewHolder.line.setVisibility(View.VISIBLE);
			}
			
			// Covers the last row, which the check above skips because it has no next row.
			if(position == mComments.size()-1)
				viewHolder.line.setVisibility(View.INVISIBLE);
		}
		
		
		
		if(baseModel instanceof CommentTitleModel)
		{
			// Both title types get the same text; they differ only in the background chosen above.
			if(titleModel.type == CommentTitleModel.CommentTitleModelType.CLASSIC)
			{
				viewHolder.commentTypeText.setText(titleModel.name);
			}else
			{
				viewHolder.commentTypeText.setText(titleModel.name);
			}
		
		} else {
			if(commentModel != null)
			{
				// The classic flag picks the color for the name, reply and like-count texts.
				if(commentModel.isClassic)
				{
					viewHolder.userName.setTextColor(mContext.getResources().getColor(R.color.pin_details_comment_classic_color));
					viewHolder.reply.setTextColor(mContext.getResources().getColor(R.color.pin_details_comment_classic_color));
					viewHolder.userLike.setTextColor(mContext.getResources().getColor(R.color.pin_details_comment_classic_color));
				}
				else
				{
					viewHolder.userName.setTextColor(mContext.getResources().getColor(R.color.pin_details_comment_common_color));
					viewHolder.userLike.setTextColor(mContext.getResources().getColor(R.color.pin_details_comment_common_color));
					viewHolder.reply.setTextColor(mContext.getResources().getColor(R.color.pin_details_comment_common_color));
				}
				if(TextUtils.isEmpty(commentModel.reply_text))//没有回复
				{
					viewHolder.replyContentLayout.setVisibility(View.GONE);
				}else
				{
					viewHolder.replyContentLayout.setVisibility(View.VISIBLE);
					// Passes this adapter as the span listener, so a tapped user name in the reply
					// reaches onClick(View, String).
					PentoUtils.constructCommentReply(viewHolder.replyContent,commentModel.reply_text,this);
				}
				
				ImageLoader.getInstance().displayImage(commentModel.user.icon_url, viewHolder.avatar, options,null);
					
				viewHolder.userName.setText(commentModel.user.nick);
				viewHolder.time.setText(PentoUtils.pinTimeFormat(commentModel.created_at));
				viewHolder.commentText.setText(commentModel.text);
				// Converted to a String because setText with an int would be read as a resource
				// id.
				viewHolder.userLike.setText(commentModel.total_like_count+"");
				
				// 监听点击
				viewHolder.userName.setOnClickListener(this);
				viewHolder.avatar.setOnClickListener(this);
				viewHolder.userLike.setOnClickListener(this);
				viewHolder.reply.setOnClickListener(this);
				
				// The position tag is how onClick finds the comment. It matches the row's current
				// data because every getView call sets it again.
				viewHolder.userName.setTag(position);
				viewHolder.avatar.setTag(position);
				viewHolder.userLike.setTag(position);
				viewHolder.reply.setTag(position);
			}
			
		}

		return convertView;
	}
	

	@Override
	public void onClick(View v) {
		if(mCommentListener == null) return;
		int position = (Integer) v.getTag();
		CommentModel commentModel = (CommentModel) mComments.get(position);
		// 监听点击
		switch(v.getId()){
		case R.id.user_name:
			mCommentListener.onClickUser(commentModel);
			break;
		case R.id.comments_user_avatar:
			mCommentListener.onClickUser(commentModel);
			break;
		case R.id.comment_reply_text:
			mCommentListener.onReply(commentModel);
			break;
		case R.id.comment_user_like:
			mCommentListener.onUserLike((TextView)v,commentModel);
			break;
		}
	}
	
	/**
	 * Holds the views of either layout: a title row fills only the two title fields, a comment row
	 * only the rest.
	 */
	static class CommentViewHolder{
		ViewGroup commentTypeTextLayout;
		CircleImageView avatar;
		TextView commentTypeText,userName,time,commentText,reply,userLike,replyContent;
		ViewGroup replyContentLayout;
		ImageView line;
	
	}
	
	@Override
	public void onClick(View widget, String userNick) {
		if(mCommentListener != null)
			mCommentListener.onClickUserName(userNick);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// super runs first so the list redraws before the change listener is told.
		super.notifyDataSetChanged();
		if(mListener != null)
			mListener.onChanged();
	}
	
	/**
	 * Receives the actions from comment rows. Each call gets the comment at the tapped row, and
	 * the like call also gets the tapped count view.
	 */
	public interface CommentAdapterListener{
		/**
		 * 回复评论
		 * @param commentModel
		 */
		void onReply(CommentModel commentModel);
		/**
		 * 赞评论
		 * @param textView
		 * @param commentModel
		 */
		void onUserLike(TextView textView , CommentModel commentModel);
		
		/**
		 * 跳转 user
		 * @param commentModel
		 */
		void onClickUser(CommentModel commentModel);
		/**
		 * 跳转回复中的 user
		 * @param userName
		 */
		void onClickUserName(String userName);
	}
	
	/**
	 * Change callback fired from notifyDataSetChanged.
	 */
	public interface OnCommentChangedListener
	{
		void onChanged();
	}
}
