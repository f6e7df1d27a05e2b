/*
 * Shows a channel list beside the boards of the selected channel, fetching boards per channel from
 * the API or, at position 0, fetching recommended boards. onCreate creates the channel and board
 * lists and reads the saved channel id before onCreateView hands those same lists to the adapters,
 * so the network listeners and the adapters share one pair of lists. onChannelSelected clears the
 * boards, updates the selection and sends the matching request. Each request shows a loading
 * indicator, and its success and error listeners take this fragment.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.BoardListAdapter;
import com.mibedex.pento.adapter.ChannelListAdapter;
import com.mibedex.pento.adapter.ChannelSelectListener;
import com.mibedex.pento.api.ApiService;
import com.mibedex.pento.helper.SlidingMenuHelper;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.ChannelModel;
import com.mibedex.pento.util.PrefsUtil;
import com.mibedex.pento.util.StatsLog;
import com.mibedex.pento.view.LoadingController;
import com.mibedex.pento.view.LoadingType;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 主页内容展示页 【精品】tab内容页面
 * 
 */
public class SelectionFragment extends BaseFragment implements ChannelSelectListener {

	ListView channelList;
	ListView boardList;
	ChannelListAdapter channelAdapter;
	BoardListAdapter boardAdapter;
	
	/**
	 * Created in onCreate and shared with the adapters built in onCreateView.
	 */
	List<ChannelModel> channels;
	List<BoardModel> boards;
	/**
	 * Built in onCreate; this code does not add it to channels.
	 */
	ChannelModel recommendChannel;
	/**
	 * Read from preferences in onCreate; onChannelSelected stores a new id when a channel past
	 * position 0 is picked.
	 */
	long selectedChannelId;
	LoadingController loadingController;

    private ImageView unreadImage;

	/**
	 * SelectionHandlerCallback takes this fragment and handles the delayed message posted in
	 * onCreateView.
	 */
	Handler handler = new Handler(new SelectionHandlerCallback(this));

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_selection, null);
		// The activity's sliding menu is enabled here, while onAttach turns off SlidingMenuHelper.
		activity.getSlidingMenu().setSlidingEnabled(true);
		setMenuEnabled(false);
		channelList = (ListView) view.findViewById(R.id.channel_list);
		boardList = (ListView) view.findViewById(R.id.board_list);
		// The adapters receive the list instances created in onCreate, which runs first in the
		// fragment lifecycle.
		channelAdapter = new ChannelListAdapter(activity, channels);
		channelAdapter.setChannelSelectListener(this);
		boardAdapter = new BoardListAdapter(activity, boards);
		boardAdapter.setBoardItemListener(new BoardItemListener(this));
		channelList.setAdapter(channelAdapter);
		boardList.setAdapter(boardAdapter);
		loadingController = new LoadingController(activity);
		Button leftButton = (Button) view.findViewById(R.id.left_btn);
		leftButton.setOnClickListener(new BackClickListener(this));

        unreadImage = (ImageView) view.findViewById(R.id.iv_selection_unread);
		// Posts a message whose what is Integer.MAX_VALUE after 500 ms.
		handler.sendEmptyMessageDelayed(Integer.MAX_VALUE, 500);

		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		SlidingMenuHelper.getInstance().setEnabled(false);
	}
	
	@Override
	protected void onUnreadCountChanged(int totalUnReadCount) {
		super.onUnreadCountChanged(totalUnReadCount);
		// Any positive count shows the unread marker; zero or less hides it.
		if (totalUnReadCount > 0) {
            unreadImage.setVisibility(View.VISIBLE);
        } else {
            unreadImage.setVisibility(View.INVISIBLE);
        }
	}

	final void loadChannels() {
		loadingController.show(LoadingType.LOADING, R.string.loading);
        ApiService.getInstance().getChannels(new ChannelsSuccessListener(this), new ChannelsErrorListener(this));
	}
	
	final void loadRecommendedBoards() {
		loadingController.show(LoadingType.LOADING, R.string.loading);
        ApiService.getInstance().getRecommendedBoards(new RecommendedBoardsSuccessListener(this), new RecommendedBoardsErrorListener(this));
	}
	
	private ChannelModel buildBoutiqueChannel() {
		ChannelModel cm = new ChannelModel();
		// The display name and name are the same text, and enable is set to 1.
		cm.display_name = "精品｜推荐";
		cm.name = "精品｜推荐";
		cm.enable = 1;
		return cm;
	}
	
	private void loadChannelBoards(long channelId) {
		loadingController.show(LoadingType.LOADING, R.string.loading);
        // The channel id is sent as its decimal string, e.g. 15 becomes "15".
        ApiService.getInstance().getChannelBoards(channelId + "", new ChannelBoardsSuccessListener(this), new ChannelBoardsErrorListener(this));
	}

	@Override
	public void onChannelSelected(View view, int position) {
		channelAdapter.setSelectedPosition(position);
		channelAdapter.notifyDataSetChanged();
		// Boards are cleared and the adapter notified before the new request, so the previous
		// channel's boards disappear while loading.
		boards.clear();
		boardAdapter.notifyDataSetChanged();
		// Position 0 loads recommended boards; any other position indexes channels directly and
		// saves that channel's id, so only real channel picks are remembered.
		if (position > 0) {
			ChannelModel channelModel = channels.get(position);
			loadChannelBoards(channelModel.id);
			PrefsUtil.saveChannelId(activity, channelModel.id);
		} else {
			loadRecommendedBoards();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channels = new ArrayList<ChannelModel>();
		boards = new ArrayList<BoardModel>();
		recommendChannel = buildBoutiqueChannel();
		selectedChannelId = PrefsUtil.getChannelId(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SelectionFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelectionFragment");
	}

	@Override
	public void onDestroy() {
		// Dismisses any loading indicator still showing from an unfinished request.
		if (null != loadingController) loadingController.dismiss();
		StatsLog.log("FragmentDestroy", getClass().getSimpleName() + ": onDestroy");
		super.onDestroy();
	}

}
