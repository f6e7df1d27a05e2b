package com.mibedex.pento.library.pulltoswitch.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.mibedex.pento.library.pulltoswitch.PullToSwitchBase;
import com.mibedex.pento.library.pulltoswitch.R;

/**
 * The header and footer of PullToSwitchBase: the image, turned over for the footer, flips half a
 * turn once the pull is far enough to switch on release, and flips back if the pull gets shorter.
 */
@SuppressLint("ViewConstructor")
public class FlipSwitchLoadingLayout extends SwitchLoadingLayout {

	static final int FLIP_ANIMATION_DURATION = 150;

	private final Animation mRotateAnimation;
	private final Animation mResetRotateAnimation;

	public FlipSwitchLoadingLayout(Context context, PullToSwitchBase.Mode mode, TypedArray attrs) {
		super(context, mode, attrs);

		// The sign picks the turning direction for each mode. The reset animation turns the same
		// angle back to 0.
		final int rotateAngle = mode == PullToSwitchBase.Mode.PULL_FROM_START ? -180 : 180;
		mRotateAnimation = createRotation(0, rotateAngle);
		mResetRotateAnimation = createRotation(rotateAngle, 0);
	}

	/**
	 * The image turns about its own centre. fillAfter keeps the end angle once the animation is
	 * over, so the image stays turned until clearAnimation.
	 */
	private static Animation createRotation(float fromDegrees, float toDegrees) {
		Animation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(ANIMATION_INTERPOLATOR);
		animation.setDuration(FLIP_ANIMATION_DURATION);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Runs from the base constructor too, so it only uses the base's fields.
	 */
	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
		if (null == imageDrawable) {
			return;
		}
		final int dWidth = imageDrawable.getIntrinsicWidth();
		final int dHeight = imageDrawable.getIntrinsicHeight();

		// A square image view, so the drawable is not clipped while it turns.
		ViewGroup.LayoutParams lp = mHeaderImage.getLayoutParams();
		// A 40x24 drawable gets a 40x40 view, leaving room for it at every angle of the turn.
		lp.width = lp.height = Math.max(dWidth, dHeight);
		mHeaderImage.requestLayout();

		// Centred, and upside down in the footer.
		mHeaderImage.setScaleType(ScaleType.MATRIX);
		Matrix matrix = new Matrix();
		// The drawable is centred in the square. For 40x24 it moves 0 right and (40 - 24) / 2 = 8
		// down. The rotation about the centre then happens after the move.
		matrix.postTranslate((lp.width - dWidth) / 2f, (lp.height - dHeight) / 2f);
		matrix.postRotate(mMode == PullToSwitchBase.Mode.PULL_FROM_END ? 180f : 0f, lp.width / 2f, lp.height / 2f);
		mHeaderImage.setImageMatrix(matrix);
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		// The image only turns at the release threshold.
	}

	@Override
	protected void pullToSwitchImpl() {
		// Back below the threshold: undo the flip shown on release.
		if (mRotateAnimation == mHeaderImage.getAnimation()) {
			mHeaderImage.startAnimation(mResetRotateAnimation);
		}
	}

	@Override
	protected void releaseToSwitchImpl() {
		mHeaderImage.startAnimation(mRotateAnimation);
	}

	@Override
	protected void resetImpl() {
		// This drops the angle the animation left behind. The footer's 180 degree matrix turn
		// stays.
		mHeaderImage.clearAnimation();
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_flip;
	}

	@Override
	protected void switchingImpl() {
		// The flipped image stays while the page switches.
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		((TextView) findViewById(R.id.left_symbol)).setTypeface(tf);
		((TextView) findViewById(R.id.pull_to_switch_header_title)).setTypeface(tf);
		((TextView) findViewById(R.id.right_symbol)).setTypeface(tf);
	}
}
