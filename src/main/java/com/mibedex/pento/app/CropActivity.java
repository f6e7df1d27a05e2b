/*
 * Lets the user move and zoom an image, read from the "ImageUri" extra, under a fixed mask, then
 * crops the area under the mask. The mask is a board cover for type 1 or an avatar for type 2; the
 * default is 2. Once layout has been measured, a pre-draw listener fits the image to the mask and
 * hands both views to MultiPointTouchListener. Confirming captures the image view as drawn and
 * cuts out the mask's rectangle. It scales that to 180 px wide, saves a JPEG in the disk cache
 * directory and returns its path as "CropImagePath" with RESULT_OK. Cancel returns
 * RESULT_CANCELED.
 */
package com.mibedex.pento.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.utils.BitmapTools;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.MultiPointTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class CropActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = CropActivity.class.getSimpleName();
	Uri uri = null;
	Bitmap bitmap = null;
	ImageView cropImageView;
	ImageView cropMask;
	ImageView croppedImage;
	LoadingDialog mLoadingDialog;
	int cropType;
	MultiPointTouchListener multiPointTouchListener;
	/**
	 * Guards the initial fit so it runs once, since onPreDraw is called before every frame.
	 */
	boolean hasMeasured;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		
		findViewById(R.id.use_image).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		FrameLayout imageLayout = (FrameLayout) findViewById(R.id.image_layout);
		cropImageView = (ImageView) findViewById(R.id.crop_image);
		cropMask = (ImageView) findViewById(R.id.crop_mask);
		croppedImage = (ImageView) findViewById(R.id.croped_image);
		
		multiPointTouchListener = new MultiPointTouchListener();
		
		cropImageView.setOnTouchListener(multiPointTouchListener);
		
		
		if(getIntent() != null && getIntent().getExtras() != null){
			uri = getIntent().getExtras().getParcelable("ImageUri");
			// Without a "CropType" extra, the avatar mask (type 2) is used.
			cropType = getIntent().getExtras().getInt("CropType",2);
		}
		
		
		
		Bitmap bitmap = BitmapTools.obtainBitmap(this, uri);
		// If the image cannot be decoded, a toast is shown and the activity finishes.
		if(bitmap != null){
			cropImageView.setImageBitmap(bitmap);
		}else{
			Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		// Any type other than 1 or 2 keeps whatever mask the layout defines.
		switch (cropType) {
		case 1:
			cropMask.setImageResource(R.drawable.crop_board_cover);
			break;
		case 2:
			cropMask.setImageResource(R.drawable.crop_avatar);
			break;
		default:
			break;
		}
		

		
		mLoadingDialog = new LoadingDialog(this);
		// Measured sizes and positions are 0 until layout has happened, so the fit waits for the
		// first pre-draw.
		ViewTreeObserver vto = imageLayout.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@SuppressWarnings("unused")
			@Override
			public boolean onPreDraw() {
				if(!hasMeasured){
					
				
				Matrix matrix = new Matrix();
				
				int h = cropImageView.getDrawable().getMinimumHeight();
				int w = cropImageView.getDrawable().getMinimumWidth();
				
				int cropMaskHeight = cropMask.getMeasuredHeight();
				int cropMaskWidth = cropMask.getMeasuredWidth();
				int cropMaskLeft = 0;
				int cropMaskTop = 0;
				
				int cropImageHeight = cropImageView.getMeasuredHeight();
				int cropImageWidth = cropImageView.getMeasuredWidth();
				int cropImageLeft = cropImageView.getLeft();
				int cropImageTop = cropImageView.getTop();
				
				float scale;
				float dx;
				float dy;
				
				cropMaskLeft = cropMask.getLeft();
				cropMaskTop = cropMask.getTop();
				
				// The image is scaled so that its shorter side fills the mask. A tall image, for
				// example 300x500 under a 600-wide mask, gets scale 2 and is drawn 600x1000. It is
				// aligned to the mask's left edge and centred vertically: in a 1200-high view, dy
				// is (1200-1000)/2 = 100. A wide or square image is matched to the mask height
				// instead. It is centred across the mask width and aligned to the mask's top.
				if(h > w){
					scale = (float)cropMaskWidth/w;
					dx = cropMaskLeft - cropImageLeft;
					dy = (cropImageHeight - scale*h)/2;
				}else{
					scale = (float)cropMaskHeight/h;
					dx = (cropMaskWidth - w*scale)/2;
					dy = cropMaskTop - cropImageTop ;
				}
				
				matrix.postScale(scale, scale);
				matrix.postTranslate(dx, dy);
				cropImageView.setImageMatrix(matrix);
				// The touch listener gets both views only after the first fit.
				multiPointTouchListener.setMaskView(cropMask);
				multiPointTouchListener.setCropImageView(cropImageView);
				hasMeasured = true;
				}
				// Returning true lets the frame draw.
				return true;
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.use_image:
			cropImage();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		if(mLoadingDialog != null){
			mLoadingDialog.forceDismiss();
		}
		super.onDestroy();
	}
	
	private void cropImage(){
		mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
		// Both screen positions are read so their difference gives the mask's offset inside the
		// image view. With the mask at (0,300) and the image at (0,200), the offset is dx 0, dy
		// 100.
		int[] location = new int[2];
		cropMask.getLocationOnScreen(location);
		int maskX = location[0];
		int maskY = location[1];
		float maskWidth = cropMask.getWidth();
		float maskHeight = cropMask.getHeight();
		cropImageView.getLocationOnScreen(location);
		int imageX = location[0];
		int imageY = location[1];
		int dx = maskX - imageX;
		int dy = maskY - imageY;
		cropImageView.setDrawingCacheEnabled(true);
		cropImageView.buildDrawingCache();
		// Captures the view as currently drawn, including the user's pan and zoom, so cropping
		// works on what is on screen.
		Bitmap bitmap = loadBitmapFromView(cropImageView);
		if(bitmap == null){
			mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "图片生成异常,请重试", null);
		}else{
			// Source rectangle in the snapshot, of mask size at the mask's offset. It is copied
			// 1:1 into a new bitmap of the same size.
			Rect r = new Rect(dx, dy, (int) (dx + maskWidth), (int) (dy + maskHeight));
			int width = r.width();
			int height = r.height();
			Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(croppedImage);
			Rect dstRect = new Rect(0, 0, width, height);
			canvas.drawBitmap(bitmap, r, dstRect, null);
			cropImageView.setDrawingCacheEnabled(false);
			
			
			// Both known types scale the crop to 180 px wide, keeping its aspect ratio. A 720-wide
			// crop gives sx 0.25, so 720x720 becomes 180x180. Other types keep the original size.
			float sx = 1F;
			switch (cropType) {
			case 1:
				sx = 180F/croppedImage.getWidth();
				break;
			case 2:
				sx = 180F/croppedImage.getWidth();
				break;
			default:
				break;
			}


			Bitmap scaledCroppedImage = bitmapScale(croppedImage, sx, sx);
			// The path is null if writing failed, and that null is what the result intent carries.
			String croppedImagePath = saveCroppedBitmap(scaledCroppedImage);
			
			// All three bitmaps are recycled once the file is written, since only the path is
			// returned.
			if(!scaledCroppedImage.isRecycled()){
				scaledCroppedImage.recycle();
			}
			if(!croppedImage.isRecycled()){
				croppedImage.recycle();
			}
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}
			Intent intent = new Intent();
			intent.putExtra("CropImagePath", croppedImagePath);
			setResult(Activity.RESULT_OK, intent);
			mLoadingDialog.dismiss();
			finish();
		}
	}
	
	
	public static Bitmap convertViewToBitmap(View view){  
        // Measures with UNSPECIFIED specs so the view takes its natural size. It is then laid out
        // at that size and its drawing cache is returned.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,   
        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,  
        View.MeasureSpec.UNSPECIFIED));  
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
        view.buildDrawingCache();  
        Bitmap bitmap = view.getDrawingCache();  
        return bitmap;  
     }  
	
	private  static Bitmap bitmapScale(Bitmap bitmap, float sx, float sy) {
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(sx, sy);
		// Filtering is enabled so that downscaling is smoother.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
	}

	
	
	private static final String CROPPED_IMAGE ="cropped_image.jpg";
	public String saveCroppedBitmap(Bitmap bmp){
		// A random UUID is appended to the name, so each crop writes a new file rather than
		// replacing an earlier one.
		File file = new File(PentoUtils.getDiskCacheDir(this), CROPPED_IMAGE+UUID.randomUUID());
		if(file.exists()){
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The image is written as JPEG at quality 80. Any exception is printed and the method
			// returns null instead of a path.
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static Bitmap loadBitmapFromView(View v) {
		// Returns null for a null view. Otherwise it draws the view into an RGB_565 bitmap of its
		// current size, shifted by the scroll offset so the visible content lands at the origin.
		if(v == null) {
			return null;
		}
		//按指定大小创建位图
		Bitmap screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(screenshot);
		c.translate(-v.getScrollX(), -v.getScrollY());
		v.draw(c);
		return screenshot;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page tracking that onResume starts under the same TAG.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	
	
	
}
