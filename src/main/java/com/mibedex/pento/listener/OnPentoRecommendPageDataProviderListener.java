/*
 * When the provider reports a new current item that is a pin, finds the recommend row holding that
 * same pin and brings it into view. onCurrentChange reads the current entry from getMixModels,
 * then scans getFullModels, asking getRawIndex whether each PENTO_RECOMMEND entry holds the pin
 * directly or inside a pin-typed topic. The index it finds is shifted by the list's header count,
 * scrolled to only if off screen, and the adapter is then notified.
 */
package com.mibedex.pento.listener;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mibedex.pento.dataprovider.BasePageDataProvider;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RecommendModel;
import com.mibedex.pento.model.RecommendTopicModel;

public class OnPentoRecommendPageDataProviderListener implements
		BasePageDataProvider.PageDataProviderListener {

	private final static String TAG = OnPentoRecommendPageDataProviderListener.class
			.getSimpleName();

	private BasePageDataProvider mDataProvider;

	private PullToRefreshBase<? extends AbsListView> mPtrbView;

	private BaseAdapter mAdapter;

	public OnPentoRecommendPageDataProviderListener(
			BasePageDataProvider dataProvider,
			PullToRefreshBase<? extends AbsListView> ptrbView,
			BaseAdapter adapter) {
		this.mDataProvider = dataProvider;
		this.mPtrbView = ptrbView;
		this.mAdapter = adapter;
	}

	@Override
	public void onCurrentChange() {
		if (mDataProvider != null && mDataProvider.getMixModels() != null
				&& !mDataProvider.getMixModels().isEmpty()) {
			int currentIndex = mDataProvider.getCurrentIndex();
			if (currentIndex >= 0
					&& currentIndex <= mDataProvider.getMixModels().size() - 1) {
				MixBaseModel mixBaseModel = mDataProvider.getMixModels().get(
						currentIndex);
				if (mixBaseModel != null
						&& mixBaseModel.mixModelType == MixBaseModel.MixModelType.PIN
						&& mixBaseModel.model != null) {
					PinModel targetModel = (PinModel) mixBaseModel.model;
					if (mDataProvider.getFullModels() == null
							|| mDataProvider.getFullModels().isEmpty()) {
						return;
					}
					// The loop has no break, so when several rows match, the last one wins:
					// matches at rows 2 and 9 give 9, and -1 remains when nothing matches.
					int targetIndex = -1;
					for (int index = 0; index < mDataProvider.getFullModels()
							.size(); index++) {
						MixBaseModel fullModel = mDataProvider.getFullModels()
								.get(index);
						if (fullModel != null && fullModel.model != null
								&& fullModel.mixModelType == MixBaseModel.MixModelType.PENTO_RECOMMEND) {
							RecommendModel item = (RecommendModel) fullModel.model;
							int rawIndex = getRawIndex(index, item, targetModel);
							if (rawIndex != -1) {
								targetIndex = rawIndex;
							}
						}
					}
					if (targetIndex < 0
							|| targetIndex > mDataProvider.getFullModels()
									.size() - 1) {
						return;
					}
					// List positions count header views, so row 4 with one header becomes position
					// 5; a view that is not a PullToRefreshListView keeps the raw index.
					if (mPtrbView instanceof PullToRefreshListView) {
						targetIndex += ((PullToRefreshListView) mPtrbView)
								.getRefreshableView().getHeaderViewsCount();
					}
					int firstVisiblePosition = mPtrbView.getRefreshableView()
							.getFirstVisiblePosition();
					int lastVisiblePosition = mPtrbView.getRefreshableView()
							.getLastVisiblePosition();
					// Scrolls only when the target lies outside the first-to-last visible range;
					// once a target is found, the adapter is notified whether or not a scroll
					// happened.
					if (targetIndex < firstVisiblePosition
							|| targetIndex > lastVisiblePosition) {
						mPtrbView.getRefreshableView().smoothScrollToPosition(
								targetIndex);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Returns index when the entry is a "pin" with the target's id, or a "topic" whose value is a
	 * "pin" with that id; any other type, including a topic of another type, gives -1.
	 */
	private int getRawIndex(int index, RecommendModel item,
			PinModel targetModel) {
		if ("pin".equals(item.getType())) {
			PinModel itemPin = (PinModel) item.getData();
			if (itemPin.id == targetModel.id) {
				return index;
			}
		} else if ("topic".equals(item.getType())) {
			RecommendTopicModel topicModel = (RecommendTopicModel) item
					.getData();
			if ("pin".equals(topicModel.getType())) {
				PinModel topicPinMdoel = (PinModel) topicModel.getValue_object();
				if (topicPinMdoel.id == targetModel.id) {
					return index;
				}
			}
		}
		return -1;
	}

}
