/*
 * Shows one row naming the board of the pin this pin was collected from (reply_pin.board), with
 * that board's cover image. The constructor inflates the content, builds the image options and
 * attaches the click handler. setRootView must come before setPinInfo, which either puts the
 * content into the root or hides the root. Taps report that board through
 * OnSelectFromClickListener.
 */
package com.mibedex.pento.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.CustomOnClickListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.utils.PentoUtils;

public class PinDetailsSelectFromViewController {
    private static final String TAG = "PinDetailsSelectFromViewController";
    private Context context;
    private PinModel mPinModel;
    private LayoutInflater mInflater;
    private LinearLayout mRootView;
    private View mContentView;

    private ImageView mIvBoard;
    private TextView mTvInfo;
    RelativeLayout mRlRootLayout;
    private OnSelectFromClickListener listener;

    private DisplayImageOptions options;

    /**
     * The order matters: initView must run before registerListener, which attaches to the layout
     * initView looks up. The image options must exist before any setPinInfo call.
     */
    public PinDetailsSelectFromViewController(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    private void initView() {
        mContentView = mInflater.inflate(R.layout.pin_details_select_from_view_layout, null);
        mRlRootLayout = (RelativeLayout) mContentView.findViewById(R.id.rl_pin_details_select_from_view_root_layout);
        mIvBoard = (ImageView) mContentView.findViewById(R.id.iv_pin_details_select_from_view_board);
        mTvInfo = (TextView) mContentView.findViewById(R.id.tv_pin_details_select_from_view_info);
    }

    private void loadDataAndShowUi() {
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.note_default)
                .showImageForEmptyUri(R.drawable.note_default)
                .showImageOnFail(R.drawable.note_default).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    private void registerListener() {
        mRlRootLayout.setOnClickListener(new SelectFromClickListener());

    }

    public void setRootView(LinearLayout root) {
        mRootView = root;
    }

    public LinearLayout getRootView() {
        return mRootView;
    }

    /**
     * The pin, its reply_pin and that pin's board must all be non-null for the row to appear;
     * otherwise the root is hidden.
     */
    public void setPinInfo(PinModel pinModel) {
        mPinModel = pinModel;
        if (mPinModel != null && mPinModel.reply_pin != null && mPinModel.reply_pin.board != null) {
            mRootView.setVisibility(View.VISIBLE);
            // Removing before adding lets repeated calls re-insert the same content view. Adding a
            // view that already has a parent throws IllegalStateException.
            mRootView.removeView(mContentView);
            mRootView.addView(mContentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            ImageLoader.getInstance().displayImage(
                    mPinModel.reply_pin.board.cover_url, mIvBoard,
                    options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // Each loaded cover is merged with the default cover drawable, which
                            // is decoded again on every load. The result replaces the bitmap the
                            // loader placed in the view.
                            Bitmap bitmap = PentoUtils.toMergeBitmap(loadedImage, BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.note_default_cover));
                            mIvBoard.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }
            );
            mTvInfo.setText(mPinModel.reply_pin.board.name);
        } else {
            mRootView.setVisibility(View.GONE);
            mRootView.removeView(mRlRootLayout);
        }
    }


    public void setOnSelectFromClickListener(OnSelectFromClickListener listener) {
        this.listener = listener;
    }

    public interface OnSelectFromClickListener {
        public void onClick(BoardModel model);
    }

    private final class SelectFromClickListener extends CustomOnClickListener {

        @Override
        public void customOnClick(View view) {
            // Reports the board of the pin stored by the latest setPinInfo. Only mPinModel is
            // null-checked here, not reply_pin or its board.
            if (listener != null && mPinModel != null) {
                listener.onClick(mPinModel.reply_pin.board);
            }
        }
    }

}
