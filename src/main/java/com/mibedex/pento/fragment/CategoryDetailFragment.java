/*
 * Shows one category: a grid of its interests above a pull-to-refresh list of boards for the
 * selected interest. onCreate picks the first interest and builds the provider. onCreateView puts
 * the inflated page inside the base class's swipe layout and wires adapters, controllers and
 * listeners; 500 ms later a handler message enables swipe-to-finish and starts the first refresh.
 * Picking another interest clears the list and reloads it, tapping a board opens its details, and
 * a long press opens a share menu whose choice sends that board to the share controller.
 */
package com.mibedex.pento.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.BoardListV2Adapter;
import com.mibedex.pento.adapter.CategoryDetailInterestItemAdapter;
import com.mibedex.pento.controller.BottomMenuController;
import com.mibedex.pento.controller.BottomShareController;
import com.mibedex.pento.controller.CommonRefreshController;
import com.mibedex.pento.dataprovider.CategoryDetailBoardProvider;
import com.mibedex.pento.listener.CustomOnItemClickListener;
import com.mibedex.pento.listener.OnShrinkScrollListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.BottomMenuItemType;
import com.mibedex.pento.model.CategoryModel;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.InterestModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.ShareDataType;
import com.mibedex.pento.utils.BottomMenuUtils;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类详情页
 *
 */
public class CategoryDetailFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Page name reported to the analytics agent on resume and pause.
	 */
	private static final String TAG = "CategoryDetailFragment";
	
	private BottomMenuController mMenuController;
	/**
	 * Board chosen by the last long press, held until the share menu item is picked.
	 */
	private BoardModel shareBoard = null;
	SimpleDraweeView topBackgroundImage;
	CommonRefreshController controller;
	CategoryDetailBoardProvider provider;
	BoardListV2Adapter boardAdapter;
	CategoryDetailInterestItemAdapter interestItemAdapter;
	//分享Controller
	private BottomShareController mShareController;
	//分类
	TextView categoryNameView;
	//返回按钮
	Button backBtn;
	GridView interestGrid;
	PullToRefreshListView boardListView;
	//传递过来的分类
	private CategoryModel category;
	//当前兴趣点，默认是分类下的第一个兴趣点
	private InterestModel currentInterest;
	private EmptyHintLayout emptyLayout;
	private LoadingDialog loadingDialog;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		// Expects a serialized CategoryModel under "category"; findViews uses it directly, so it
		// must be present.
		category = (CategoryModel) bundle.getSerializable("category");
		if(category != null){
			List<InterestModel> interests = category.getCategories();
			// With no interests, currentInterest stays null and the provider is built with null.
			if(interests.size() > 0){
				currentInterest = interests.get(0);
			}
		}
		provider = new CategoryDetailBoardProvider(currentInterest);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category, null);
		// The home sliding menu is off while this page shows; BaseFragment turns it back on
		// depending on the page revealed after a swipe-back.
		home.getSlidingMenu().setSlidingEnabled(false);
    	setAllowSwipeToRight(false);
    	// The page lives inside the swipe layout, and that layout is returned as the fragment's
    	// view.
    	swipeRightBackLayout.setContentView(rootView);
    	
		this.findViews(rootView);
		
		// Integer.MAX_VALUE is only the message code matched in mHandler; the first refresh and
		// the finish gesture wait 500 ms.
		mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
		return swipeRightBackLayout;
	}
	
	private void findViews(View rootView) {
		loadingDialog = new LoadingDialog(home);
		boardListView = (PullToRefreshListView) rootView.findViewById(R.id.board_list_view);
		boardListView.getLoadingLayoutProxy().setLoadingDrawable(
	            home.getResources().getDrawable(R.drawable.up_arrow));
		categoryNameView = (TextView) rootView.findViewById(R.id.cat_name);
		backBtn = (Button) rootView.findViewById(R.id.back_btn);
		emptyLayout = (EmptyHintLayout) rootView.findViewById(R.id.empty_layout);
		emptyLayout.setOnEmptyHintListener(new EmptyHintListener());
		LinearLayout contentView = (LinearLayout) rootView.findViewById(R.id.content_view);
		this.interestGrid = (GridView) rootView.findViewById(R.id.interest_grid);
		backBtn.setOnClickListener(this);
		categoryNameView.setText(category.getName());
		
		boardAdapter = new BoardListV2Adapter(home, provider.getMixModels(), loadingDialog);
		boardListView.setAdapter(boardAdapter);
		
		interestItemAdapter = new CategoryDetailInterestItemAdapter(home, category);
		interestGrid.setAdapter(interestItemAdapter);
		interestItemAdapter.notifyDataSetChanged();
		
		interestItemAdapter.setInterestSelectListener(new CategoryDetailInterestItemAdapter.InterestSelectListener() {
			@Override
			public void onInterestSelectListener(View view, InterestModel interest) {
				// The list is cleared before the interest changes, so boards of the old interest
				// are dropped before the new refresh.
				currentInterest = interest;
				controller.clear();
				provider.setInterest(currentInterest);
				controller.refresh(true);
			}
		});
		
		boardListView.setOnItemClickListener(new CustomOnItemClickListener(){
			@Override
			public void customOnItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// clickBoard ignores nulls and any item that is not a BOARD with a model.
				MixBaseModel model = (MixBaseModel) parent.getAdapter()
						.getItem(position);
				clickBoard(model);
			}
		});
		boardListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				MixBaseModel model = (MixBaseModel) parent.getAdapter()
						.getItem(position);
				shareBoard(model);
				// Returning true consumes the long press so it does not also fire as a click.
				return true;
			}
		});
		// The controller links the provider, empty hint layout and dialog; it is created after
		// both adapters and before the scroll listener it receives.
		controller = new CommonRefreshController(home, provider, emptyLayout, loadingDialog);
		controller.setPullToRefreshListView(boardListView, boardAdapter);
		
		// Only the interest grid is passed as a view to fade; the listener also gets the content
		// view, list, adapter and the top layout dimension.
		List<View> fadeViews = new ArrayList<View>();
		fadeViews.add(interestGrid);
		controller.setOnScrollListener(new OnShrinkScrollListener(home, contentView, 
				emptyLayout, boardListView, boardAdapter, fadeViews, 
				R.dimen.category_detail_top_layout));
		
		// A long press shows this menu, and its SHARE item hands shareBoard to mShareController.
		mMenuController = new BottomMenuController(home, BottomMenuUtils.createShareMenuList());
		mShareController = new BottomShareController(home,
				swipeRightBackLayout, loadingDialog);
		mMenuController.setBottomMenuItemClickListener(new OnBottomMenuItemClickListener());
		
		topBackgroundImage = (SimpleDraweeView) rootView.findViewById(R.id.top_background_image);
		// The background comes from the category's local resource, turned into a Fresco URI.
		topBackgroundImage.setImageURI(PentoUtils.getFrescoLocalResUri(category.getCategoryDetailTopBgRes()));
	}
	
	@Override
	public void onDestroy() {
		L.d("FragmentDestroy", this.getClass().getSimpleName()+": onDestroy");
		// The dialog is force-dismissed before super.onDestroy hands the fragment to LeakCanary.
		if(loadingDialog != null){
			loadingDialog.forceDismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause bracket each visible period under TAG.
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Calls scrollToFinish directly, unlike remove(), so isAllowFinish is not checked.
			swipeRightBackLayout.scrollToFinish();
			break;

		default:
			break;
		}
	}
	
	private void clickBoard(MixBaseModel model){
		if(model != null &&
				model.model != null &&
					model.mixModelType == MixBaseModel.MixModelType.BOARD){
			BoardModel boardModel = (BoardModel) model.model;
			home.getFragmentNavManager().toBoardDetailsFragment(boardModel);
		}
	}
	
	private void shareBoard(MixBaseModel model){
		if(model != null &&
				model.model != null &&
					model.mixModelType == MixBaseModel.MixModelType.BOARD){
			// Stored until a menu item is picked; any other model leaves shareBoard unchanged and
			// shows no menu.
			shareBoard = (BoardModel) model.model;
			mMenuController.show();
		}
	}
	
	/**
	 * Keeps the empty hint hidden, reports a count of 0, and retries by refreshing with progress.
	 */
	private final class EmptyHintListener implements EmptyHintLayout.OnEmptyHintListener {

		@Override
		public EmptyHint obtainHint() {
			return EmptyHint.custom().setDisplay(false).build();
		}

		@Override
		public void againRequest() {
			controller.refresh(true);
		}

		@Override
		public int obtainCount() {
			return 0;
		}
	}
	
	
	/**
	 * 底部弹窗点击事件监听
	 *
	 */
	private final class OnBottomMenuItemClickListener implements BottomMenuController.BottomMenuItemClickListener {

		@Override
		public void onBottomMenuItemClick(BottomMenuItemType type) {
			// Other menu types are ignored and leave shareBoard as it is.
			if(type != null &&
					BottomMenuItemType.SHARE == type){
				mShareController.setShareData(shareBoard,ShareDataType.BOARD);
				mShareController.show();
				//每次弹出窗口后，重置关联对象
				shareBoard = null;
			}
		}
	}
	
	/**
	 * Built at construction on the current thread's looper; the callback returns true for every
	 * message, so all of them are treated as handled.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) { 
			if(msg.what == Integer.MAX_VALUE)
			{
				// Turning the gesture on here rather than at attach keeps swipe-back and remove()
				// off for the first 500 ms.
				isAllowFinish = true;
				swipeRightBackLayout.setEnableGesture(true);
				
				controller.refresh(true);
			}
			return true;
		}
	}); 
}
