/*
 * Draws a row of page indicator dots for a ViewPager and highlights the dot of the selected page.
 * The constructor builds one dot per adapter page and installs a page change listener on the
 * pager. notifyDataSetChanged rebuilds the dots after the page count changes. mDots mirrors the
 * child views added to the root layout, index for index, so the selection loop can recolour them
 * by page position.
 */
package com.mibedex.pento.controller;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.mibedex.pento.R;
import com.mibedex.pento.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryDotController {

    private final static String TAG = "DiscoveryDotController";

    private Activity        mActivity;
    private LinearLayout    mRootView;
    private ViewPager       mPager;

    private List<View>      mDots = new ArrayList<View>();

    public DiscoveryDotController(Activity activity, LinearLayout rootView, ViewPager pager) {
        mActivity = activity;
        mRootView = rootView;
        mPager    = pager;


        initView();
        loadDataAndShowUi();
        registerListener();
    }

    private void initView() {
    }

    private void loadDataAndShowUi() {
        // No dots are built while the pager has no adapter; they appear once notifyDataSetChanged
        // is called after one is set.
        PagerAdapter adapter = mPager.getAdapter();
        if (null != adapter) {
            createDot(adapter.getCount());
        }
    }

    private void registerListener() {
        // setOnPageChangeListener replaces any listener already set on the pager, so only this one
        // receives page events.
        mPager.setOnPageChangeListener(new DiscoveryPageChangeListener());
    }

    public void notifyDataSetChanged() {
        PagerAdapter adapter = mPager.getAdapter();
        if (null != adapter) {
            // Rebuilding resets the highlight to the first dot, whatever page the pager is
            // showing.
            createDot(adapter.getCount());
        }
    }

    private final class DiscoveryPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            changedDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        private void changedDot(int position) {
            // Exactly one dot turns white; a position beyond the dot count leaves every dot gray.
            for (int i = 0; i < mDots.size(); i++) {
                if (i == position) {
                    mDots.get(i).setBackgroundResource(R.drawable.white_dot_shape);
                } else {
                    mDots.get(i).setBackgroundResource(R.drawable.gray_dot_shape);
                }
            }
        }
    }


    private void createDot(int number) {
        // Both the layout and the list are emptied so that dots from an older page count do not
        // remain; a number of 0 leaves an empty row.
        mRootView.removeAllViews();
        mDots.clear();

        for (int i = 0; i < number; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each dot is 8dp square with 5dp on every side, converted to pixels for the screen
            // density.
            layoutParams.width = DensityUtil.dip2px(mActivity, 8.0f);
            layoutParams.height = DensityUtil.dip2px(mActivity, 8.0f);
            int mar = DensityUtil.dip2px(mActivity, 5.0f);
            layoutParams.setMargins(mar, mar, mar, mar);

            View dot = new View(this.mActivity);
            // The first dot starts white to match page 0, before any page selection event arrives.
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.white_dot_shape);
            } else {
                dot.setBackgroundResource(R.drawable.gray_dot_shape);
            }
            mRootView.addView(dot, layoutParams);
            mDots.add(dot);
        }
    }
}
