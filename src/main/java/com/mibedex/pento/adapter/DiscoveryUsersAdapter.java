/*
 * Shows users as square avatars with nicknames beneath. The constructor computes one avatar size
 * so that three avatars and four gaps fill the display width. It also builds the Universal Image
 * Loader options that show a default avatar while loading, for empty URLs and on failure. getView
 * reuses or builds the row holder, starts the avatar load, sets the name, and sizes the avatar and
 * its mask identically.
 */
package com.mibedex.pento.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedex.pento.R;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.view.CircleImageView;

import java.util.List;

public class DiscoveryUsersAdapter extends BaseAdapter {

    private static final String TAG = DiscoveryUsersAdapter.class.getSimpleName();

    private Context mContext;
    private List<UserModel> mUsers;
    private LayoutInflater mInflater;
    private ViewHolder mHolder;
    /**
     * Side length in pixels of each square avatar and its mask.
     */
    private int mHeadSize;

    DisplayImageOptions options;

    /**
     * TargetApi only silences lint API-level warnings for this constructor; it adds no runtime
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public DiscoveryUsersAdapter(Context context, List<UserModel> users) {
        super();
        this.mContext = context;
        this.mUsers = users;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // For example, a 1080-pixel display and a 30-pixel gap give gapTotal 120 and avatars of
        // (1080 - 120) / 3 = 320 pixels.
        int windowWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        float itemGap = mContext.getResources().getDimension(R.dimen.discovery_user_gap);
        int gapTotal = (int) (4 * itemGap);
        mHeadSize = (windowWidth - gapTotal) / 3;


        // Images are cached both in memory and on disk, so avatars scrolled back into view can be
        // served without a new download.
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
        return mUsers != null ? mUsers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // The views are found once per inflated row and kept in the holder, so recycled rows
            // skip the lookups.
            convertView = mInflater.inflate(R.layout.discovery_users_item_layout, null);
            FrameLayout mFlHeadLayout = (FrameLayout) convertView.findViewById(R.id.fl_discovery_v2_user_item_head_layout);
            CircleImageView mCivHead = (CircleImageView) convertView.findViewById(R.id.civ_discovery_v2_users_item_head);
            ImageView mIvMask = (ImageView) convertView.findViewById(R.id.iv_discovery_v2_users_item_mask);
            TextView mTvName = (TextView) convertView.findViewById(R.id.tv_discovery_v2_users_item_name);
            mHolder = new ViewHolder(mFlHeadLayout, mCivHead, mIvMask, mTvName);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        UserModel user = mUsers.get(position);
        // The load runs asynchronously; the placeholder stays in the avatar view until the image
        // arrives or fails.
        ImageLoader.getInstance().displayImage(user.icon_url, mHolder.mCivHead, options);
        mHolder.mTvName.setText(getUserName(user));
        // One params object is shared by the avatar and the mask, so the mask always covers
        // exactly the same mHeadSize square.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mHeadSize, mHeadSize);
        mHolder.mCivHead.setLayoutParams(params);
        mHolder.mIvMask.setLayoutParams(params);

        return convertView;
    }

    private String getUserName(UserModel user){
        // A null user shows ""; a user with a null nick passes that null straight to setText.
        return user == null ? "" : user.nick;
    }

    private final class ViewHolder {

        private FrameLayout mFlHeadLayout;
        private CircleImageView mCivHead;
        private ImageView mIvMask;
        private TextView mTvName;

        private ViewHolder(FrameLayout mFlHeadLayout, CircleImageView mCivHead,ImageView mIvMask, TextView mTvName) {
            this.mFlHeadLayout = mFlHeadLayout;
            this.mCivHead = mCivHead;
            this.mIvMask = mIvMask;
            this.mTvName = mTvName;
        }
    }
}
