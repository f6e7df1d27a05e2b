/*
 * Base for fragments hosted by HomeActivity. On attach it wraps the page in a SlidingLayout whose
 * opened panel pops and removes this fragment, then resets the home sliding menu according to the
 * type of the new top fragment. It also registers a user profile callback that forwards results to
 * overridable hooks and derives an unread count; the callback is removed again on detach. On stop
 * it cancels pending requests for the fragment, and on destroy it hands the fragment to LeakCanary
 * to watch.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.squareup.leakcanary.RefWatcher;
import com.mibedex.pento.R;
import com.mibedex.pento.app.FragmentNavManager;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.manager.UserProfileManager;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.utils.request.RequestManager;
import com.mibedex.pento.view.slidingback.SlidingLayout;

public class BaseFragment extends Fragment {

	public HomeActivity home;
	/**
	 * While false, both the swipe gesture and remove() stay off; subclasses set it once they are
	 * ready.
	 */
	public boolean isAllowFinish = false;
	public FragmentNavManager mFragmentNavManager;
    private BaseFragmentUserProfileCallback mUserProfileCallback;
	
	public SlidingLayout swipeRightBackLayout;

	
	@Override
	public void onAttach (Activity activity)
	{
		super.onAttach(activity);
		
		// The host must be a HomeActivity, or this cast throws.
		home = (HomeActivity) getActivity(); 
		mFragmentNavManager = home.getFragmentNavManager();
    	swipeRightBackLayout = new SlidingLayout(home);
    	// The gesture state is taken from isAllowFinish at attach time; a later change needs
    	// another setEnableGesture call.
    	swipeRightBackLayout.setEnableGesture(isAllowFinish);
    	swipeRightBackLayout.setShadowResource(R.drawable.sliding_back_shadow);
    	swipeRightBackLayout.setSliderFadeColor(0x00000000);
    	
    	FrameLayout frameLayout = new FrameLayout(activity);
    	swipeRightBackLayout.addView(frameLayout);
    	
		swipeRightBackLayout.setPanelSlideListener(new SlidingLayout.SimpleSlideListener(){

			@Override
			public void onPanelOpened(View panel) {
				super.onPanelOpened(panel);
				
				// Pop, the onScrollToFinish hook and removal run in this order before the menu is
				// restored, so peekFromStack sees the page underneath.
				mFragmentNavManager.popFromStack();
				
				onScrollToFinish();
		        mFragmentNavManager.removeFragment(BaseFragment.this);
		        
		        // 根据返回后栈顶的页面恢复侧滑菜单
		        Fragment topFragment = mFragmentNavManager.peekFromStack();
		        if(topFragment instanceof UserCenterFragment){
		        	Bundle args = topFragment.getArguments();
		        	// A UserCenterFragment re-enables the menu only when its "Top" argument is
		        	// true.
		        	boolean isTop = args.getBoolean("Top");
		        	if(isTop){
		        		home.getSlidingMenu().setSlidingEnabled(true);
		        		home.getSlidingMenu().setMode(0);
		        	}
		        }else if(topFragment instanceof DiscoveryFragment || topFragment instanceof PentoFragment){
		        	home.getSlidingMenu().setMode(0);
            	    home.getSlidingMenu().setSlidingEnabled(true);
		        }else if(topFragment instanceof SubscriptionFragment || topFragment instanceof CollectionFragment){
		        	home.getSlidingMenu().setSlidingEnabled(true);
		        	home.getSlidingMenu().setMode(2);
		        }

			}
			
		});
        mUserProfileCallback = new BaseFragmentUserProfileCallback();
        UserProfileManager.getInstance().addUserProfileCallback(mUserProfileCallback);
	}
	
	/**
	 * Maps false to menu mode 0 and true to mode 2.
	 */
	public void setAllowSwipeToRight(boolean allow){
		if(!allow){
			home.getSlidingMenu().setMode(0);
    	}else{
    		home.getSlidingMenu().setMode(2);
    	}
	}
	
	public void remove()
	{
		// Does nothing until finishing is allowed and the swipe layout exists.
		if(checkAllowFinish() && swipeRightBackLayout != null)
		{
			swipeRightBackLayout.scrollToFinish();
		}
		
	}
	
	public boolean checkAllowFinish()
	{
		return isAllowFinish;
	}
	
    /**
     * Hook for subclasses, run after the fragment is popped and before it is removed.
     */
    public void onScrollToFinish() 
    {
        
    }
    
	@Override
	public void onDetach() {
		super.onDetach();
	    // The callback registered in onAttach is unregistered here, pairing each attach with a
	    // detach.
	    if (mUserProfileCallback!=null) {
	        UserProfileManager.getInstance().removeUserProfileCallback(mUserProfileCallback);
        }
	}
	
	protected void onUserProfileCallback(int status,UserModel user,boolean isAuto){}
	
	protected void onChangedUnread(int unread){}
	
	private final class BaseFragmentUserProfileCallback implements UserProfileManager.UserProfileCallback{

	    @Override
	    public void onResult(int status, UserModel user, boolean isAuto) {
	        onUserProfileCallback(status, user, isAuto);
	        // Unread is new_message plus pm_unread_count, e.g. 3 and 2 give 5, or 0 when counts is
	        // null; it is reported only for status 0 with a non-null user.
	        if ((status==0)&&user!=null) {
	            int count = 0;
	            if (user.counts == null) {
                    count = 0;
                }else {
                    count = user.counts.new_message + user.counts.pm_unread_count;
                }
                onChangedUnread(count);
            }
	    }
	    
	}
	
	@Override
	public void onStop() {
	    // Pending requests associated with this fragment are cancelled every time it stops.
	    RequestManager.cancelPendingRequests(this);
	    super.onStop();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    RefWatcher refWatcher = PentoApp.getRefWatcher(getActivity());
        // Once destroyed the fragment should become collectable; LeakCanary reports it if it stays
        // reachable.
        refWatcher.watch(this);
	}

}
