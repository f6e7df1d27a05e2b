/*
 * Builds the header view of a pull-to-switch control from a layout resource and styled attributes,
 * and leaves its animation to subclasses. The constructor inflates the layout into this frame,
 * looks up the inner frame, title text and image, and pins the inner frame by mode. It then
 * applies text styles and colors, picks a drawable and finally calls reset. The public final
 * methods delegate to abstract hooks, so subclasses change behaviour through those hooks.
 * getDefaultDrawableResId, onLoadingDrawableSet and resetImpl run inside this constructor, so
 * subclass versions execute before the subclass's own field initializers and must not depend on
 * them.
 */
package com.mibedex.pento.library.pulltoswitch.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedex.pento.library.pulltoswitch.ISwitchLoadingLayout;
import com.mibedex.pento.library.pulltoswitch.PullToSwitchBase;
import com.mibedex.pento.library.pulltoswitch.R;

/**
 * Lint is silenced because the view has no (Context, AttributeSet) constructor; it is built in
 * code from a mode and an already obtained TypedArray, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
public abstract class SwitchLoadingLayout extends FrameLayout implements ISwitchLoadingLayout {

	static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	static final String LOG_TAG = "PullToSwitch-LoadingLayout";

	protected final ImageView mHeaderImage;
	private FrameLayout mInnerParentLayout;
	private FrameLayout mInnerLayout;
	private final TextView mHeaderTitleText;
	/**
	 * Fixed for the instance's life; it selects both the inner frame's gravity and which
	 * mode-specific drawable attributes are read.
	 */
	protected final PullToSwitchBase.Mode mMode;
	
	private CharSequence mHeaderTitleStr;
	
	public SwitchLoadingLayout(Context context, final PullToSwitchBase.Mode mode, final TypedArray attrs) {
		super(context);
		mMode = mode;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated children to this frame, which is why the
		// lookups below search this view.
		inflater.inflate(R.layout.pull_to_switch_header_vertical, this);

		mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
		mHeaderTitleText = (TextView) mInnerLayout.findViewById(R.id.pull_to_switch_header_title);
		mHeaderImage = (ImageView) mInnerLayout.findViewById(R.id.pull_to_switch_image);

		// The params object is changed in place with no setLayoutParams call, so the new gravity
		// is read when the inner frame is laid out.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();

		// When this view is taller than its content, PULL_FROM_END keeps the content at the top
		// and every other mode keeps it at the bottom.
		switch (mode) {
			case PULL_FROM_END:
				lp.gravity = Gravity.TOP;
				break;
			default:
				lp.gravity = Gravity.BOTTOM;
				break;
		}

		// For a reference attribute the TypedValue's data field holds the style resource id. The
		// tips helpers style the same title view as the title helpers, so when both kinds of
		// attribute are set the title values, applied later, win.
		if (attrs.hasValue(R.styleable.PullToSwitch_ptsHeaderTipsAppearance)) {
			TypedValue styleID = new TypedValue();
			attrs.getValue(R.styleable.PullToSwitch_ptsHeaderTipsAppearance, styleID);
			setTextAppearance(styleID.data);
		}
		
		if (attrs.hasValue(R.styleable.PullToSwitch_ptsHeaderTitleAppearance)) {
			TypedValue styleID = new TypedValue();
			attrs.getValue(R.styleable.PullToSwitch_ptsHeaderTitleAppearance, styleID);
			setHeaderTitleTextAppearance(styleID.data);
		}
		if (attrs.hasValue(R.styleable.PullToSwitch_ptsHeaderTipsColor)) {
			ColorStateList colors = attrs.getColorStateList(R.styleable.PullToSwitch_ptsHeaderTipsColor);
			if (null != colors)
				setTextColor(colors);
		}
		if (attrs.hasValue(R.styleable.PullToSwitch_ptsHeaderTitleColor)) {
			ColorStateList colors = attrs.getColorStateList(R.styleable.PullToSwitch_ptsHeaderTitleColor);
			if (null != colors)
				setHeaderTitleTextColor(colors);
		}

		// Try and get defined drawable from Attrs
		Drawable imageDrawable = null;
		// Drawable precedence, lowest to highest: this generic attribute, then the deprecated
		// Top/Bottom attribute, then Start/End for the current mode; the subclass default is used
		// only when all are absent. Example: PULL_FROM_START with ptsDrawable and ptsDrawableTop
		// but no Start ends with the Top drawable and logs a deprecation warning.
		if (attrs.hasValue(R.styleable.PullToSwitch_ptsDrawable)) {
			imageDrawable = attrs.getDrawable(R.styleable.PullToSwitch_ptsDrawable);
		}

		// Check Specific Drawable from Attrs, these overrite the generic
		// drawable attr above
		switch (mode) {
			case PULL_FROM_END:
				if (attrs.hasValue(R.styleable.PullToSwitch_ptsDrawableEnd)) {
					imageDrawable = attrs.getDrawable(R.styleable.PullToSwitch_ptsDrawableEnd);
				} else if (attrs.hasValue(R.styleable.PullToSwitch_ptsDrawableBottom)) {
					Utils.warnDeprecation("ptrDrawableBottom", "ptrDrawableEnd");
					imageDrawable = attrs.getDrawable(R.styleable.PullToSwitch_ptsDrawableBottom);
				}
				break;
			default:
				if (attrs.hasValue(R.styleable.PullToSwitch_ptsDrawableStart)) {
					imageDrawable = attrs.getDrawable(R.styleable.PullToSwitch_ptsDrawableStart);
				} else if (attrs.hasValue(R.styleable.PullToSwitch_ptsDrawableTop)) {
					Utils.warnDeprecation("ptrDrawableTop", "ptrDrawableStart");
					imageDrawable = attrs.getDrawable(R.styleable.PullToSwitch_ptsDrawableTop);
				}
				break;
		}

		// If we don't have a user defined drawable, load the default
		if (null == imageDrawable) {
			imageDrawable = context.getResources().getDrawable(getDefaultDrawableResId());
		}

		// Set Drawable
		setLoadingDrawable(imageDrawable);
		
		// Leaves a freshly built header in the same visible state as one reset after use.
		reset();
	}

	/**
	 * getLayoutParams is null until this view has params, usually once added to a parent, so
	 * calling this earlier throws a NullPointerException.
	 */
	public final void setHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		requestLayout();
	}

	public final void setWidth(int width) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		requestLayout();
	}

	/**
	 * Measures the inner frame, not this view, so the value is the content's own height however
	 * far the header is stretched, and zero before the first layout.
	 */
	public final int getContentSize() {
		return mInnerLayout.getHeight();
	}

	public final void onPull(float scaleOfLayout) {
	}

	public final void pullToSwitch() {
		pullToSwitchImpl();
	}

	public final void releaseToSwitch() {
		releaseToSwitchImpl();
	}

	/**
	 * The image is made visible before resetImpl so a subclass can still hide it, but the title is
	 * made visible afterwards, overriding any hiding done in resetImpl.
	 */
	public final void reset() {
		mHeaderImage.setVisibility(View.VISIBLE);
		resetImpl();
		if (mHeaderTitleText != null) {
			mHeaderTitleText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The hook runs after the image view already holds the drawable.
	 */
	@Override
	public final void setLoadingDrawable(Drawable imageDrawable) {
		mHeaderImage.setImageDrawable(imageDrawable);
		onLoadingDrawableSet(imageDrawable);
	}

	private void setHeaderTitleText(CharSequence label) {
		if (null != mHeaderTitleText) {
			mHeaderTitleText.setVisibility(View.VISIBLE);
			mHeaderTitleText.setText(label);
		}
	}

	private void setHeaderTitleTextAppearance(int value) {
		if (null != mHeaderTitleText) {
			mHeaderTitleText.setTextAppearance(getContext(), value);
		}
	}
	
	private void setHeaderTitleTextColor(ColorStateList color) {
		if (null != mHeaderTitleText) {
			mHeaderTitleText.setTextColor(color);
		}
	}
	
	private void setTextAppearance(int value) {
		if (null != mHeaderTitleText) {
			mHeaderTitleText.setTextAppearance(getContext(), value);
		}
	}

	private void setTextColor(ColorStateList color) {
		if (null != mHeaderTitleText) {
			mHeaderTitleText.setTextColor(color);
		}
	}

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToSwitchImpl();

	protected abstract void releaseToSwitchImpl();

	protected abstract void resetImpl();

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void switchingImpl();

	/**
	 * Unlike the private helpers, this has no null check on the title view, so the layout must
	 * contain the title id.
	 */
	@Override
	public void setHeaderTitleStr(CharSequence titleStr) {
		mHeaderTitleStr = titleStr;
		mHeaderTitleText.setText(mHeaderTitleStr);
	}
}
