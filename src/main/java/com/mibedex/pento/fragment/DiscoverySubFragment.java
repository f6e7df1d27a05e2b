/*
 * Shows one discovery category, chosen by an enum index argument, as either a pin list or a board
 * grid, backed by a DiscoveryDataSource and a PinListController. onViewCreated binds views, then
 * initData builds the data source and controller, then bindListeners attaches click and
 * data-change listeners, which need the objects created in initData. The fragment stays on the
 * event bus from onCreate to onDestroy so repin events keep item state in sync. onDestroy also
 * destroys the controller and data source and removes the source from DataSourceRegistry.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.controller.PinListController;
import com.mibedex.pento.datasource.DataSourceRegistry;
import com.mibedex.pento.datasource.DiscoveryDataSource;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.PinEvent;
import com.mibedex.pento.model.DiscoverySubType;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinBoardSwitchType;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.util.PrefsUtil;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.LoadingController;

public class DiscoverySubFragment extends BaseFragment {

    /**
     * Also used as the analytics page name in onResume and onPause.
     */
    static final String TAG = DiscoverySubFragment.class.getSimpleName();

    Context context;

    private View rootView;
    private Button backButton;
    private TextView titleText;
    private LinearLayout switchLayout;
    private ImageView cardSwitchIcon;
    private ImageView boardSwitchIcon;
    PullToRefreshListView pinListView;
    private PullToRefreshGridView boardGridView;
    private EmptyHintLayout emptyHintLayout;
    private ImageView unreadImage;

    DiscoverySubType subType;
    PinBoardSwitchType switchType;
    PinListController pinListController;
    DiscoveryDataSource dataSource;
    LoadingController loadingController;

    /**
     * DiscoveryHandler receives this fragment; initData posts its first message.
     */
    private Handler handler = new DiscoveryHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sliding menu is turned off while this sub screen is shown.
        activity.getSlidingMenu().setSlidingEnabled(false);
        setMenuEnabled(false);

        View v = inflater.inflate(R.layout.fragment_sub_discovery, null);
        contentLayout.setContentView(v);
        // rootView is the content layout that wraps the inflated view, so bindViews searches
        // inside contentLayout.
        rootView = contentLayout;
        return contentLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void onUnreadCountChanged(int totalUnReadCount) {
        super.onUnreadCountChanged(totalUnReadCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister at the start of onDestroy.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        bindViews();
        initData();
        bindListeners();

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
        // Unregistering first stops further events from reaching onPinEvent while the data source
        // is torn down.
        BusProvider.getInstance().unregister(this);
        if (pinListController != null) {
            pinListController.destroy();
        }

        if( dataSource != null) {
            dataSource.destroy();
            DataSourceRegistry.unregister(dataSource);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The loading indicator is dismissed on detach, after onDestroy has released the data
        // source.
        if (loadingController != null) {
            loadingController.dismiss();
        }
        super.onDetach();
    }

    @Subscribe
    public void onPinEvent(PinEvent event) {
        // Only list repin events that carry a pin and a real position are applied; an index of -1
        // marks no position.
        if (event != null && event.type == PinEvent.PinEventType.LIST_REPIN && event.pin != null && event.index != -1) {
            int index = event.index;
            // Indexes past the current item count are ignored, so an event for a position that no
            // longer exists does nothing.
            if (index < dataSource.getItems().size()) {
                MixBaseModel model = (MixBaseModel) dataSource.getItems().get(index);
                // Only pin items are updated; other item models are skipped.
                if (model.model instanceof PinModel) {
                    PinModel m = (PinModel) model.model;
                    // Both the stored item and the event pin are unwrapped one level through .pin,
                    // so a repin wrapper compares by its inner pin id; e.g. a stored item wrapping
                    // pin 42 matches an event whose pin, or inner pin, has id 42.
                    PinModel m1 = m;
                    if (m1.pin != null) {
                        m1 = m1.pin;
                    }
                    PinModel m2 = event.pin;
                    if (m2.pin != null) {
                        m2 = m2.pin;
                    }
                    if (m1.id == m2.id) {
                        // The outer item is marked repinned, while the inner pin takes its flag
                        // and count from the event.
                        m.is_repin = true;
                        m1.is_repin = m2.is_repin;
                        m1.repin_count = m2.repin_count;
                    }
                }
            }
        }
    }

    private void bindViews() {
        backButton = (Button) rootView.findViewById(R.id.left_btn);
        unreadImage = (ImageView) rootView.findViewById(R.id.iv_discovery_sub_unread);
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        switchLayout = (LinearLayout) rootView.findViewById(R.id.switch_layout);
        cardSwitchIcon = (ImageView) rootView.findViewById(R.id.switch_card_view);
        boardSwitchIcon = (ImageView) rootView.findViewById(R.id.switch_board_view);
        pinListView = (PullToRefreshListView) rootView.findViewById(R.id.pin_list_view);
        boardGridView = (PullToRefreshGridView) rootView.findViewById(R.id.board_grid_view);
        emptyHintLayout = (EmptyHintLayout) rootView.findViewById(R.id.ehl_discovery_sub_empty_layout);
    }

    private void initData() {
        context = activity;
        loadingController = new LoadingController(activity);
        // The argument is an enum ordinal; a value outside the enum's range throws.
        subType = DiscoverySubType.values()[getArguments().getInt("DiscoverySubType")];
        updateTitle();
        // switchType is read before updateSwitchIcons, which depends on it.
        switchType = PrefsUtil.getPinBoardSwitchType(context);
        updateSwitchIcons();
        dataSource = new DiscoveryDataSource();
        // Registered here and unregistered in onDestroy.
        DataSourceRegistry.register(dataSource);
        dataSource.setTypes(subType, switchType);
        pinListController = new PinListController(activity, dataSource, loadingController);
        pinListController.setEmptyHintLayout(emptyHintLayout);
        // Posts a message whose what is Integer.MAX_VALUE after 500 ms, handled by
        // DiscoveryHandler.
        handler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);
    }

    private void updateTitle() {
        // The title stays empty for any subtype not listed below.
        String title = "";
        switch(subType) {
            case BOUTIQUE :
                title = getString(R.string.discovery_sub_boutique);
                break;
            case HOT:
                title = getString(R.string.discovery_sub_hot);
                break;
            case LIKE:
                title = getString(R.string.discovery_sub_like);
                break;
        }
        titleText.setText(title);
    }

    private void updateSwitchIcons() {
        if (switchType == PinBoardSwitchType.SWITCH_PIN) {
            cardSwitchIcon.setVisibility(View.VISIBLE);
            boardSwitchIcon.setVisibility(View.INVISIBLE);
        } else if (switchType == PinBoardSwitchType.SWITCH_BOARD) {
            cardSwitchIcon.setVisibility(View.INVISIBLE);
            boardSwitchIcon.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new DiscoveryBackClickListener(this));
        switchLayout.setOnClickListener(new DiscoverySwitchClickListener(this));
        pinListController.setPinClickListener(new DiscoveryPinClickListener(this));
        dataSource.setDataChangeListener(new DiscoveryDataChangeListener(this));
    }

    /**
     * Shows one of the two views and hands it to the controller, then always refreshes; a switch
     * type matching neither branch leaves the views as they are but still refreshes.
     */
    final void switchDisplay() {
        if (switchType == PinBoardSwitchType.SWITCH_BOARD) {
            cardSwitchIcon.setVisibility(View.INVISIBLE);
            boardSwitchIcon.setVisibility(View.VISIBLE);
            pinListView.setVisibility(View.GONE);
            boardGridView.setVisibility(View.VISIBLE);
            pinListController.setGridView(boardGridView);
        } else if (switchType == PinBoardSwitchType.SWITCH_PIN) {
            cardSwitchIcon.setVisibility(View.VISIBLE);
            boardSwitchIcon.setVisibility(View.INVISIBLE);
            pinListView.setVisibility(View.VISIBLE);
            boardGridView.setVisibility(View.GONE);
            pinListController.setListView(pinListView);
        }
        pinListController.refresh(true);
    }

}
