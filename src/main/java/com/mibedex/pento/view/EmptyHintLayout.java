/*
 * Shows a loading indicator while a list refreshes and, once the refresh ends with no data, either
 * a caller-supplied empty hint or a failure message. Callers drive it with onRefreshStart, then
 * onRefreshFinish, onRefreshFail or onRefreshCancel. Each of these stores mCurrentType and, where
 * given, the item count, and then changedUi redraws from that state. The failure message records
 * its cause in the hint panel's tag. A tap on the panel reads that tag to open wireless settings
 * or to ask the OnEmptyHintListener to request again, unless an OnEmptyIconClickListener is set,
 * which then takes every tap.
 */
package com.mibedex.pento.view;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibedex.pento.R;
import com.mibedex.pento.listener.CustomOnClickListener;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.utils.PentoUtils;

public class EmptyHintLayout extends LinearLayout {

    private static final String TAG = "EmptyHintLayout";

    public static final String REQUEST_FAIL_TAG = "Request";
    private static final String NETWORK_FAIL_TAG = "Network";

    private Context mContext;

    /**
     * Item count from the last finish or fail call; only a value of 0 or less brings up the hint
     * or the failure message.
     */
    private int mDataCount;
    private EmptyType mCurrentType;
    private OnEmptyHintListener mListener;
    private OnEmptyIconClickListener onEmptyIconClickListener;

    private LinearLayout mLlEmptyHint;
    private ImageView mIvEmptyIcon;
    private TextView mTvEmptyInfo;
    private LinearLayout mLlLiadingHint;
    private ImageView mIvAnim;
    private TextView mTvLoadingInfo;

    private Animation mAnim;


    public enum EmptyType {
        FIRST_LOAD, LOAD_FINISH, LOAD_FAIL, CANCEL
    }

    /**
     * Supplies the hint shown after an empty successful load, and the retry action used after a
     * request failure.
     */
    public interface OnEmptyHintListener {
        EmptyHint obtainHint();
        int obtainCount();
        void againRequest();
    }
    
    public interface OnEmptyIconClickListener {
        void onEmptyIconClick(View view);
    }
    
    /**
     * The three-argument LinearLayout constructor exists only from API 11, hence the annotation.
     */
    @TargetApi(11)
    public EmptyHintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);    
        init(context);
    }

    public EmptyHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmptyHintLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * initView must run before registerListener, which attaches to a view that initView looks up.
     */
    private void init(Context context) {
        mContext = context;
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    private void initView() {
        // Inflates into this layout itself, so the views below are found among its children.
        inflate(getContext(), R.layout.empty_hint_layout, this);
        mLlEmptyHint = (LinearLayout) findViewById(R.id.ll_empty_hint_root_layout);
        mIvEmptyIcon = (ImageView) findViewById(R.id.iv_empty_hint_icon);
        mTvEmptyInfo = (TextView) findViewById(R.id.tv_empty_hint_info);

        mLlLiadingHint = (LinearLayout) findViewById(R.id.ll_empty_loading_root_layout);
        mIvAnim = (ImageView) findViewById(R.id.iv_empty_loading_anim);
        mTvLoadingInfo = (TextView) findViewById(R.id.tv_empty_loading_info);
    }

    private void loadDataAndShowUi() {
        mAnim = AnimationUtils.loadAnimation(getContext(), R.anim.empty_hint_anim);
        LinearInterpolator lir = new LinearInterpolator();
        mAnim.setInterpolator(lir);
    }

    private void registerListener() {
        mLlEmptyHint.setOnClickListener(new EmptyHintClickListener());
    }

    public void onRefreshStart() {
        mCurrentType = EmptyType.FIRST_LOAD;
        changedUi();
    }

    public void onRefreshFinish(int dataCount) {
        mDataCount = dataCount;
        mCurrentType = EmptyType.LOAD_FINISH;
        changedUi();
    }

    public void onRefreshFail(int dataCount) {
        mDataCount = dataCount;
        mCurrentType = EmptyType.LOAD_FAIL;
        changedUi();
    }


    public void onRefreshCancel() {
        mCurrentType = EmptyType.CANCEL;
        changedUi();
    }

    /**
     * CANCEL hides both panels, and FIRST_LOAD shows only the loading panel; both return early.
     * For finish or fail the loading panel is hidden first, then the count decides. For example,
     * onRefreshFail(3) just hides the hint panel, while onRefreshFail(0) shows the failure
     * message.
     */
    private void changedUi() {
        if (mCurrentType == EmptyType.CANCEL) {
            mIvAnim.clearAnimation();
            mLlEmptyHint.setVisibility(View.GONE);
            mLlLiadingHint.setVisibility(View.GONE);
            return;
        }
        if (mCurrentType == EmptyType.FIRST_LOAD) {
            mIvAnim.clearAnimation();
            mIvAnim.startAnimation(mAnim);
            mLlEmptyHint.setVisibility(View.GONE);
            mLlLiadingHint.setVisibility(View.VISIBLE);
            return;
        }
        if (mLlLiadingHint.getVisibility() == View.VISIBLE) {
            mIvAnim.clearAnimation();
            mLlLiadingHint.setVisibility(View.GONE);
        }
        if (mCurrentType == EmptyType.LOAD_FINISH) {
            if (mDataCount > 0) {
                mLlEmptyHint.setVisibility(View.GONE);
            } else {
                displayHint();
            }
        }
        if (mCurrentType == EmptyType.LOAD_FAIL) {
            if (mDataCount > 0) {
                mLlEmptyHint.setVisibility(View.GONE);
            } else {
                displayFail();
            }
        }
    }


    /**
     * The panel stays hidden when there is no listener, or when obtainHint returns null or a hint
     * not marked for display.
     */
    private void displayHint() {
        if (mListener == null) {
            mLlEmptyHint.setVisibility(View.GONE);
        } else {
            EmptyHint hint = mListener.obtainHint();
            if (hint == null || !hint.isDisplay()) {
                mLlEmptyHint.setVisibility(View.GONE);
            } else {
                mLlEmptyHint.setVisibility(View.VISIBLE);
                // A null tag marks a plain hint, so tapping it does nothing unless an
                // OnEmptyIconClickListener is set.
                mLlEmptyHint.setTag(null);
                // An empty text or an icon of -1 keeps whatever the views showed before, which can
                // include an earlier failure message.
                if (!TextUtils.isEmpty(hint.getEmptyInfo())) {
                    mTvEmptyInfo.setText(hint.getEmptyInfo());
                }
                if (hint.getEmptyIconRes() != -1) {
                    mIvEmptyIcon.setImageResource(hint.getEmptyIconRes());
                }
            }
        }
    }


    /**
     * When PentoUtils.isNetworkConnected returns true, the tag is REQUEST_FAIL_TAG, so a tap calls
     * againRequest. Otherwise the tag is NETWORK_FAIL_TAG, so a tap opens wireless settings.
     */
    private void displayFail() {
        mLlEmptyHint.setVisibility(View.VISIBLE);
        String failInfo = null;
        if (PentoUtils.isNetworkConnected(mContext)) {
            failInfo = "获取数据失败,点击重试";
            mLlEmptyHint.setTag(REQUEST_FAIL_TAG);
        } else {
            failInfo = "网络不给力,点击查看";
            mLlEmptyHint.setTag(NETWORK_FAIL_TAG);
        }
        mTvEmptyInfo.setText(failInfo);
    }
    
    public void setOnEmptyIconClickListener(OnEmptyIconClickListener onEmptyIconClickListener) {
        this.onEmptyIconClickListener = onEmptyIconClickListener;
    }


    public void setOnEmptyHintListener(OnEmptyHintListener listener) {
        this.mListener = listener;
    }


    public OnEmptyHintListener getListener() {
        return mListener;
    }


    /**
     * Attached to the hint panel by registerListener; customOnClick receives the panel as the
     * tapped view.
     */
    private final class EmptyHintClickListener extends CustomOnClickListener {

        @Override
        public void customOnClick(View view) {
            if (view == null) {
                return;
            }
            if(onEmptyIconClickListener != null) {
                onEmptyIconClickListener.onEmptyIconClick(view);
            }else{
                // Any tag other than the two failure strings is ignored, including the null tag of
                // a plain hint.
                if (view.getTag() == null || !(view.getTag() instanceof String)) {
                    return;
                }
                String tag = (String) view.getTag();
    
                if (NETWORK_FAIL_TAG.equals(tag)) {
                    startNetworkSettings();
                } else if (REQUEST_FAIL_TAG.equals(tag)) {
                    // A retry with no OnEmptyHintListener set does nothing.
                    if(mListener != null) {
                        mListener.againRequest();
                    }
                }
            }
        }

        private void startNetworkSettings() {
            try {
                Intent intent;
                // Above API level 10 the public wireless-settings action is used; on older levels
                // the Settings app's WirelessSettings screen is named directly.
                if(Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName comp = new ComponentName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(comp);
                    intent.setAction("android.intent.action.VIEW");
                }
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
