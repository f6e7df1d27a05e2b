/*
 * Binds a list of mixed feed items to list rows, where each row shows either a pin card or a topic
 * card beneath a date gap header. getView inflates or reuses a row, caches its child views in a
 * holder and turns the item into a RecommendItemParams. fillData then updates the gap header,
 * hides both card roots and fills only the one that matches the params type. The holder being
 * filled sits in a shared field that fillData and its helpers read, so they only work right after
 * getView has set it. Taps on a pin's user or board go to the listener given through
 * setOnRecommendItemListener.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.OnClickListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.RecommendItemParams;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.CircleImageView;

import java.util.List;

public class PentoRecommendAdapter extends BaseAdapter {
    
    private static final String TAG = PentoRecommendAdapter.class.getSimpleName();
    
    /**
     * The pin intro gets fewer lines when a cover image is shown and one more line when the cover
     * is hidden.
     */
    private static final int CONTAIN_IMAGE_MAX_LINES = 2;
    private static final int NOT_CONTAIN_IMAGE_MAX_LINES = 3;
    
    /**
     * This is not stored per row: each getView call reassigns it, so every helper below acts on
     * the row bound most recently.
     */
    private ViewHolder mHolder;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Avatar options show the default avatar while loading, for an empty URI and on failure, and
     * cache results in memory and on disk.
     */
    DisplayImageOptions mHeadOptions;
    private List<MixBaseModel> mModels;
    private int mCoverHeight;
    
    public PentoRecommendAdapter(Context context, List<MixBaseModel> models) {
        mContext = context;
        mModels = models;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Computed once per adapter and reused as the fixed height of both the pin cover and the
        // topic card.
        mCoverHeight = PentoUtils.calculateHeight(mContext);
        mHeadOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_default_avatar)
                .showImageForEmptyUri(R.drawable.user_default_avatar)
                .showImageOnFail(R.drawable.user_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
    
    @Override
    public int getCount() {
        // A null list yields zero rows, so the list shows nothing instead of failing.
        return mModels != null ? mModels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Has no null check, so it relies on a non-null list; with a null list getCount reports
        // zero, so no position should reach here.
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than identifying an item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // A new row and holder are created only when no recycled view is offered.
            convertView = mInflater.inflate(R.layout.pento_recommend_item_layout, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            // A recycled row brings back the holder stored in its tag, so each row's child lookups
            // run only once.
            mHolder = (ViewHolder) convertView.getTag();
        }
        MixBaseModel item = mModels.get(position);
        // The builder flattens the MixBaseModel into display values, and its type picks the pin or
        // topic layout.
        RecommendItemParams params = RecommendItemParams.buildParams(item).build();
        // Must run after mHolder is set above, because the fill methods read the holder through
        // that field.
        fillData(params);
        return convertView;
    }
    
    /**
     * Caches the child views of one inflated row, so each view is looked up once per row instead
     * of on every bind.
     */
    private final class ViewHolder {
	    private LinearLayout mLlGapRoot;
	    //设置时间
	    private LinearLayout mLlGapTime;
	    //时间数据
	    private TextView mTvGapTimeInfo;
	    //占住空间
	    private TextView mTvGapOccupied;
	    
	    //Pin数据根目录
	    private LinearLayout mLlPinRoot;
	    /**
	     * Colour strip whose background resource comes from the pin's colour value.
	     */
	    private View mVPinColor;
	    
	    private LinearLayout mLlPinCommonHeadRoot;
	    private CircleImageView mCivPinCommonHead;
	    private LinearLayout mLlPinCommonNamesRoot;
	    private TextView mTvPinCommonName;
	    private TextView mTvPinCommonBoardName;
	    private TextView mTvPinCommonDomain;
	    private TextView mTvPinCommonTime;
	    private ImageView mIvPinCommonDivider;
	    
	    //PinCover
	    private RelativeLayout mRlPinCoverRoot;
	    private SimpleDraweeView mIvPinCover;
	    
	    //PinTitle
	    private TextView mTvPinTitle;
	    
	    //PinIntro
	    private TextView mTvPinIntro;
	    
	    //TopicRoot
	    private FrameLayout mFlTopicRoot;
	    
	    //TopicCover
	    private SimpleDraweeView mIvTopicCover;
	    /**
	     * Overlay on the topic cover that becomes visible once the cover load finishes or fails.
	     */
	    private ImageView mIvTopicCoverSelector;
	    
	    //TopicTitle
	    private TextView mTvTopicTitle;
        
        private ViewHolder(View item) {
            mLlGapRoot = (LinearLayout) item.findViewById(R.id.ll_pento_recommend_gap_root);
            mLlGapTime = (LinearLayout) item.findViewById(R.id.ll_pento_recommend_gap_time);
            mTvGapTimeInfo = (TextView) item.findViewById(R.id.tv_pento_recommend_gap_time_info);
            mTvGapOccupied = (TextView) item.findViewById(R.id.tv_pento_recommend_gap_occupied);
            mLlPinRoot = (LinearLayout) item.findViewById(R.id.ll_pento_recommend_item_pin_root);
            mVPinColor = item.findViewById(R.id.v_pento_recommend_item_pin_color);
            mLlPinCommonHeadRoot = (LinearLayout) item.findViewById(R.id.ll_common_pin_item_info_head_root);
            mCivPinCommonHead = (CircleImageView) item.findViewById(R.id.civ_common_pin_item_info_head);
            mLlPinCommonNamesRoot = (LinearLayout) item.findViewById(R.id.ll_common_pin_item_info_names_root);
            mTvPinCommonName = (TextView) item.findViewById(R.id.tv_common_pin_item_info_name);
            mTvPinCommonBoardName = (TextView)item.findViewById(R.id.tv_common_pin_item_info_board_name);
            mTvPinCommonDomain = (TextView) item.findViewById(R.id.tv_common_pin_item_info_domain);
            mTvPinCommonTime = (TextView) item.findViewById(R.id.tv_common_pin_item_info_time);
            mIvPinCommonDivider = (ImageView) item.findViewById(R.id.iv_common_pin_item_info_divider);
            mRlPinCoverRoot = (RelativeLayout) item.findViewById(R.id.rl_pento_recommend_item_pin_cover_root);
            mIvPinCover = (SimpleDraweeView) item.findViewById(R.id.iv_pento_recommend_item_pin_cover);
            mTvPinTitle = (TextView) item.findViewById(R.id.tv_pento_recommend_item_pin_title);
            mTvPinIntro = (TextView) item.findViewById(R.id.tv_pento_recommend_item_pin_intro);
            mFlTopicRoot = (FrameLayout) item.findViewById(R.id.fl_pento_recommend_item_topic_root);
            mIvTopicCover = (SimpleDraweeView) item.findViewById(R.id.iv_pento_recommend_item_topic_cover);
            mIvTopicCoverSelector = (ImageView) item.findViewById(R.id.iv_pento_recommend_item_topic_cover_selector);
            mTvTopicTitle = (TextView) item.findViewById(R.id.tv_pento_recommend_item_topic_title);
        }
    }
    
    /**
     * With null params or a null type the row is left as it was. Otherwise the gap header is
     * updated first, then both card roots are hidden, and only a PIN or TOPIC type shows one
     * again. Any other type shows just the gap header.
     */
    private void fillData(RecommendItemParams params) {
    	if (null == params || null == params.getType() ) return ;
    	changedDate(params.getDate());
    	clearView();
    	if (RecommendItemParams.ParamsType.PIN.equals(params.getType())) {
    		fillPin(params);
    	} else if (RecommendItemParams.ParamsType.TOPIC.equals(params.getType())) {
    		fillTopic(params);
    	}
    }
    
    /**
     * A recycled row may still show the other card type, so both roots are hidden before one is
     * filled.
     */
    private void clearView() {
    	if (null == mHolder || null == mHolder.mLlPinRoot || null == mHolder.mFlTopicRoot) return; 
    	mHolder.mLlPinRoot.setVisibility(View.GONE);
    	mHolder.mFlTopicRoot.setVisibility(View.GONE);
    }
    
    private void fillPin(RecommendItemParams params) {
    	if (null == params) return ;
    	mHolder.mLlPinRoot.setVisibility(View.VISIBLE);
    	// The cover container gets a fresh full-width layout with the adapter's computed height on
    	// every bind.
    	LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mCoverHeight);
    	mHolder.mRlPinCoverRoot.setLayoutParams(coverParams);
    	//设置Color背景
    	if (params.getColor_pin() != -1) {
    		// The value -1 skips setting a background; any other value is used as a drawable
    		// resource.
    		mHolder.mVPinColor.setBackgroundResource(params.getColor_pin());
    	}
    	
    	// With neither a user nor a board, the row shows the domain text and a fixed domain icon.
    	// All listeners are cleared so a recycled row cannot keep sending taps for the user or
    	// board it showed before.
    	if (null == params.getUser() && null == params.getBoard()) {
    		mHolder.mLlPinCommonNamesRoot.setVisibility(View.GONE);
    		mHolder.mTvPinCommonDomain.setVisibility(View.VISIBLE);
    		mHolder.mTvPinCommonDomain.setText(
    				null == params.getDomain_pin() ? "" : params.getDomain_pin());
    		mHolder.mCivPinCommonHead.setImageResource(R.drawable.domain_head_btn);
    		mHolder.mLlPinCommonHeadRoot.setOnClickListener(null);
    		mHolder.mLlPinCommonHeadRoot.setClickable(false);
    		mHolder.mTvPinCommonName.setOnClickListener(null);
    		mHolder.mTvPinCommonBoardName.setOnClickListener(null);
    	} else {
    		mHolder.mLlPinCommonNamesRoot.setVisibility(View.VISIBLE);
    		mHolder.mTvPinCommonDomain.setVisibility(View.GONE);
    		mHolder.mTvPinCommonName.setText(
    				null == params.getNick_pin() ? "" : params.getNick_pin());
    		// The board name goes into a formatted string resource, and a null name becomes an
    		// empty string.
    		String boardText = mContext.getString(
    				R.string.recommend_pin_board,
    				null == params.getBoard_name_pin() ? "" : params.getBoard_name_pin());
    		mHolder.mTvPinCommonBoardName.setText(boardText);
    		// Each listener captures this item's model, so a tap acts on the row's own user or
    		// board even after mHolder has moved to another row. The user may be null when only a
    		// board exists; the click class then ignores the tap.
    		mHolder.mLlPinCommonHeadRoot.setOnClickListener(new ItemPinUserClick(params.getUser()));
    		mHolder.mTvPinCommonName.setOnClickListener(new ItemPinUserClick(params.getUser()));
    		mHolder.mTvPinCommonBoardName.setOnClickListener(new ItemPinBoardClick(params.getBoard()));
    		ImageLoader.getInstance().displayImage(params.getIcon_url_pin(), mHolder.mCivPinCommonHead,
                    mHeadOptions);
    	}
    	// The time field is hidden on every pin card.
    	mHolder.mTvPinCommonTime.setVisibility(View.GONE);
    	
    	// For example, with an empty image URL the cover is hidden, the divider is shown and the
    	// intro may use 3 lines; with a URL it gets 2.
    	if (TextUtils.isEmpty(params.getImage_url_pin())) {
    		mHolder.mRlPinCoverRoot.setVisibility(View.GONE);
    		mHolder.mIvPinCommonDivider.setVisibility(View.VISIBLE);
    		mHolder.mTvPinIntro.setMaxLines(NOT_CONTAIN_IMAGE_MAX_LINES);
    	} else {
    		mHolder.mRlPinCoverRoot.setVisibility(View.VISIBLE);
    		mHolder.mIvPinCommonDivider.setVisibility(View.GONE);
    		mHolder.mTvPinIntro.setMaxLines(CONTAIN_IMAGE_MAX_LINES);
    		GenericDraweeHierarchy hierarchy = mHolder.mIvPinCover.getHierarchy();
    		// The placeholder drawable comes from the params and shows while the cover loads.
    		hierarchy.setPlaceholderImage(params.getLoadingImageRes());
    		mHolder.mIvPinCover.setImageURI(UriUtil.parseUriOrNull(params.getImage_url_pin()));
    		
    	}
    	
    	//Title
    	mHolder.mTvPinTitle.setText(
    			null == params.getText_pin() ? "" : params.getText_pin());
    	//Intro
    	if (TextUtils.isEmpty(params.getShort_content_pin())) {
    		mHolder.mTvPinIntro.setVisibility(View.GONE);
    	} else {
    		mHolder.mTvPinIntro.setVisibility(View.VISIBLE);
    		mHolder.mTvPinIntro.setText(params.getShort_content_pin());
    	}
    	
    	//Title and intro text color
    	PentoUtils.changedTitleColor(mContext, mHolder.mTvPinTitle, params.isRead_pin());
    	PentoUtils.changedIntroColor(mContext, mHolder.mTvPinIntro, params.isRead_pin());
    }
    
    private void fillTopic(RecommendItemParams params) {
    	if (null == params) return ;
    	mHolder.mFlTopicRoot.setVisibility(View.VISIBLE);
    	LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mCoverHeight);
    	mHolder.mFlTopicRoot.setLayoutParams(coverParams);
    	// The listener fires after loading ends, when mHolder may point at another row, so this
    	// row's holder is captured in a final local.
    	final ViewHolder holder = mHolder;
    	ControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
				holder.mIvTopicCoverSelector.setVisibility(View.VISIBLE);
			}
			@Override
			public void onIntermediateImageSet(String id,@Nullable ImageInfo imageInfo) {}
			@Override
			public void onFailure(String id, Throwable throwable) {
				holder.mIvTopicCoverSelector.setVisibility(View.VISIBLE);
			}
		};
        // Passing the view's current controller lets Fresco reuse it when a row is rebound instead
        // of always building a new one.
        DraweeController ctrl = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(UriUtil.parseUriOrNull(params.getImage_url_topic()))
                .setOldController(mHolder.mIvTopicCover.getController())
                .build();
    	mHolder.mIvTopicCover.setController(ctrl);
    	// The topic title goes into a formatted string resource, and a null title becomes an empty
    	// string.
    	String topicTitleText = mContext.getString(
    			R.string.recommend_topic_title,
    			(null == params.getTitle_topic() ? "" : params.getTitle_topic()));
    	mHolder.mTvTopicTitle.setText(topicTitleText);
    }
    
    /**
     * A null or empty date hides the time bar and shows the spacer view in its place. A non-empty
     * date shows the bar with that text and hides the spacer.
     */
    private void changedDate(final String date) {
    	if (null == mHolder || null == mHolder.mLlGapTime || null == mHolder.mTvGapOccupied) 
    		return ; 
    	if (TextUtils.isEmpty(date)) {
    		mHolder.mLlGapTime.setVisibility(View.GONE);
    		mHolder.mTvGapOccupied.setVisibility(View.VISIBLE);
    	} else {
    		mHolder.mLlGapTime.setVisibility(View.VISIBLE);
    		mHolder.mTvGapOccupied.setVisibility(View.GONE);
    		mHolder.mTvGapTimeInfo.setText(date);
    	}
    }
    
    /**
     *================================================================
     * User点击事件
     *================================================================
     */
    private final class ItemPinUserClick extends OnClickListener {

        /**
         * The user captured when the row was bound; it may be null when the pin has only a board.
         */
        private UserModel mUser;

        public ItemPinUserClick(UserModel user) {
            mUser = user;
        }

        @Override
        public void onClick(View view) {
            // The tap is forwarded only when checkClick from the base class allows it, a listener
            // is set and a user was captured.
            if (checkClick() && (null != mListener && null != mUser)) {
                mListener.onClickUser(mUser);
            }
        }
    }
    
    /**
     *================================================================
     * Board点击事件
     *================================================================
     */
    private final class ItemPinBoardClick extends OnClickListener {

        /**
         * The board captured when the row was bound; it may be null.
         */
        private BoardModel mBoard;

        public ItemPinBoardClick(BoardModel board) {
            mBoard = board;
        }

        @Override
        public void onClick(View v) {
            // Same gating as the user click, but for the captured board.
            if (checkClick() && null != mListener && null != mBoard) {
                mListener.onClickBoard(mBoard);
            }
        }
    }
    
    /**
     * Stays null until set, and is read only at tap time, so setting it after rows are bound still
     * takes effect.
     */
    private OnRecommendItemListener mListener;
    
    public void setOnRecommendItemListener(OnRecommendItemListener listener) {
        mListener = listener;
    }
    
    /**
     * Callbacks for taps on a pin's user avatar or name and on its board name.
     */
    public static interface OnRecommendItemListener {
        void onClickUser(UserModel user);
        void onClickBoard(BoardModel board);
    }
}
