package com.mibedex.pento.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.SearchCategoryAdapter;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.controller.CommonRefreshController;
import com.mibedex.pento.dataprovider.BasePageDataProvider;
import com.mibedex.pento.dataprovider.DataProviderManager;
import com.mibedex.pento.dataprovider.SearchDataProvider;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.PinEvent;
import com.mibedex.pento.listener.OnItemClickListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.CategoryModel;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RootModels;
import com.mibedex.pento.model.SearchParams;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.MenuLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {
    private final static String TAG = SearchFragment.class.getSimpleName();
    /**
     * Message codes for mHandler; the third code it handles is Integer.MAX_VALUE, which starts the
     * delayed startup sequence posted from loadDataAndShowUi.
     */
    private final static int DELAYED_DISPLAY_KEYBOARD = 0X00;
    private final static int DELAYED_TO_CATEGORY_DETAIL = 0X05;
    private View mRootView;
    private Context mContext;
    private EditText mEtInputbox;
    private ImageView mIvCancel;
    private TextView mTvClose;
    private LinearLayout mLlContentLayout;
    private LinearLayout mLlCategoryLayout;
    private MenuLayout mMlMenu;
    private PullToRefreshGridView mPtrgvView;
    private PullToRefreshListView mPtrlvView;
    private EmptyHintLayout mEhlLayout;
    private GridView mGvCategory;
    private CommonRefreshController mController;
    private SearchDataProvider mDataProvider;
    private LoadingDialog mDialog;
    /**
     * Selects which family of SearchParams builders ProviderParamsCallback uses; stays PENTO
     * unless the "SearchFrom" argument holds a valid ordinal.
     */
    private SearchParams.SearchFrom mFrom = SearchParams.SearchFrom.PENTO;
    /**
     * PIN shows the list view and matches menu index 0, BOARD shows the grid view; it is read when
     * refreshing, building params, handling item clicks, building the empty hint and syncing
     * scroll, so set it before calling refresh.
     */
    private SearchParams.SearchTarget mTarget = SearchParams.SearchTarget.PIN;
    private CategoryCallback mCallback = new CategoryCallback();
    /**
     * Shared with mCategoryAdapter; CategoryCallback replaces the contents in place and never
     * swaps the reference, so the adapter keeps reading the same list.
     */
    private List<CategoryModel> mCategorys = new ArrayList<>();
    private SearchCategoryAdapter mCategoryAdapter;
    /**
     * CATEGORY shows the category grid and CONTENT shows the search results; changedLayout applies
     * whichever is set.
     */
    private LayoutType mType = LayoutType.CATEGORY;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here so onPinEvent receives repin updates while the fragment is attached;
        // onDetach unregisters it.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.search_layout, container, false);
        // swipeRightBackLayout from BaseFragment hosts the inflated layout and is returned as the
        // root, so every findViewById in initView searches inside it.
        mRootView = swipeRightBackLayout;
        // The sliding menu and swipe-to-close start disabled; the startup message re-enables the
        // swipe gesture about 500 ms later.
        home.getSlidingMenu().setSlidingEnabled(false);
        swipeRightBackLayout.setContentView(contentView);
        setAllowSwipeToRight(false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = home;
        // Order matters: views must exist before loadDataAndShowUi builds the adapter and
        // controller, and the controller and provider must exist before registerListener attaches
        // listeners to them.
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void onScrollToFinish() {
        super.onScrollToFinish();
        PentoUtils.hideKeyboard(home);
    }

    private void initView () {
        mEtInputbox = (EditText) mRootView.findViewById(R.id.et_search_v2_inputbox);
        mIvCancel = (ImageView) mRootView.findViewById(R.id.iv_search_v2_cancel);
        mTvClose = (TextView) mRootView.findViewById(R.id.tv_search_v2_close);
        mLlContentLayout = (LinearLayout) mRootView.findViewById(R.id.ll_search_v2_content_layout);
        mMlMenu = (MenuLayout) mRootView.findViewById(R.id.ml_search_v2_menu);
        mPtrgvView = (PullToRefreshGridView) mRootView.findViewById(R.id.ptrgv_search_v2_board_view);
        mPtrlvView = (PullToRefreshListView) mRootView.findViewById(R.id.ptrlv_search_v2_pin_view);
        mEhlLayout = (EmptyHintLayout) mRootView.findViewById(R.id.ehl_search_v2_empty);
        mLlCategoryLayout = (LinearLayout) mRootView.findViewById(R.id.ll_search_v2_category_layout);
        mGvCategory = (GridView) mRootView.findViewById(R.id.gv_search_v2_category);
    }

    private void loadDataAndShowUi () {
        mDialog = new LoadingDialog(home);
        // mFrom is set before the provider is created, although params are only built later, when
        // a refresh asks ProviderParamsCallback for them.
        loadStatusData();
        mCategoryAdapter = new SearchCategoryAdapter(mContext, mCategorys);
        mGvCategory.setAdapter(mCategoryAdapter);
        mDataProvider = new SearchDataProvider(new ProviderParamsCallback());
        // Registration lets the pin detail screen find this provider by the key passed in
        // doSkipPin; onDetach removes it again.
        DataProviderManager.putDataProvider(mDataProvider);
        mController = new CommonRefreshController(PentoApp.getInstance().home, mDataProvider, mEhlLayout, mDialog);
        // The startup message fires after 500 ms and schedules the keyboard 500 ms later, so the
        // keyboard appears about one second after this call.
        mHandler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
    }

    private void loadStatusData () {
        if (getArguments() != null) {
            int fromIndex = getArguments().getInt("SearchFrom");
            // Out-of-range ordinals are ignored; a missing key gives getInt's default of 0, which
            // selects the first SearchFrom constant.
            if (fromIndex >= 0 && fromIndex < SearchParams.SearchFrom.values().length) {
                mFrom = SearchParams.SearchFrom.values()[fromIndex];
            }
        }
    }

    private void registerListener () {
        mTvClose.setOnClickListener(new CloseBtnClickListener());
        mEtInputbox.setOnEditorActionListener(new InputboxEditorActionListener());
        mMlMenu.setOnMenuIndicatorChangedListener(new SearchMenuIndicatorChangedListener());
        mIvCancel.setOnClickListener(new CancelBtnClickListener());
        mEtInputbox.addTextChangedListener(new InputboxTextChangedListener());
        mGvCategory.setOnItemClickListener(new CategoryItemClickListener());
        mController.setOnItemListener(new DataItemClickListener());
        mDataProvider.setPageListener(new SearchPageDataListener());
        mEhlLayout.setOnEmptyHintListener(new SearchEmptyHintListener());
    }

    /**
     * Shows only the view that matches mTarget, points the controller at it, and then reloads
     * through the provider; needLoading is passed straight to the controller.
     */
    private void refresh (boolean needLoading) {
        if (mTarget == SearchParams.SearchTarget.BOARD) {
            mPtrgvView.setVisibility(View.VISIBLE);
            mPtrlvView.setVisibility(View.GONE);
            mController.setPullToRefreshListView(mPtrgvView);
        } else {
            mPtrgvView.setVisibility(View.GONE);
            mPtrlvView.setVisibility(View.VISIBLE);
            mController.setPullToRefreshListView(mPtrlvView);
        }
        mController.refresh(needLoading);
    }

    private void changedLayout () {
        if (mType == LayoutType.CATEGORY) {
            mLlCategoryLayout.setVisibility(View.VISIBLE);
            mLlContentLayout.setVisibility(View.GONE);
        } else {
            mLlCategoryLayout.setVisibility(View.GONE);
            mLlContentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadCategoryData () {
        // The same object serves as success and error listener: success caches the JSON, and
        // failure falls back to the cached copy.
        PentoService.getInstance().discoveryCategory(mCallback, mCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }


    @Subscribe
    public void onPinEvent(PinEvent event) {
        int index;
        // Only LIST_REPIN events that carry a pin and an index other than -1 are applied; index is
        // assigned inside the condition, so it is read only after the earlier checks pass.
        if (event == null || event.type != PinEvent.PinEventType.LIST_REPIN
                || event.pin == null || (index = event.index) == -1) {
            return;
        }
        // The index is a position in the provider's mixed model list; positions beyond its size
        // are ignored.
        if (index < mDataProvider.getMixModels().size()) {
            MixBaseModel model = mDataProvider.getMixModels().get(index);
            if (model.model instanceof PinModel) {
                PinModel pin = (PinModel) model.model;
                // Either side may wrap its underlying pin in the pin field, so both are unwrapped
                // before comparing ids; a repin wrapping pin 42 therefore matches an event
                // carrying pin 42 directly.
                PinModel originalPin = pin.pin != null ? pin.pin : pin;
                PinModel pin1 = event.pin.pin != null ? event.pin.pin : event.pin;
                if (originalPin.id == pin1.id) {
                    // The wrapper is marked repinned, and the unwrapped pin takes the event's
                    // repin flag and count.
                    pin.is_repin = true;
                    originalPin.is_repin = pin1.is_repin;
                    originalPin.repin_count = pin1.repin_count;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Teardown order: stop receiving events, force the dialog closed, clear the controller,
        // then cancel in-flight requests and drop the provider from the manager.
        BusProvider.getInstance().unregister(this);
        if (mDialog != null) {
            mDialog.forceDismiss();
        }
        if (mController != null) {
            mController.clear();
        }
        if (mDataProvider != null) {
            mDataProvider.cancelRequests();
            DataProviderManager.removeDataProvider(mDataProvider);
        }
    }


    private enum LayoutType {CATEGORY, CONTENT}

    private final class CloseBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // isAllowFinish stays false until the startup message sets it, so close taps during
            // the first 500 ms do nothing.
            if (isAllowFinish) {
                swipeRightBackLayout.scrollToFinish();
            }
        }
    }

    private final class InputboxEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean flag = false;
            // Other editor actions return false and are left to default handling; the search
            // action always returns true, even when offline or the keyword is empty.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return flag;
            }
            flag = true;
            // When offline, a failure message shows for 600 ms and the layout is left unchanged.
            if (!PentoUtils.isNetworkConnected(home)) {
                mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "搜索内容失败", 600);
            } else {
                String keywords = mEtInputbox.getText().toString().trim();
                // The text is trimmed, so input of only spaces counts as empty; the hint shows
                // only if no dialog is already visible.
                if (TextUtils.isEmpty(keywords)) {
                    if (mDialog != null && !mDialog.isShowing()) {
                        mDialog.showForAWhile(LoadingDialog.LoadingType.INFO, "关键字不能为空", 600);
                    }
                } else {
                    // Each new search starts on pins: the target and the menu index are both reset
                    // before refresh, so the params and the visible view agree.
                    mTarget = SearchParams.SearchTarget.PIN;
                    mMlMenu.setType(0);
                    refresh(true);
                    mType = LayoutType.CONTENT;
                    changedLayout();
                    PentoUtils.hideKeyboard(home);
                }
            }
            return true;
        }
    }

    private final class SearchMenuIndicatorChangedListener implements MenuLayout.OnMenuIndicatorChangedListener {

        @Override
        public void onIndicatorChanged(int type) {
            // Requests for the previous target are cancelled first; index 0 maps to PIN and every
            // other index to BOARD.
            mDataProvider.cancelRequests();
            if (type == 0) {
                mTarget = SearchParams.SearchTarget.PIN;
            } else {
                mTarget = SearchParams.SearchTarget.BOARD;
            }
            refresh(true);
        }
    }

    private final class CancelBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clearing the text fires afterTextChanged, which returns to the category layout and
            // hides this icon.
            mEtInputbox.setText("");
        }
    }

    private final class InputboxTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text returns to the category layout. Any other text, spaces included, only
            // shows the cancel icon; results appear only after a search is submitted.
            if (mEtInputbox.getText().length() <= 0) {
                mType = LayoutType.CATEGORY;
                changedLayout();
                mIvCancel.setVisibility(View.GONE);
            } else {
                mIvCancel.setVisibility(View.VISIBLE);
            }
        }
    }

    private final class CategoryItemClickListener extends OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // checkClick from the base listener gates each click, then an empty list or an
            // out-of-range position is ignored.
            if (!checkClick() || mCategorys == null || mCategorys.isEmpty()) {
                return;
            }
            if (position < 0 || position > mCategorys.size() - 1) {
                return;
            }
            CategoryModel model = mCategorys.get(position);
            // The keyboard is hidden first, and navigation waits 500 ms through
            // DELAYED_TO_CATEGORY_DETAIL, which carries the model in msg.obj.
            PentoUtils.hideKeyboard(home);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(DELAYED_TO_CATEGORY_DETAIL ,model), 500);
        }
    }

    private final class ProviderParamsCallback implements SearchDataProvider.SearchParamsCallback {

        @Override
        public SearchParams obtainParams() {
            // Called when the provider builds a request, so it reads the current text and mTarget
            // each time; a SearchFrom value with no case returns null.
            String keywords = mEtInputbox.getText().toString().trim();
            SearchParams params = null;
            switch (mFrom) {
                case PENTO:
                    params = this.obtainToPento(keywords);
                    break;
                case FIND:
                    params = this.obtainToFind(keywords);
                    break;
                case COLLECT:
                    params = this.obtainToCollect(keywords);
                    break;
                default:
                    break;
            }
            return params;
        }

        /**
         * Each of the three builders picks the board builder for BOARD and the pin builder
         * otherwise, and differs from the others only in the SearchFrom source.
         */
        private SearchParams obtainToPento(String keywords) {
            return mTarget == SearchParams.SearchTarget.BOARD
                    ? SearchParams.doPentoBoard().setKeywords(keywords).build()
                    : SearchParams.doPentoPin().setKeywords(keywords).build();
        }

        private SearchParams obtainToFind(String keywords) {
            return mTarget == SearchParams.SearchTarget.BOARD
                    ? SearchParams.doFindBoard().setKeywords(keywords).build()
                    : SearchParams.doFindPin().setKeywords(keywords).build();
        }

        private SearchParams obtainToCollect(String keywords) {
            return mTarget == SearchParams.SearchTarget.BOARD
                    ? SearchParams.doCollectBoard().setKeywords(keywords).build()
                    : SearchParams.doCollectPin().setKeywords(keywords).build();
        }
    }

    private final class DataItemClickListener implements CommonRefreshController.OnItemListener {

        @Override
        public void onItemClick(int index, int innerIndex) {
            List<MixBaseModel> models = mDataProvider.getMixModels();
            // Indexes past the list end are ignored; the model is then cast according to mTarget,
            // so the list contents are expected to match the current target.
            if (models == null || index >= models.size()) {
                return;
            }
            MixBaseModel model = models.get(index);
            if (model == null || model.model == null) {
                return;
            }
            if (mTarget == SearchParams.SearchTarget.PIN) {
                doSkipPin((PinModel) model.model, index);
            } else if (mTarget == SearchParams.SearchTarget.BOARD) {
                doSkipBoard((BoardModel) model.model, index);
            }
        }

        private void doSkipPin(PinModel model, int index) {
            if (model == null) {
                return;
            }
            // Deleted pins show an info hint instead of opening; the hint is skipped if a dialog
            // is already visible.
            if (model.getPinStatus() == PinModel.PinStatus.PIN_DELETED) {
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.showForAWhile(LoadingDialog.LoadingType.INFO, R.string.pin_delete);
                }
                return;
            }
            // The detail screen gets the provider key and the index rather than the model, so it
            // reads from the registered provider.
            mFragmentNavManager.toPinDetailsFragment(mDataProvider.getDataProviderKey(), index, 0);
        }

        private void doSkipBoard(BoardModel model, int index) {
            if (model == null) {
                return;
            }
            // A private board (is_private == 1) opens only for its owner; other users see a tip.
            if (model.is_private == 1 && !PentoUtils.isLoginUser(home, model.user)) {
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.showForAWhile(LoadingDialog.LoadingType.INFO, R.string.alert_tip_board_private);
                }
                return;
            }
            mFragmentNavManager.toBoardDetailsFragment((BoardModel) mDataProvider.getMixModels().get(index).model);
        }

        @Override
        public boolean onItemLongClick(int index, int innerIndex) {
            // Long clicks are not consumed.
            return false;
        }
    }

    private final class SearchPageDataListener implements BasePageDataProvider.PageDataProviderListener {

        @Override
        public void onCurrentChange() {
            // Only the pin list follows the provider's current item; the board grid is left alone.
            if (mTarget != SearchParams.SearchTarget.PIN) {
                return;
            }
            int firstVisibleItem = mController.getFirstVisibleItem();
            int lastVisibleItem = mController.getLastVisibleItem();
            int currentItem = mDataProvider.getListViewCurrentIndex();
            // The visible range and the provider's current index give a pixel offset, which is
            // scrolled over 500 ms before the adapter is told to redraw.
            int distance = PentoUtils.subscribeListScrollOffset(home, mDataProvider.getMixModels(),
                    firstVisibleItem, lastVisibleItem, currentItem);
            mPtrlvView.getRefreshableView().smoothScrollBy(distance, 500);
            mController.getAdapter().notifyDataSetChanged();
        }
    }

    private final class CategoryCallback implements Response.Listener<JsonObject>, Response.ErrorListener {

        @Override
        public void onResponse(JsonObject response) {
            // The raw response is stored so that onErrorResponse can rebuild the grid from the
            // last successful load.
            this.fillData(response.toString());
            PreferenceHelper.writeCategory(mContext, response.toString());
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.fillData(PreferenceHelper.readCategory(mContext));
        }

        private void fillData(String json) {
            // An empty cache, or parsed JSON without data, leaves the current categories
            // unchanged.
            if (!TextUtils.isEmpty(json)) {
                RootModels<CategoryModel> model = new Gson().fromJson(json, new TypeToken<RootModels<CategoryModel>>() {}.getType());
                if (model != null && model.getData() != null) {
                    mCategorys.clear();
                    mCategorys.addAll(model.getData());
                    mCategoryAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private final class SearchEmptyHintListener implements EmptyHintLayout.OnEmptyHintListener {

        @Override
        public EmptyHint obtainHint() {
            // Returns null while detached, because getString needs an attached fragment.
            if (!isAdded()) {
                return null;
            }
            EmptyHint hint = null;
            // The keyword is shortened to 20 characters so a long query fits the hint text.
            String keyword = this.splitStr(mEtInputbox.getText().toString(), 20);
            if (mTarget == SearchParams.SearchTarget.BOARD) {
                hint = EmptyHint.custom()
                        .setDisplay(true)
                        .setEmptyInfo(String.format(getString(R.string.search_board_empty), keyword))
                        .build();
            } else if(mTarget == SearchParams.SearchTarget.PIN) {
                hint = EmptyHint.custom()
                        .setDisplay(true)
                        .setEmptyInfo(String.format(getString(R.string.search_pin_empty), keyword))
                        .build();

            }
            return hint;
        }

        /**
         * Empty or null input becomes "", and text longer than length keeps its first length
         * characters plus "...". For example, 25 characters with length 20 give 23. A negative
         * length leaves the text unchanged.
         */
        private String splitStr(String str, int length) {
            if (TextUtils.isEmpty(str)) {
                str = "";
            }
            else if(length >= 0 && length < str.length()) {
                str = str.substring(0, length) + "...";
            }
            return str;
        }

        @Override
        public void againRequest() {
            // Retry reloads the current target with the loading indicator shown.
            if (mController != null) {
                refresh(true);
            }
        }

        @Override
        public int obtainCount() {
            // Always reports zero items to the empty hint layout.
            return 0;
        }
    }

    /**
     * Runs the delayed steps posted from startup and from category clicks on the handler's thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAYED_DISPLAY_KEYBOARD :
                    // Focus goes to the search box first, so the keyboard that opens types into
                    // it.
                    mEtInputbox.requestFocus();
                    PentoUtils.showKeyboard(home);
                    break;
                case DELAYED_TO_CATEGORY_DETAIL :
                    CategoryModel model = (CategoryModel) msg.obj;
                    // Opens the category detail through the activity's navigation manager, using
                    // the model sent in msg.obj.
                    home.getFragmentNavManager().toCategoryDetail(model);
                    break;
                case Integer.MAX_VALUE :
                    // Delayed start: enable the swipe gesture, load categories, then show the keyboard
                    swipeRightBackLayout.setEnableGesture(true);
                    // Also unlocks the close button, which checks this flag before finishing.
                    isAllowFinish = true;
                    loadCategoryData();
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(DELAYED_DISPLAY_KEYBOARD), 500);
                    break;
            }
        }
    };

}
