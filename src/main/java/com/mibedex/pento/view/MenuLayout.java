/*
 * Two-option tab bar built from an inflated layout: a left and a right label, each with an
 * indicator image. The selected side shows its indicator and black text, while the other side's
 * indicator is hidden and its text is white. The labels and the starting side come from custom XML
 * attributes, with fallbacks when they are absent. Clicking the unselected label, or calling
 * setType, updates mType and redraws through changedIndicator, which also notifies the listener.
 */
package com.mibedex.pento.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibedex.pento.R;

public class MenuLayout extends LinearLayout {
    private static final String TAG = MenuLayout.class.getSimpleName();

    /**
     * 左边的按钮的 "TAG"
     */
    public static final int LEFT_TYPE = 0;
    /**
     * 右边的按钮的 "TAG"
     */
    public static final int RIGHT_TYPE = 1;
    
    /**
     * 默认左边的按钮是 "Left"
     */
    private String mDefaultLeft = "Left";
    /**
     * 默认右边的按钮是 "Right"
     */
    private String mDefaultRight = "Right";
    /**
     * 默认显示左边
     */
    private int mDefaultType = LEFT_TYPE;
    /**
     * 左边的按钮
     */
    private String mLeftStr;
    /**
     * 右边的按钮
     */
    private String mRightStr;
    /**
     * 区分左右的 "TAG"
     */
    private int mType;

    private TextView mTvLeft;
    private TextView mTvRight;
    /**
     * 左边按钮的指示点
     */
    private ImageView mLlLeftIndicator;
    /**
     * 右边按钮的指示点
     */
    private ImageView mLlRightIndicator;

    private OnMenuIndicatorChangedListener mListener;

    private Context mContext;

    /**
     * 菜单按钮状态改变的监听器
     *
     */
    public interface OnMenuIndicatorChangedListener {
        /**
         * Receives LEFT_TYPE or RIGHT_TYPE after a click, or whatever int was given to setType.
         */
        void onIndicatorChanged(int type);
    }
    /**
     * 给菜单设置监听
     * @param listener
     */
    public void setOnMenuIndicatorChangedListener(OnMenuIndicatorChangedListener listener) {
        // Set only after construction, so the first changedIndicator call made by the constructor
        // reaches no listener.
        this.mListener = listener;
    }

    /**
     * Inflation, attribute reading, first render and click wiring run in this order, because
     * loadDataAndShowUi needs the views and strings that initView fills in.
     */
    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(attrs);
        loadDataAndShowUi();
        registerListener();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView(attrs);
        loadDataAndShowUi();
        registerListener();
    }

    public MenuLayout(Context context) {
        // Passes null attrs, so the labels and type come only from the theme or from the built-in
        // defaults.
        this(context, null);
    }

    private void initView(AttributeSet attrs) {
        inflate(mContext, R.layout.menu_layout, this);
        mTvLeft = (TextView) findViewById(R.id.tv_menu_left);
        mTvRight = (TextView) findViewById(R.id.tv_menu_right);
        mLlLeftIndicator = (ImageView) findViewById(R.id.iv_menu_left_indicator);
        mLlRightIndicator = (ImageView) findViewById(R.id.iv_menu_right_indicator);
        // 初始化自定义属性集
        initArray(attrs);
    }

    /**
     * 初始化自定义的菜单属性
     *
     * @param attrs
     */
    private void initArray(AttributeSet attrs) {
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.Menu);
        // A null result means the attribute is absent, and the default label is used instead;
        // getString is called a second time for the value.
        mLeftStr = array.getString(R.styleable.Menu_left) == null ? mDefaultLeft : array
                .getString(R.styleable.Menu_left);
        mRightStr = array.getString(R.styleable.Menu_right) == null ? mDefaultRight : array
                .getString(R.styleable.Menu_right);
        // Any int from XML is accepted, and changedIndicator treats every value other than
        // LEFT_TYPE as the right side.
        mType = array.getInt(R.styleable.Menu_type, mDefaultType);
        // Recycled before returning, since the array is not read after this point.
        array.recycle();
    }

    private void loadDataAndShowUi() {
        mTvLeft.setText(mLeftStr);
        mTvRight.setText(mRightStr);
        changedIndicator();
    }

    private void registerListener() {
        mTvLeft.setOnClickListener(new LeftClickListener());
        mTvRight.setOnClickListener(new RightClickListener());
    }

    private final class LeftClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicking the side that is already selected does nothing, so clicks notify the
            // listener only on a real change.
            if (mType != LEFT_TYPE) {
                mType = LEFT_TYPE;
                changedIndicator();
            }
        }
    }

    private final class RightClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mType != RIGHT_TYPE) {
                mType = RIGHT_TYPE;
                changedIndicator();
            }
        }
    }

    /**
     * Example: mType 1 makes the left dot INVISIBLE, which keeps its space so the labels stay in
     * place, shows the right dot, and turns the right text black and the left text white.
     */
    private void changedIndicator() {
        if (mType == LEFT_TYPE) {
            mLlLeftIndicator.setVisibility(View.VISIBLE);
            mLlRightIndicator.setVisibility(View.INVISIBLE);
            mTvLeft.setTextColor(0xFF000000);
            mTvRight.setTextColor(0xFFFFFFFF);
        } else {
            mLlLeftIndicator.setVisibility(View.INVISIBLE);
            mLlRightIndicator.setVisibility(View.VISIBLE);
            mTvLeft.setTextColor(0xFFFFFFFF);
            mTvRight.setTextColor(0xFF000000);
        }
        if (mListener != null) {
            mListener.onIndicatorChanged(mType);
        }
    }

    /**
     * Unlike the click handlers, this redraws and notifies even when the type is unchanged, and it
     * does not check the value.
     */
    public void setType(int type) {
        mType = type;
        changedIndicator();
    }
}
