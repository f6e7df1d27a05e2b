/*
 * Shows the user's interests in a draggable pull-to-refresh grid, backed by two lists: interests
 * and others. Loading always goes through mHandler: a LOADING_REQ_WHAT message starts the server
 * request, and the response is posted back as LOADING_RESP_WHAT. There it is parsed with Gson,
 * reordered by initOrder against a saved comma-separated name order, and handed to the adapter.
 * Bus events for single add/remove and for batch add change both lists in place and save the
 * order; single events also send the new set to the server. Drag ends save the order as well.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.otto.Subscribe;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.InterestGridAdapter;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.InterestBatchAddEvent;
import com.mibedex.pento.eventbus.InterestEvent;
import com.mibedex.pento.listener.CustomOnItemClickListener;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.model.InterestModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.view.EmptyHintLayout;
import com.mibedex.pento.view.PullToRefreshDynamicGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.askerov.dynamicgrid.DynamicGridView;

public class PentoInterestFragment extends Fragment {
    private final static String TAG = "PentoFragment";
    private HomeActivity home;
    private View mRootView;
    private final static int LOADING_REQ_WHAT = 10;
    private final static int LOADING_RESP_WHAT = 20;
    private EmptyHintLayout emptyLayout;
    private View tipsLayout;
    private PullToRefreshDynamicGridView interestGrid;
    private InterestGridAdapter mAdapter;
    private ArrayList<InterestModel> interests; //我的兴趣
    private ArrayList<InterestModel> others; //其他兴趣

    /**
     * Runs both halves of a load on the handler's thread: LOADING_REQ_WHAT issues the request, and
     * LOADING_RESP_WHAT applies the result. Every trigger (view creation, pull, empty-hint retry)
     * sends the same message, so all loads share one path.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_REQ_WHAT:
                    PentoService.getInstance().userInterestAll(new Response.Listener<JsonObject>() {

                        @Override
                        public void onResponse(JsonObject response) {
                            // Re-posts the response to the handler instead of handling it here, so
                            // parsing and UI updates happen in the LOADING_RESP_WHAT branch.
                            Message msg = mHandler.obtainMessage();
                            msg.what = LOADING_RESP_WHAT;
                            msg.obj = response;
                            mHandler.sendMessage(msg);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the empty layout is told and the pull-to-refresh
                            // spinner is completed, while interests and others keep their
                            // previous values.
                            interestGrid.onRefreshComplete();
                            emptyLayout.onRefreshFail(0);

                        }
                    });
                    break;
                case LOADING_RESP_WHAT:
                    // The spinner is closed and drag editing is left before the body is checked. A
                    // response with ok false or no data therefore still ends the refresh and edit
                    // mode.
                    interestGrid.onRefreshComplete();
                    if (interestGrid.getRefreshableView().isEditMode()) {
                        interestGrid.getRefreshableView().stopEditMode();
                    }
                    if (msg.obj != null) {
                        JsonObject response = (JsonObject) msg.obj;
                        Gson gson = new Gson();
                        // When "ok" is false, both lists and the adapter keep their previous
                        // contents.
                        boolean ok = response.get("ok").getAsBoolean();
                        if (ok) {
                            JsonObject dataJson = response.get("data").getAsJsonObject();
                            JsonElement othersJson = dataJson.get("others");
                            // A missing "others" key keeps the previous others list, which is
                            // still handed to the adapter below.
                            if (othersJson != null) {
                                others = gson.fromJson(othersJson, new TypeToken<List<InterestModel>>() {
                                }.getType());
                            }

                            JsonElement interestsJson = dataJson.get("interests");
                            // The adapter is updated only when "interests" is present. A response
                            // carrying only "others" changes the field but not the grid.
                            if (interestsJson != null) {
                                interests = gson.fromJson(interestsJson, new TypeToken<List<InterestModel>>() {
                                }.getType());
                                emptyLayout.onRefreshFinish(interests.size());
                                // Rearranges the freshly parsed list in place, so the adapter
                                // receives it already in the user's saved order.
                                initOrder(interests);
                                mAdapter.setInterests(interests);
                                mAdapter.setOthers(others);
                                mAdapter.notifyDataSetChanged();
                                // Shows the tip only once. The flag is cleared as it is shown, and
                                // also when the tip is tapped in initView.
                                if (interests.size() > 0 && PreferenceHelper.readInterestTipsShow(home)) {
                                    tipsLayout.setVisibility(View.VISIBLE);
                                    PreferenceHelper.writeInterestsTipsShow(home, false);
                                }
                            }
                        }
                    }
                    break;
            }
            return false;
        }
    });


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a HomeActivity, or this cast throws. home is used for
        // navigation, preferences and the sliding menu.
        home = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bus registration runs from onCreate to onDestroy, so the @Subscribe handlers below can
        // be called across view re-creation.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        L.d("PentoInterestsFragment onDestroy");
        super.onDestroy();
        // After destruction the fragment is handed to LeakCanary, which reports it if it is still
        // referenced later.
        RefWatcher refWatcher = PentoApp.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_pento_interest_layout, container, false);
        initView();

        // The first load starts as soon as the views exist, and the empty layout is put into its
        // loading state to match.
        mHandler.sendEmptyMessage(LOADING_REQ_WHAT);
        emptyLayout.onRefreshStart();
        return mRootView;
    }

    private void initView() {
        interestGrid = (PullToRefreshDynamicGridView) mRootView.findViewById(R.id.interest_grid);
        tipsLayout = mRootView.findViewById(R.id.tips_layout);
        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                PreferenceHelper.writeInterestsTipsShow(home, false);
            }
        });

        emptyLayout = (EmptyHintLayout) mRootView.findViewById(R.id.empty_layout);

        // Tapping the empty icon opens the add screen with the current others and interests lists.
        emptyLayout.setOnEmptyIconClickListener(new EmptyHintLayout.OnEmptyIconClickListener() {
            @Override
            public void onEmptyIconClick(View view) {
                home.getFragmentNavManager().toInterestAddFragment(others, interests);
            }
        });

        emptyLayout.setOnEmptyHintListener(new EmptyHintLayout.OnEmptyHintListener() {
            @Override
            public EmptyHint obtainHint() {
                return EmptyHint.custom().setEmptyIconRes(R.drawable.user_interest_mine_add_bg).setDisplay(true).build();
            }

            @Override
            public void againRequest() {
                // A retry from the empty hint reuses the normal load message.
                mHandler.sendEmptyMessage(LOADING_REQ_WHAT);
            }

            @Override
            public int obtainCount() {
                return 0;
            }
        });


        // Created without lists. They are supplied by the LOADING_RESP_WHAT branch once a response
        // arrives.
        mAdapter = new InterestGridAdapter(home, null, null, 3);

        interestGrid.setAdapter(mAdapter);

        interestGrid.getLoadingLayoutProxy().setLoadingDrawable(home.getResources().getDrawable(R.drawable.up_arrow));
        interestGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<DynamicGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<DynamicGridView> refreshView) {
                mHandler.sendEmptyMessage(LOADING_REQ_WHAT);
            }
        });

        interestGrid.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // When the adapter shows its add cell as the last position, a long press there
                // does nothing. Any other cell starts drag editing at that position. True is
                // returned in both cases, so the press is consumed.
                if (mAdapter.isAddItemExist()) {
                    if (position != parent.getCount() - 1) {
                        interestGrid.getRefreshableView().startEditMode(position);
                    }
                } else {
                    interestGrid.getRefreshableView().startEditMode(position);
                }
                return true;
            }
        });

        interestGrid.getRefreshableView().setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                // Pull-to-refresh and the sliding menu are turned off while dragging so their
                // gestures do not compete with the drag. onDragEnded turns them back on.
                interestGrid.setPullToRefreshEnabled(false);
                home.getSlidingMenu().setSlidingEnabled(false);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {

            }

            @Override
            public void onDragEnded() {
                // Saves the current interests order so that initOrder on the next load reproduces
                // it.
                PreferenceHelper.writeInterestsOrderStr(home, interests);
                interestGrid.setPullToRefreshEnabled(true);
                home.getSlidingMenu().setSlidingEnabled(true);
            }
        });

        interestGrid.setOnItemClickListener(new CustomOnItemClickListener() {
            @Override
            public void customOnItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The last cell is the add cell only when the adapter reports one. Every other
                // position indexes interests directly.
                if (mAdapter.isAddItemExist() && position == adapterView.getCount() - 1) {
                    home.getFragmentNavManager().toInterestAddFragment(others, interests);
                } else {
                    InterestModel interest = interests.get(position);
                    home.getFragmentNavManager().toInterestDetail(interest, true);
                }
            }

        });

        mAdapter.setOnInterestInnerClickListener(new InterestGridAdapter.OnInterestInnerClickListener() {
            @Override
            public boolean onInterestInnerClick(View view, int position) {
                // The position guard skips the add cell. The REMOVE event posted here is also
                // received by this fragment's onInterestEvent, which performs the removal.
                if (position < interests.size()) {
                    InterestModel interest = interests.get(position);
                    BusProvider.getInstance().post(new InterestEvent(interest, InterestEvent.InterestEventType.REMOVE));
                }
                return false;
            }
        });
    }

    @Subscribe
    public void onInterestBatchAddEvent(InterestBatchAddEvent event) {
        // Batch add appends the new items to interests and drops them from others (removeAll
        // matches with equals). It then saves the order and rebuilds the adapter's stable ids
        // before redrawing.
        if (event != null && event.interests != null && event.interests.size() > 0) {
            interests.addAll(event.interests);
            others.removeAll(event.interests);
            emptyLayout.onRefreshFinish(interests.size());
            PreferenceHelper.writeInterestsOrderStr(home, interests);
            mAdapter.initStableIdMap();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onInterestEvent(InterestEvent event) {
        if (event != null && event.interest != null) {
            // ADD appends to the end of interests, while REMOVE puts the interest at the front of
            // others. Stable ids are rebuilt after either change, because the drag grid identifies
            // cells by them.
            switch (event.type) {
                case ADD:
                    interests.add(event.interest);
                    others.remove(event.interest);
                    mAdapter.initStableIdMap();
                    break;
                case REMOVE:
                    interests.remove(event.interest);
                    others.add(0, event.interest);
                    mAdapter.initStableIdMap();
                    break;
            }
            PreferenceHelper.writeInterestsOrderStr(home, interests);
            emptyLayout.onRefreshFinish(interests.size());
            // Drag editing is ended once the last interest is gone, since no cell is left to edit.
            if ((interests == null || interests.size() == 0)) {
                if (interestGrid.getRefreshableView().isEditMode()) {
                    interestGrid.getRefreshableView().stopEditMode();
                }
            }
            mAdapter.notifyDataSetChanged();

            // Sends the whole updated set to the server. Both callbacks are empty, so the local
            // lists keep the change whatever the reply.
            String interestStr = PentoUtils.getInterestStr(interests);
            PentoService.getInstance().userInterestSet(interestStr, new Response.Listener<JsonObject>() {

                @Override
                public void onResponse(JsonObject response) {

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    /**
     * Rebuilds sourceInterests in place. Interests whose names are not in the saved order keep
     * their relative order at the front, followed by the rest in saved order. Example: saved
     * "a,b,c" gives a→0, b→1, c→2; for source [c, x, a], x is unordered and the indices collected
     * are 2 and 0, sorted to [0, 2]. The result is [x, a, c], which is then saved as the new
     * order. If a name repeats in the saved string, the later index wins.
     */
    private void initOrder(List<InterestModel> sourceInterests) {
        if (sourceInterests != null) {
            SparseArray<InterestModel> interestMap = new SparseArray<InterestModel>();
            List<Integer> orderList = new ArrayList<Integer>();
            String interestNameStr = PreferenceHelper.readInterestsOrderStr(home);
            List<String> interestNameList = new ArrayList<>();
            // With nothing saved, the map stays empty, every interest counts as unordered, and the
            // server's order is kept.
            if (interestNameStr != null) {
                interestNameList.addAll(Arrays.asList(interestNameStr.split(",")));
            }
            Map<String, Integer> orderMap = new HashMap<String, Integer>();
            for (int i = 0; i < interestNameList.size(); i++) {
                String name = interestNameList.get(i);
                orderMap.put(name, i);
            }
            //兴趣列表中未排序选项
            List<InterestModel> unorderedInterests = new ArrayList<>();
            for (InterestModel interest : sourceInterests) {
                if (orderMap.containsKey(interest.name)) {
                    int order = orderMap.get(interest.name);
                    interestMap.put(order, interest);
                    orderList.add(order);
                } else {
                    unorderedInterests.add(interest);
                }
            }
            Integer[] orderArray = new Integer[orderList.size()];
            orderList.toArray(orderArray);
            // Sorting the saved indices restores saved order. Gaps left by names that no longer
            // appear are simply skipped.
            Arrays.sort(orderArray);
            sourceInterests.clear();
            sourceInterests.addAll(0, unorderedInterests);
            for (int i = 0; i < orderArray.length; i++) {
                int order = orderArray[i];
                sourceInterests.add(interestMap.get(order));
            }
            // Writes the merged order back, so newly seen interests keep their front position on
            // later loads.
            PreferenceHelper.writeInterestsOrderStr(home, sourceInterests);
        }
    }
}
