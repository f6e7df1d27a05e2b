/*
 * Drives page navigation inside HomeActivity. Each to... method builds a fragment, fills its
 * argument bundle, and either adds it over the current page or replaces the whole content area.
 * Adds go through addFragment, which slides the page in unless told not to, and pushes it onto
 * fragmentStack. Replaces go through replaceContentFragment, which empties the FragmentManager
 * back stack, removes every fragment held in fragmentStack, and pushes the new page as the only
 * entry, so the bottom entry serves as the base page. Every transaction is skipped once the
 * activity reports itself destroyed, and is committed allowing state loss.
 */
package com.mibedex.pento.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mibedex.pento.R;
import com.mibedex.pento.dataprovider.BasePageDataProvider;
import com.mibedex.pento.dataprovider.DataProviderManager;
import com.mibedex.pento.fragment.BaseFragment;
import com.mibedex.pento.fragment.BoardDetailFragment;
import com.mibedex.pento.fragment.CategoryDetailFragment;
import com.mibedex.pento.fragment.CollectionFragment;
import com.mibedex.pento.fragment.CustomTopicFragment;
import com.mibedex.pento.fragment.DiscoveryFragment;
import com.mibedex.pento.fragment.DomainFragment;
import com.mibedex.pento.fragment.InterestDetailFragment;
import com.mibedex.pento.fragment.MasterListFragment;
import com.mibedex.pento.fragment.MasterRecFragment;
import com.mibedex.pento.fragment.PentoFragment;
import com.mibedex.pento.fragment.PentoInterestAddFragment;
import com.mibedex.pento.fragment.PinCommentFragment;
import com.mibedex.pento.fragment.PinDetailFragment;
import com.mibedex.pento.fragment.PrivateMessageFragment;
import com.mibedex.pento.fragment.RightMenuFragment;
import com.mibedex.pento.fragment.SearchFragment;
import com.mibedex.pento.fragment.SubscriptionFragment;
import com.mibedex.pento.fragment.TopicBoardDetailsFragment;
import com.mibedex.pento.fragment.UserCenterFragment;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.CategoryModel;
import com.mibedex.pento.model.InterestModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.PrivateMessageItem;
import com.mibedex.pento.model.RecommendTopicModel;
import com.mibedex.pento.model.RightMenuType;
import com.mibedex.pento.model.SearchParams;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.request.RequestManager;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Fragment管理类 <br>
 */
public class FragmentNavManager {
	/** HomeActivity 引用 **/
	private HomeActivity mHomeActivity;
	/** 内容Fragment 栈 **/
	private Stack<Fragment> fragmentStack;

	/**
	 * 
	 * 构造函数<br>
	 * 
	 * @param activity
	 */
	public FragmentNavManager(HomeActivity activity) {
		this.mHomeActivity = activity;
		// The stack starts empty. It gets its base entry from the first replace or add, and then
		// holds the fragments in the order they were added.
		this.fragmentStack = new Stack<Fragment>();
	}

	/** 跳转到针详情页面 **/
	public void toPinDetailsFragment(PinModel pinModel) {
		// The whole model travels under "pin". The id-only overload below uses "pin_id" instead,
		// so the fragment receives a different key depending on which overload built it.
		PinDetailFragment fragment = new PinDetailFragment();
		// Bundle参数
		Bundle bundle = new Bundle();
		bundle.putSerializable("pin", pinModel);
		fragment.setArguments(bundle);
		// 添加到栈中
		this.addContentFragment(fragment, null);
	}
	
	public void toPinDetailsFragment(String pid) {
		PinDetailFragment fragment = new PinDetailFragment();
		// Bundle参数
		Bundle bundle = new Bundle();
		bundle.putSerializable("pin_id", pid);
		fragment.setArguments(bundle);
		// 添加到栈中
		this.addContentFragment(fragment, null);
	}
	
	/** 根据dataprovderKey跳转到pin详情页面 **/
	public void toPinDetailsFragment(String dataProviderKey, int listViewCurrentIndex, int boardInnerPinIndex) {
		//退出进入详情页面前 取消所有网络请求
		RequestManager.cancelAllPendingRequests();
		// The key must map to a registered provider of type BasePageDataProvider. Another provider
		// type fails the cast. An unknown key leaves the variable null, and the setCurrentIndex
		// call fails.
		PinDetailFragment fragment = new PinDetailFragment();
		BasePageDataProvider dataProvider = (BasePageDataProvider) DataProviderManager.getDataProvider(dataProviderKey);

		Bundle bundle = new Bundle();
		// The provider's position is set before the fragment exists, and the same two indexes also
		// go into the bundle. For example, row 3 of the list and pin 0 inside that board gives
		// CurrentPinIndex 3 and CurrentInnerIndex 0.
		dataProvider.setCurrentIndex(listViewCurrentIndex, boardInnerPinIndex);
		bundle.putInt("CurrentPinIndex", listViewCurrentIndex);
		bundle.putInt("CurrentInnerIndex", boardInnerPinIndex);
		bundle.putString("DataProviderKey", dataProviderKey);
		fragment.setArguments(bundle);
		this.addContentFragment(fragment, null);
	}

	/** 跳转到领域页面 **/
	public void toDomainFragment(String id) {
		//退出进入领域详情页面前 取消所有网络请求
		RequestManager.cancelAllPendingRequests();
		DomainFragment fragment = new DomainFragment();
		Bundle bundle = new Bundle();
		// The domain id is passed as a plain string under "domain".
		bundle.putString("domain", id);
		fragment.setArguments(bundle);
		this.addContentFragment(fragment, null);
	}

	/** 跳转到pin评论页面 **/
	public void toPinCommentFragment(PinModel pin) {
		PinCommentFragment fragment = new PinCommentFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("pin", pin);
		fragment.setArguments(bundle);
		this.addContentFragment(fragment, null);
	}
	
	/** 到Board详情页面 **/
	public void toBoardDetailsFragment(BoardModel board) {
		// The ordinary path: the page is added with the slide animation.
		toBoardDetailsFragment(board, false);
	}
	/** 到Board详情页面  允许右滑动退出Aty**/
	public void toBoardDetailsFragmentAllowRightSwipe(BoardModel board){
		// The same page, added without animation and with RightSwipeFlag set to true.
		toBoardDetailsFragment(board, true);
	}
	
	/** 到Board详情页面，rightSwipeFlag 为 true 时无动画添加 **/
	private void toBoardDetailsFragment(BoardModel board, boolean rightSwipeFlag) {
		// A null board does nothing: no fragment is built and nothing is pushed on the stack.
		if (null != board) {
			BoardDetailFragment fragment = new BoardDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("board", board);
			bundle.putBoolean("RightSwipeFlag", rightSwipeFlag);
			fragment.setArguments(bundle);
			// The flag both picks the animation-free add and is stored in the bundle, so the
			// fragment can read which way it was opened.
			if (rightSwipeFlag) {//无动画添加
				this.addContentFragmentWithoutAnimation(fragment ,null);
			} else {
				this.addContentFragment(fragment, null);
			}
		}
	}
	/** 进入话题详情页面 **/
	public void toTopicBoardDetailsFragment(RecommendTopicModel starRecommend , boolean isBanner) {
		if (null != starRecommend) {
			TopicBoardDetailsFragment fragment = new TopicBoardDetailsFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("RecommendTopic", starRecommend);
			bundle.putBoolean("recommend_topic_is_banner", isBanner);
			fragment.setArguments(bundle);
			// This is the only page in this class added with a tag, its class's simple name, so it
			// can later be found by tag through the FragmentManager.
			this.addContentFragment(fragment,fragment.getClass().getSimpleName());
		}
	}

	/** 到我的个人中心（默认为第一个） **/
	public void toMineCenter(UserModel user) {
		// Passing top as true makes the user's own center replace the content, rather than stack
		// over it.
		toUserCenter(user, true ,UserCenterFragment.MenuType.FIRST );
	}

	/** 到用户个人中心页面(状态默认为第一个) **/
	public void toUserCenter(UserModel user, boolean top) {
		toUserCenter(user, top, UserCenterFragment.MenuType.FIRST);
	}
	
	/** 到用户个人中心页面 指定状态 **/
	public void toUserCenter(UserModel user, boolean top, UserCenterFragment.MenuType type) {
		if (null != user) {
			UserCenterFragment fragment = new UserCenterFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("User", user);
			// The enum is passed as its ordinal, so the fragment must map it back using the same
			// constant order. Reordering MenuType would change which tab opens.
			bundle.putInt("Type", type.ordinal());
			bundle.putBoolean("Top", top);
			fragment.setArguments(bundle);
			// When top is true, the page becomes the new base and the stack is cleared. When
			// false, it is pushed over the current page and can be removed again.
			if (top) {
				this.replaceContentFragment(fragment);
			} else {
				this.addContentFragment(fragment,null);
			}
		}
	}

	/** 显示帕托Fragment **/
	public void toPentoFragment() {
		// A replace, so every stacked sub-page is removed and this becomes the only stack entry.
		PentoFragment fragment = new PentoFragment();
		//与帕托fragment交换时清空栈内所有的子Fragment
		this.replaceContentFragment(fragment);
	}

	/** 跳转我的兴趣编辑 **/
	public void toInterestAddFragment(ArrayList<InterestModel> interestOthers , ArrayList<InterestModel> interests ){
		PentoInterestAddFragment fragment = new PentoInterestAddFragment();
		Bundle bundle = new Bundle();
		// Both lists go in as Parcelable array lists. toInterestDetail puts InterestModel in as
		// Serializable, so the type serves both ways.
		bundle.putParcelableArrayList("interest_others", interestOthers);
		bundle.putParcelableArrayList("interests", interests);
		fragment.setArguments(bundle);
		this.addContentFragment(fragment, null);
	}
	
	/** 显示我的Subscription Fragment **/
	public void toMySubscription() {
		this.toSubscription(false);
	}
	
    /** 显示Subscription Fragment 初次传true*/
	public void toSubscription(boolean isAdd) {
		SubscriptionFragment fragment = new SubscriptionFragment();
		// The content is replaced first. The right menu is then synced below, unless isAdd is
		// true.
		this.replaceContentFragment(fragment);
		
		// If a right menu already sits in frame_menu_right, it is refreshed in place. Otherwise a
		// new one of the same type is created and put there. replaceFragment does not touch
		// fragmentStack, so the menu never counts as a stacked page.
		if(!isAdd){
			RightMenuFragment rightMenu = (RightMenuFragment) 
					this.findFragmentById(R.id.frame_menu_right);
			if (null != rightMenu) {
				rightMenu.refreshWithType(RightMenuType.SUBSCRIBE);
			} else {
				RightMenuFragment rightMenuFragment = this
						.createRightMenuFragmentWithType(RightMenuType.SUBSCRIBE);
				this.replaceFragment(R.id.frame_menu_right, rightMenuFragment);
			}
		}
	}
	
	/** 显示收藏Fragment */
	public void toCollection() {
		this.toCollection(false);
	}
	/** 显示收藏Fragment 初次传true */
	public void toCollection(boolean isAdd) {
		CollectionFragment fragment = new CollectionFragment();
		this.replaceContentFragment(fragment);
		
		// Same sync as toSubscription, using the COLLCETION menu type.
		if(!isAdd){
			RightMenuFragment rightMenu = (RightMenuFragment) 
					this.findFragmentById(R.id.frame_menu_right);
			if (null != rightMenu) {
				rightMenu.refreshWithType(RightMenuType.COLLCETION);
			} else {
				RightMenuFragment rightMenuFragment = this
						.createRightMenuFragmentWithType(RightMenuType.COLLCETION);
				this.replaceFragment(R.id.frame_menu_right, rightMenuFragment);
			}
		}
	}

	/** 显示发现Fragment **/
	public void toDiscovery() {
		DiscoveryFragment fragment = new DiscoveryFragment();
		// A replace, resetting the stack with this page as its base.
		this.replaceContentFragment(fragment);
	}

	/** 显示私信列表Fragment **/
	public void toPrivateMessage(PrivateMessageItem item) {
		PrivateMessageFragment fragment = new PrivateMessageFragment();
		Bundle args = new Bundle();
		args.putSerializable("Message", item);
		fragment.setArguments(args);
		this.addContentFragment(fragment, null);
	}

	/** 显示搜索Fragment **/
	public void toSearch(SearchParams.SearchFrom searchFrom) {
		SearchFragment fragment = new SearchFragment();
		Bundle args = new Bundle();
		// Passed as an ordinal, so the fragment decodes it by SearchFrom's constant order.
		args.putInt("SearchFrom", searchFrom.ordinal());
		fragment.setArguments(args);
		this.addContentFragment(fragment, null);
	}

	/** 显示兴趣详情Fragment **/
	public void toInterestDetail(InterestModel interest, boolean isInterest) {
		InterestDetailFragment fragment = new InterestDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("interest", interest);
		args.putBoolean("is_interest", isInterest);
		fragment.setArguments(args);
		this.addContentFragment(fragment, null);
	}

	/** 显示Category详情Fragment **/
	public void toCategoryDetail(CategoryModel category) {
		CategoryDetailFragment fragment = new CategoryDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("category", category);
		fragment.setArguments(args);
		this.addContentFragment(fragment, null);
	}

	/** 显示话题页的Fragment **/
	public void toCustomTopic(RecommendTopicModel anno) {
		CustomTopicFragment fragment = new CustomTopicFragment();
		Bundle args = new Bundle();
		args.putSerializable("RecommendTopic", anno);
		fragment.setArguments(args);
		this.addContentFragment(fragment, null);
	}

	/** 显示明星荐 **/
	public void toMasterRecommendFragment(RecommendTopicModel anno) {
		MasterRecFragment fragment = new MasterRecFragment();
		Bundle args = new Bundle();
		args.putSerializable("RecommendTopic", anno);
		fragment.setArguments(args);
		this.addContentFragment(fragment, null);
	}

	/** 显示明星荐列表页 **/
	public void toMasterListFragment() {
		MasterListFragment fragment = new MasterListFragment();
		this.addContentFragment(fragment, null);
	}
	
	/** 添加内容Fragment,事务交由FragmentManager管理  **/
	public void addContentFragment(Fragment fragment , String tag){
		// A null tag adds the fragment untagged. Most callers here pass null.
		this.addFragment(R.id.content_frame, fragment, tag);
	}
	
	/** 无动画添加内容Fragment,事务交由FragmentManager管理 **/
	public void addContentFragmentWithoutAnimation(Fragment fragment, String tag) {
		this.addFragmentWithoutAnimation(R.id.content_frame, fragment, tag);
	}
	
	/** 无动画添加Fragment,事务交由FragmentManager管理 **/
	public void addFragmentWithoutAnimation(int containerViewId, Fragment fragment, String tag) {
		addFragment(containerViewId, fragment, tag, false);
	}
	
	/** 添加Fragment,事务交由FragmentManager管理(默认方式) **/
	public void addFragment(int containerViewId, Fragment fragment,
			String tag) {
		addFragment(containerViewId, fragment, tag, true);
	}

	/** 添加Fragment,事务交由FragmentManager管理(自定控制动画效果) **/
	public void addFragment(int containerViewId, Fragment fragment,
			String tag, boolean animation) {
		// With no activity, or a destroyed one, nothing is committed and nothing is pushed, so the
		// stack stays in step with what was shown.
		if (this.mHomeActivity == null
				|| this.mHomeActivity.isCustomeDestroyed()) {
			return;
		}
		FragmentTransaction fragmentTransaction = this.mHomeActivity
				.getSupportFragmentManager().beginTransaction();
		// The first two animations play when this fragment enters and the previous one exits. The
		// last two are the pop animations of setCustomAnimations.
		if (animation) {
			fragmentTransaction
					.setCustomAnimations(R.anim.fragment_slide_left_enter,
							R.anim.fragment_slide_left_exit,
							R.anim.fragment_slide_right_enter,
							R.anim.fragment_slide_right_exit);
		}
		// commitAllowingStateLoss avoids the IllegalStateException thrown after
		// onSaveInstanceState, at the cost of losing the transaction if state is restored. The add
		// is not placed on the FragmentManager back stack, so going back relies on fragmentStack.
		fragmentTransaction.add(containerViewId, fragment, tag)
				.commitAllowingStateLoss();
		// The commit runs later, so the fragment is already on the stack before it is attached.
		// Any container id pushes here, not only content_frame.
		fragmentStack.push(fragment);
	}

	/** 替换显示Fragment,事务交由FragmentManager管理 **/
	public void replaceContentFragment(Fragment fragment) {
		// 回退所有回退栈中的Fragment对象
		this.cleanFragmentBackStack();
		//清空fragmentStack
		this.clearFragmentStack();
		//替换的同时往栈中添加
		fragmentStack.push(fragment);
		// 将transaction替换部分显示
		this.replaceFragment(R.id.content_frame, fragment);
	}

	/** 替换显示Fragment,事务交由FragmentManager管理 **/
	public void replaceFragment(int containerViewId, Fragment fragment) {
		// 当前Activity不存在，或者已经被销毁
		if (this.mHomeActivity == null
				|| this.mHomeActivity.isCustomeDestroyed()) {
			return;
		}
		// replace removes whatever fragments sit in the container and adds this one. Unlike
		// addFragment, nothing is pushed here; replaceContentFragment pushes before calling.
		FragmentTransaction fragmentTransaction = this.mHomeActivity.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(containerViewId, fragment)
				.commitAllowingStateLoss();
		// Runs after every replace, including right-menu replaces. It drops any views earlier
		// registered with the sliding menu as ignored for its touch handling.
		mHomeActivity.getSlidingMenu().clearIgnoredViews();
	}

	/** Fragment栈清空 **/
	public void clearFragmentStack() {
		if (null == fragmentStack) {
			return;
		}
		// Pops from top to bottom, sending each fragment its own remove transaction. If the
		// activity is destroyed, the removes are skipped but the stack still ends up empty.
		while (!this.fragmentStack.empty()) {
			Fragment visibleF = this.fragmentStack.pop();
			this.removeFragment(visibleF);
		}
	}
	
	/** Fragment栈只读 **/
	public Fragment peekFromStack() {
		// Returns null when empty, instead of letting Stack.peek throw EmptyStackException.
		return this.fragmentStack.size() > 0 ? this.fragmentStack.peek() : null;
	}

	/** Fragment出栈 **/
	public Fragment popFromStack() {
		// Never pops the base entry. With size 2, the top is popped and returned; with size 1 or
		// 0, the result is null and the stack is unchanged.
		return this.fragmentStack.size() > 1 ? this.fragmentStack.pop() : null;
	}
	

	/** 右滑动删除Fragment(处于栈内的所以使用栈方式直接删除) **/
	public boolean removeFragment() {
		// Does not pop the stack itself. It only calls remove() on the top fragment, and the two
		// logs show whether that call shrank the stack.
		boolean ret = false;
		// With one entry or none, the result is false, meaning only the base page (or nothing) is
		// left.
		if (this.fragmentStack.size() > 1) {
			L.d("PressBack", "before remove size "+this.fragmentStack.size());
			Fragment peekFragment = this.fragmentStack.peek();
			if (peekFragment instanceof BaseFragment) {
				((BaseFragment) peekFragment).remove();
				L.d("PressBack", "after remove size "+this.fragmentStack.size());
			}
			// Returns true whenever more than one entry exists, even when the top is not a
			// BaseFragment and nothing was removed.
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}
	
	/** Fragment移除操作 **/
	public void removeFragment(Fragment fragment) {
		if(this.mHomeActivity == null || this.mHomeActivity.isCustomeDestroyed()){
			return;
		}
		// Removes only from the FragmentManager. The stack is left to the caller, as
		// clearFragmentStack pops before calling this.
		this.mHomeActivity.getSupportFragmentManager().beginTransaction()
							.remove(fragment)
							.commitAllowingStateLoss();
	}
	
	/** 清空FragmentBack操作栈 **/
	public void cleanFragmentBackStack() {
		FragmentManager manager = this.mHomeActivity.getSupportFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, and does so right
		// away, before clearFragmentStack queues its removes. addFragment never calls
		// addToBackStack, so the pages this class adds are not on that stack.
		manager.popBackStackImmediate(null, 
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	/** 根据指定的ID找到Fragment **/
	public Fragment findFragmentById(int fragmentId) {
		FragmentManager manager = this.mHomeActivity.getSupportFragmentManager();
		// Returns the fragment currently in the given container, or null if it is empty.
		// toSubscription and toCollection use that null to choose between creating a menu and
		// refreshing one.
		return manager.findFragmentById(fragmentId);
	}
	
	/** 根据右侧菜单的类型创建RightMenuFragment **/
	public RightMenuFragment createRightMenuFragmentWithType(RightMenuType type) {
		Bundle bundle = new Bundle();
		// The menu type is stored as its ordinal under RightMenuTypeKey, matching how the other
		// enums in this class are passed.
		bundle.putInt("RightMenuTypeKey", type.ordinal());
		RightMenuFragment rightMenuFragment = new RightMenuFragment();
		rightMenuFragment.setArguments(bundle);
		return rightMenuFragment;
	}
}
