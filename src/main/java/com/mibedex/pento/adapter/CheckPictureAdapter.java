/*
 * Pages through an array of image URLs, one zoomable photo per page, with a progress bar while
 * each image downloads. Each page is inflated and added when the pager asks for it. Its image is
 * fetched asynchronously through the shared ImageLoader with the options built in the constructor,
 * and the bar is hidden once loading completes, fails or is cancelled. Taps on any photo are
 * passed to a single listener set by the caller.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.mibedex.pento.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CheckPictureAdapter extends PagerAdapter {
	
	private static final String TAG = CheckPictureAdapter.class.getSimpleName();

	private Context mContext;
	private String[] mUrls;
	private LayoutInflater mInflater;
	private DisplayImageOptions mOptions;


	public CheckPictureAdapter(Context context, String[] urls) {
		mContext = context;
		mUrls = urls;
		// The same default drawable stands in while loading, for an empty URI and on failure;
		// results are cached both in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.subscription_list_pin_default_image)
            .showImageForEmptyUri(R.drawable.subscription_list_pin_default_image)
            .showImageOnFail(R.drawable.subscription_list_pin_default_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
		mInflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null array gives zero pages rather than failing.
		return mUrls != null ? mUrls.length : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The object handed back by instantiateItem is the page view itself, so an identity
		// comparison is enough.
		return arg0 == arg1;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    // Removes the view that instantiateItem added, so pages the pager no longer keeps leave
	    // the container.
	    container.removeView((View) object);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.check_picture_item_layout, null);
		final PhotoView photoView = (PhotoView) view.findViewById(R.id.pv_check_picture_item_view);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.pb_check_picture_item_bar);
		// The photo's view id becomes the page index.
		photoView.setId(position);
		container.addView(view);
		photoView.setOnPhotoTapListener(new PictureTapListener());
		// Loads into no target view; the callbacks below place the bitmap on the captured photo
		// view themselves. Failure and cancellation fall back to the default drawable.
		ImageLoader.getInstance().loadImage(mUrls[position], null, mOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				photoView.setImageResource(R.drawable.subscription_list_pin_default_image);
				progress.setVisibility(ProgressBar.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				photoView.setImageBitmap(loadedImage);
				progress.setVisibility(ProgressBar.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				photoView.setImageResource(R.drawable.subscription_list_pin_default_image);
				progress.setVisibility(ProgressBar.GONE);
			}
		}, new ImageLoadingProgressListener() {
			
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// Shows the bar until the bytes received reach the total: 40 of 100 keeps it
				// visible, while 100 of 100 hides it.
				if (current >= total) {
					progress.setVisibility(ProgressBar.GONE);
				} else {
					progress.setVisibility(ProgressBar.VISIBLE);
				}
			}
		});
		return view;
	}


	private OnPictureTapListener listener;

	public void setOnPictureTapListener(OnPictureTapListener listener) {
		this.listener = listener;
	}

	public static abstract interface OnPictureTapListener {
		public abstract void onPhotoTap(View view, float x, float y);
	}

	/**
	 * Adapts the photo library's tap callback to this adapter's listener. The listener is read on
	 * each tap, so one set later still receives taps, and nothing is sent while it is null.
	 */
	private final class PictureTapListener implements
			PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			if (listener != null) {
				listener.onPhotoTap(view, x, y);
			}
		}
	}
}
