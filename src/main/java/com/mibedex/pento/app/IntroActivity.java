/*
 * Shows five intro images in a swipeable pager with a circle page indicator. Each page is an
 * IntroFragment built from the whole image array and its position. The indicator hides on the last
 * page and reappears when the user swipes back.
 */
package com.mibedex.pento.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;
import com.mibedex.pento.R;
import com.mibedex.pento.fragment.IntroFragment;

public class IntroActivity extends FragmentActivity{

    private int[] IMAGE_IDS = {
            R.drawable.pento_intro_1,R.drawable.pento_intro_2,R.drawable.pento_intro_3,
            R.drawable.pento_intro_4,R.drawable.pento_intro_5
    };
    
    public final static boolean isDisplay = false;
    ViewPager mViewPager;
    CirclePageIndicator pageIndicator;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
        mViewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        // FragmentPagerAdapter keeps fragments it has created in the fragment manager, so getItem
        // is only called for a position that has no fragment yet.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return IntroFragment.newInstance(IMAGE_IDS, position);
            }

            @Override
            public int getCount() {
                return IMAGE_IDS.length;
            }
        });
        pageIndicator = (CirclePageIndicator) findViewById(R.id.guide_page_indicator);
        pageIndicator.setViewPager(mViewPager);
        // Registered on the indicator, which takes the pager's page-change events after
        // setViewPager and passes them on.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // With five images the last index is 4, so only that page hides the dots.
                if (position == IMAGE_IDS.length -1) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
            }

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

        });
	}
}
