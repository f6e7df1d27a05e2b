/*
 * A full-screen image viewer that pages through URLs passed in the intent, shows a "current/total"
 * counter, closes on a photo tap, and saves the shown image to the gallery. onCreate must find the
 * views first, then read the extras and build the adapter, then attach listeners, because
 * registerListener needs the adapter to exist. mCutPosition is the shared state: the page listener
 * updates it, and both the counter and the save button read it. Analytics page tracking starts in
 * onResume and ends in onPause.
 */
package com.mibedex.pento.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.CheckPictureAdapter;
import com.mibedex.pento.utils.SaveBitmapTools;
import com.mibedex.pento.view.HackyViewPager;
import com.mibedex.pento.view.LoadingDialog;

import uk.co.senab.photoview.PhotoView;

public class CheckPictureActivity extends BaseActivity {
	
	private String[] mUrls;
	private Context context = CheckPictureActivity.this;
	/**
	 * Intent extra keys: callers put the starting index under the position key and a String array
	 * of image URLs under the URLs key.
	 */
	public static final String CHECK_PICTURE_POSITION_KEY = "Postion";
	public static final String CHECK_PICTURE_URLS_KEY = "Urls";
	private static final String TAG = CheckPictureActivity.class.getSimpleName();
	/**
	 * Index of the page now shown. It starts from the intent extra, changes on page selection, and
	 * is read when saving.
	 */
	private int mCutPosition;
	
	private CheckPictureAdapter mAdapter;
	
	
	private HackyViewPager mHvpPager;
	private TextView mTvNumber;
	private ImageView mIvSave;
	
	private LoadingDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_picture_layout);
		initView();
		loadDataAndShowUi();
		registerListener();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mHvpPager = (HackyViewPager) findViewById(R.id.hvp_check_picture_pager);
		mTvNumber = (TextView) findViewById(R.id.tv_check_picture_number);
		mIvSave = (ImageView) findViewById(R.id.iv_check_picture_save);
	}
	
	
	/**
	 * 获取数据并显示UI
	 */
	private void loadDataAndShowUi() {
		mHvpPager.setOffscreenPageLimit(-1);
		
		mDialog = new LoadingDialog(this);
		
		// Without extras, mUrls stays null and the position stays 0. formatNumber then leaves the
		// counter text unchanged.
		if(getIntent() != null && getIntent().getExtras()!=null){
			mCutPosition = getIntent().getExtras().getInt(CHECK_PICTURE_POSITION_KEY);
			mUrls = getIntent().getExtras().getStringArray(CHECK_PICTURE_URLS_KEY);
		}

		formatNumber();

		mAdapter = new CheckPictureAdapter(context,mUrls);
		mHvpPager.setAdapter(mAdapter);
		// Called after setAdapter so the pager can jump to the requested starting page.
		mHvpPager.setCurrentItem(mCutPosition);
	}

	/**
	 * 注册监听
	 */
	private void registerListener() {
		// Runs after loadDataAndShowUi because mAdapter is only created there.
		mHvpPager.setOnPageChangeListener(new PicturePageChangeListener());
		mIvSave.setOnClickListener(new SaveBtnClickListener());
		mAdapter.setOnPictureTapListener(new CheckPictureTapListener());
	}
	
	/**
	 * 将Drawable转成Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;
		if (drawable == null) {
			return null;
		}
		// Uses ARGB_8888 when the drawable is not opaque so transparency is kept; otherwise
		// RGB_565, which uses half the memory per pixel. Bounds are set to the intrinsic size so
		// the whole drawable fills the bitmap.
		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 格式化当前图片说明(例如 1/9)
	 */
	private void formatNumber() {
		if(mUrls != null){
			// The counter is one-based: position 0 of 9 URLs shows "1/9".
			mTvNumber.setText(String.format("%d/%d", mCutPosition + 1,mUrls.length));
		}
	}


	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page tracking that onResume started under the same TAG.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}



	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDialog != null){
			// The dialog is created in loadDataAndShowUi; this closes it when the activity is
			// destroyed.
			mDialog.forceDismiss();
		}
	}



	private final class CheckPictureTapListener implements CheckPictureAdapter.OnPictureTapListener{

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// Any tap on a photo closes the viewer.
			finish();
		}
		
	}
	
	
	private final class PicturePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the shared position current so the counter and the save button both act on the
			// visible page.
			mCutPosition = position;
			formatNumber();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	}
	
	private final class SaveBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mDialog.show(LoadingDialog.LoadingType.LOADING, "保存中...");
			// The current page is found by using its position as a view id, so this only succeeds
			// when the page view carries that id. If no view is found, the dialog reports failure.
			PhotoView cutView = (PhotoView) mHvpPager.findViewById(mCutPosition);
			if(cutView == null){
				mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "保存失败", null);
			}else{
				// A page with no drawable yet gives a null bitmap, which is reported as a failure
				// below.
				Bitmap saveBitmap = drawableToBitmap(cutView.getDrawable());
				if(saveBitmap == null){
					mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "保存失败", null);
				}else{
					boolean result = SaveBitmapTools.saveBitmap(context, saveBitmap);
					if(result){
						// The success message stays up for 600 ms; failures use dismissWithType
						// instead.
						mDialog.showForAWhile(LoadingDialog.LoadingType.SUCCESS, "图片已保存到相册！", 600);
					}else{
						mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "保存失败", null);
					}
				}
			}
		}
		
	}

}
