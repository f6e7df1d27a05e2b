/*
 * Shows one page of the intro pager. newInstance stores the image array and this page's position
 * in the arguments, and onCreateView picks imageIds[position]. Only the last page gets a click
 * listener, which finishes the host activity.
 */
package com.mibedex.pento.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibedex.pento.R;

/**
 * 引导页的一页：显示图片组中自己位置的图片，最后一页点击后结束引导
 */
public class IntroFragment extends Fragment {

	private static final String KEY_IMAGE_IDS = "ImageIds";
	private static final String KEY_POSITION = "Position";

	public static IntroFragment newInstance(int[] imageIds, int position) {
		IntroFragment fragment = new IntroFragment();
		Bundle args = new Bundle();
		args.putIntArray(KEY_IMAGE_IDS, imageIds);
		args.putInt(KEY_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_intro, container, false);
		ImageView image = (ImageView) rootView.findViewById(R.id.iv_intro_image);
		// Arguments are read without a null check, so the fragment must be created through
		// newInstance with a position inside the array.
		int[] imageIds = getArguments().getIntArray(KEY_IMAGE_IDS);
		int position = getArguments().getInt(KEY_POSITION);
		image.setImageResource(imageIds[position]);
		// With 4 images, only position 3 gets the closing click.
		if (position == imageIds.length - 1) {
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		return rootView;
	}
}
