/*
 * Binds a mixed list in which each entry is either a pin or a board, using one row layout that
 * contains both a pin section and a board section. getView reuses or creates the row's ViewHolder
 * and stores it in mHolder. It then hides both sections through clearView and lets fillPin or
 * fillBoard reveal and fill the one matching the entry's type. The fill methods and clearView all
 * read the shared mHolder field, so they only work on the right row while getView is running and
 * after it has set that field. The row position also decides the pin top gap and the board
 * divider.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mibedex.pento.R;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.utils.DateUtil;
import com.mibedex.pento.utils.PentoUtils;

import java.util.List;

public class CustomTopicAdapter extends BaseAdapter {

    private static final String TAG = CustomTopicAdapter.class.getSimpleName();

    private Context mContext;
    private List<MixBaseModel> mModels;
    private LayoutInflater mInflater;
    /**
     * Holder of the row currently being bound. It is reassigned at the start of every getView call
     * and read by the fill methods.
     */
    private ViewHolder mHolder;

    private DisplayImageOptions mBoardOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.board_cover_bg)
            .showImageForEmptyUri(R.drawable.board_cover_bg)
            .showImageOnFail(R.drawable.board_cover_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();


    public CustomTopicAdapter(Context context, List<MixBaseModel> models) {
        super();
        this.mContext = context;
        this.mModels = models;
        // The one inflater used to create every new row.
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing instead of failing on
        // size().
        return mModels != null ? mModels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow positions rather than items when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its holder attached as the tag only when the list view has no
        // recycled row to offer; otherwise the holder is taken back from the tag.
        if(convertView == null){
            // With a null parent the root's XML layout params are not applied, and the row is not
            // attached here; the list view attaches it.
            convertView = mInflater.inflate(R.layout.custom_topic_item_layout, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final MixBaseModel mixBaseModel = mModels.get(position);
        // A recycled row may still show the section of the entry it held before, so both sections
        // are hidden first. An entry with a null model, a null type or any other type is left as a
        // blank row.
        clearView();
        if(mixBaseModel != null && mixBaseModel.model != null && mixBaseModel.mixModelType != null){
            if(mixBaseModel.mixModelType == MixBaseModel.MixModelType.PIN){
                // The model is cast to match the declared type; a model of another class would
                // throw ClassCastException here.
                fillPin(position, (PinModel) mixBaseModel.model);
            } else if(mixBaseModel.mixModelType == MixBaseModel.MixModelType.BOARD){
                fillBoard(position, (BoardModel) mixBaseModel.model);
            }
        }
        return convertView;
    }

    /**
     * Shows the pin section and fills its time, cover, title, intro, read colouring, tag and top
     * gap; a null pin leaves the section hidden.
     */
    private void fillPin(int position, PinModel pin){
        if(pin != null){
            mHolder.mLlPinRoot.setVisibility(View.VISIBLE);
            mHolder.mTvPinTime.setText(DateUtil.getItemTime(pin.effective_updated_at));
            // getDimension returns pixels as a float, which is truncated to an int.
            int height = (int) mContext.getResources().getDimension(R.dimen.sub_list_pin_image_height);
            // With no image URL the cover gets width 0, which collapses it so the text takes the
            // row. Otherwise it becomes a square of height by height, for example 80 by 80 pixels
            // when the dimension resolves to 80.
            if(TextUtils.isEmpty(pin.getImageUrlByPC())){
                mHolder.mIvPinCover.setLayoutParams(new LinearLayout.LayoutParams(0, height));
            } else {
                mHolder.mIvPinCover.setLayoutParams(new LinearLayout.LayoutParams(height, height));
                mHolder.mIvPinCover.setImageURI(UriUtil.parseUriOrNull(pin.getImageUrlByPC()));
            }
            // A null title or intro is shown as an empty string.
            mHolder.mTvPinTitle.setText(pin.getText() == null ? "" : pin.getText());
            mHolder.mTvPinIntro.setText(pin.getShort_content() == null ? "" : pin.getShort_content());

            // The read state recolours the title and intro on every bind, because a recycled row
            // keeps the colours of its last pin.
            PentoUtils.changedTitleColor(mContext, mHolder.mTvPinTitle, pin.is_read);
            PentoUtils.changedIntroColor(mContext, mHolder.mTvPinIntro, pin.is_read);

            // The tag image is shown only for pins with a non-empty recommend_date.
            if(TextUtils.isEmpty(pin.recommend_date)){
                mHolder.mIvPinTag.setVisibility(View.GONE);
            } else {
                mHolder.mIvPinTag.setVisibility(View.VISIBLE);
            }

            // Only the row at position 0 shows the top gap.
            if(position == 0){
                mHolder.mLlPinTopGap.setVisibility(View.VISIBLE);
            } else {
                mHolder.mLlPinTopGap.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the board section and fills its cover, texts, counts, subscribe button and divider; a
     * null board leaves the section hidden.
     */
    private void fillBoard(int position, BoardModel board){
        if(board != null){
            mHolder.mLlBoardRoot.setVisibility(View.VISIBLE);
            mHolder.mRivBoardCover.setImageURI(UriUtil.parseUriOrNull(board.getCDNBoardCover()));
            mHolder.mTvBoardName.setText(board.name);
            mHolder.mTvBoardAuthor.setText(getUserNick(board.user));
            mHolder.mTvBoardIntro.setText(board.intro);
            mHolder.mTvBoardReader.setText(PentoUtils.getTenThousandCount(mContext, board.subscribe_count));
            mHolder.mTvBoardCount.setText(PentoUtils.getTenThousandCount(mContext, board.pin_count));

            // A subscribed board shows the unsubscribe background and label; any other board shows
            // the subscribe ones.
            if(board.subscribed){
                mHolder.mLlBoardSwitch.setBackgroundResource(R.drawable.unsubscribe_button);
                mHolder.mTvBoardSwitchInfo.setText(mContext.getString(R.string.bottom_menu_unsubscribe));
            } else {
                mHolder.mLlBoardSwitch.setBackgroundResource(R.drawable.subscibe_button);
                mHolder.mTvBoardSwitchInfo.setText(mContext.getString(R.string.bottom_menu_subscribe));
            }

            // The divider is hidden only when this board is the last entry of the whole list, not
            // the last board. For example, with 5 entries the divider is hidden at position 4.
            if(position != mModels.size() -1){
                mHolder.mVBoardDivider.setVisibility(View.VISIBLE);
            } else {
                mHolder.mVBoardDivider.setVisibility(View.GONE);
            }
        }
    }

    private void clearView(){
        // Does nothing unless a holder with both section roots exists.
        if(mHolder != null && mHolder.mLlPinRoot != null && mHolder.mLlBoardRoot != null){
            mHolder.mLlPinRoot.setVisibility(View.GONE);
            mHolder.mLlBoardRoot.setVisibility(View.GONE);
        }
    }

    private String getUserHead(UserModel user){
        return user == null ? null : user.icon_url;
    }

    /**
     * A null user gives a null nick, which leaves the author text empty.
     */
    private String getUserNick(UserModel user){
        return user == null ? null : user.nick;
    }

    private String getBoardName(BoardModel board){
        return board == null ? null : board.name;
    }

    /**
     * Caches the views of one row for both the pin and board sections, so the view lookups run
     * once per inflated row rather than on every bind.
     */
    private final class ViewHolder {

        private LinearLayout mLlPinRoot;
        private LinearLayout mLlPinTopGap;
        private SimpleDraweeView mIvPinCover;
        private TextView mTvPinTitle;
        private TextView mTvPinIntro;
        private TextView mTvPinTime;
        private ImageView mIvPinTag;
        private LinearLayout mLlPinBottomGap;

        private LinearLayout mLlBoardRoot;
        private LinearLayout mLlBoardInfoRoot;
        private SimpleDraweeView mRivBoardCover;
        private TextView mTvBoardName;
        private TextView mTvBoardAuthor;
        private TextView mTvBoardIntro;
        private TextView mTvBoardReader;
        private TextView mTvBoardCount;
        private LinearLayout mLlBoardSwitch;
        private TextView mTvBoardSwitchInfo;
        private View mVBoardDivider;

        /**
         * Both sections are looked up in the same inflated row view.
         */
        private ViewHolder(View pinView) {
            mLlPinRoot = (LinearLayout) pinView.findViewById(R.id.ll_common_pin_item_root);
            mLlPinTopGap = (LinearLayout) pinView.findViewById(R.id.ll_common_pin_item_top_gap);
            mIvPinCover = (SimpleDraweeView) pinView.findViewById(R.id.iv_common_pin_item_cover);
            mTvPinTitle = (TextView) pinView.findViewById(R.id.tv_common_pin_item_title);
            mTvPinIntro = (TextView) pinView.findViewById(R.id.tv_common_pin_item_intro);
            mTvPinTime = (TextView) pinView.findViewById(R.id.tv_common_pin_item_time);
            mIvPinTag = (ImageView) pinView.findViewById(R.id.iv_common_pin_item_tag);
            mLlPinBottomGap = (LinearLayout) pinView.findViewById(R.id.ll_common_pin_item_bottom_gap);

            mLlBoardRoot = (LinearLayout) pinView.findViewById(R.id.ll_common_board_list_item_root);
            mLlBoardInfoRoot = (LinearLayout) pinView.findViewById(R.id.ll_common_board_list_item_info_root);
            mRivBoardCover = (SimpleDraweeView) pinView.findViewById(R.id.riv_common_board_list_item_cover);
            mTvBoardName = (TextView) pinView.findViewById(R.id.tv_common_board_list_item_name);
            mTvBoardAuthor = (TextView) pinView.findViewById(R.id.tv_common_board_list_item_author);
            mTvBoardIntro = (TextView) pinView.findViewById(R.id.tv_common_board_list_item_intro);
            mTvBoardReader = (TextView) pinView.findViewById(R.id.tv_common_board_list_item_reader);
            mTvBoardCount = (TextView) pinView.findViewById(R.id.tv_common_board_list_item_count);
            mLlBoardSwitch = (LinearLayout) pinView.findViewById(R.id.ll_common_board_list_item_switch);
            mTvBoardSwitchInfo = (TextView) pinView.findViewById(R.id.tv_common_board_list_item_switch_info);
            mVBoardDivider = pinView.findViewById(R.id.v_common_board_list_item_divider);
        }
    }
}
