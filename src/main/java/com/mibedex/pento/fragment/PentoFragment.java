/*
 * Hosts the pento screen: it inflates its layout, wires a menu button, a two-item menu indicator
 * and a search area, and swaps child fragments inside a sub-container. Attaching asks the user
 * profile manager to refresh user info. Once the activity is created, views are looked up,
 * listeners are registered and the recommend child is shown. The indicator switches between the
 * recommend child (index 0) and the interest child (index 1), and an unread badge follows the
 * count passed to onChangedUnread.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibedex.pento.R;
import com.mibedex.pento.listener.OnClickListener;
import com.mibedex.pento.manager.UserProfileManager;
import com.mibedex.pento.model.SearchParams;
import com.mibedex.pento.view.MenuLayout;

/**
 * pento所属
 * 
 */
public class PentoFragment extends BaseFragment {
	@SuppressWarnings("unused")
	private static final String TAG = PentoFragment.class.getSimpleName();
	private View mRootView;
	private Button mBtnMenu;
	private ImageView mIvUnread;
	private MenuLayout mMlMenu;
	private LinearLayout mLlSearch;
	private ImageView mIvSearch;
	PentoInterestFragment interestFragment;
	PentoRecommendFragment recommendFragment;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The refresh is requested on every attach, before any view of this fragment exists.
		UserProfileManager.getInstance().refreshUserInfo(false);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_pento_layout, container, false);
		// The sliding menu is enabled while this screen is shown; PentoInterestAddFragment turns
		// it off and back on when it finishes.
		home.getSlidingMenu().setSlidingEnabled(true);
		// This screen cannot be swiped away.
		setAllowSwipeToRight(false);
		return mRootView;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before registerListener, because the listeners are set on the fields
		// it fills.
		initView();
		registerListener();
		recommendFragment = new PentoRecommendFragment();
		// replace keeps a single child in pento_sub_container, so the screen starts in the index 0
		// state.
		getChildFragmentManager().beginTransaction().replace(R.id.pento_sub_container, recommendFragment).commit();
	}

	/**
	 * 初始化view
	 */
	private void initView(){
		mBtnMenu = (Button) mRootView.findViewById(R.id.btn_pento_v2_menu);
		mIvUnread = (ImageView) mRootView.findViewById(R.id.iv_pento_v2_unread);
		mMlMenu = (MenuLayout) mRootView.findViewById(R.id.ml_pento_v2_menu);
		mLlSearch = (LinearLayout) mRootView.findViewById(R.id.ll_fragment_pento_search);
		mIvSearch =  (ImageView) mRootView.findViewById(R.id.iv_pento_v2_search);
	}
	/**
	 * 注册监听器
	 */
	private void registerListener(){
		mBtnMenu.setOnClickListener(new PentoMenuBtnClickListener());
		mMlMenu.setOnMenuIndicatorChangedListener(new PentoMenuIndicatorChangedListener());
		mLlSearch.setOnClickListener(new PentoSearchBtnClickListener());
	}
	@Override
	protected void onChangedUnread(int unread){
		super.onChangedUnread(unread);
		// A zero or negative count hides the badge; INVISIBLE keeps its layout space.
		if(unread > 0){
			mIvUnread.setVisibility(View.VISIBLE);
		}else{
			mIvUnread.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 菜单按钮点击监听器
	 *
	 */
	private final class PentoMenuBtnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// An open menu is closed by toggle; a closed one is opened. Both are animated.
			if(home.getSlidingMenu().isMenuShowing()){
				home.getSlidingMenu().toggle(true);
			}else{
				home.getSlidingMenu().showMenu(true);
			}
		}
	}
	/**
	 * 菜单伸缩指示器变化监听器
	 *
	 */
	private final class PentoMenuIndicatorChangedListener implements MenuLayout.OnMenuIndicatorChangedListener{
		@Override
		public void onIndicatorChanged(int index) {
			// Each selection of index 0 builds a new recommend instance; indexes other than 0 and
			// 1 are ignored.
			if(index == 0){
				recommendFragment = new PentoRecommendFragment();
				getChildFragmentManager().beginTransaction().replace(R.id.pento_sub_container, recommendFragment).commit();
			}else if(index == 1){
				// The null check covers index 1 being chosen while the recommend child is already
				// gone; the reference is dropped once its head is removed.
				if(recommendFragment != null){
					recommendFragment.removeHeadFromIgnoredView();
					recommendFragment = null;
				}
				getChildFragmentManager().beginTransaction().replace(R.id.pento_sub_container, new PentoInterestFragment()).commit();
			}
		}
	}

	private final class PentoSearchBtnClickListener extends OnClickListener{
		@Override
		public void onClick(View v) {
			// Navigation to search happens only when checkClick() returns true.
			if(checkClick()){
				home.getFragmentNavManager().toSearch(SearchParams.SearchFrom.PENTO);
			}
		}
	}
}
