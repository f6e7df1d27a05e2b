package com.mibedex.pento.library.pulltoswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-switch over a ScrollView: pulling starts at the top or at the bottom of its content.
 */
public class PullToSwitchScrollView extends PullToSwitchBase<ScrollView> {

	public PullToSwitchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createSwitchableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs);
		// The id in attrs belongs to this widget.
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Ready to pull down only when scrolled to the very top.
		return mSwitchableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View scrollViewChild = mSwitchableView.getChildAt(0);
		if (null != scrollViewChild) {
			// The wrapper is as tall as this widget, so a 1500 px child in a 1000 px widget is at
			// its end from scrollY 500.
			return mSwitchableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		// With no child, pulling up never starts.
		return false;
	}
}
