/*
 * Opens the content behind a tapped recommendation row. Once checkClick accepts the click,
 * onItemClick maps the adapter position to an index into the data provider's full model list and
 * fetches the recommendation there. It then branches on the recommendation's type: pin entries
 * open the pin details screen at the pin's index within the provider. Every other type is handled
 * as a topic by PentoRecommendUtils.clickTopic.
 */
package com.mibedex.pento.listener;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.dataprovider.BaseDataProvider;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RecommendModel;
import com.mibedex.pento.model.RecommendTopicModel;
import com.mibedex.pento.utils.PentoRecommendUtils;

public class OnPentoRecommendItemClickListener extends OnItemClickListener {

	private HomeActivity mHome;
	private PullToRefreshBase<? extends AbsListView> mPtrbView;
	private BaseDataProvider mDataProvider;

	public OnPentoRecommendItemClickListener(HomeActivity home, PullToRefreshBase<? extends AbsListView> ptrbView, BaseDataProvider dataProvider) {
		mHome = home;
		mPtrbView = ptrbView;
		mDataProvider = dataProvider;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (checkClick()) {
			int targetPosition = position;
			if (mPtrbView instanceof PullToRefreshListView) {
				// ListView positions include header views, so they are subtracted; example:
				// position 3 with one header reads index 2. Other view types use the position as
				// is.
				targetPosition = position - ((PullToRefreshListView) mPtrbView).getRefreshableView().getHeaderViewsCount();
			}
			RecommendModel targetModel = getTargetModel(targetPosition);
			if (targetModel != null) {
				// Any type other than "pin", null included, is cast to a topic model.
				if ("pin".equals(targetModel.getType())) {
					clickPin((PinModel) targetModel.getData());
				} else {
					PentoRecommendUtils.clickTopic(mHome, mDataProvider, (RecommendTopicModel) targetModel.getData(), 
							false, false);
				}
			}
		}
	}
	
	/**
	 * Returns null for an empty or missing list, an out-of-range index, or an entry that is not a
	 * recommendation.
	 */
	private RecommendModel getTargetModel(int position) {
		RecommendModel model = null;
		if (mDataProvider.getFullModels() != null && !mDataProvider.getFullModels().isEmpty() && 
				(position >= 0 && position <= mDataProvider.getFullModels().size()-1)) {
			MixBaseModel mixBaseModel = mDataProvider.getFullModels().get(position);
			if (mixBaseModel != null && mixBaseModel.model != null && 
					mixBaseModel.mixModelType == MixBaseModel.MixModelType.PENTO_RECOMMEND) {
				model = (RecommendModel) mixBaseModel.model;
			}
		}
		return model;
	}
	
	private void clickPin(PinModel pinModel) {
		if (pinModel != null) {
			int pinPosition = PentoRecommendUtils.getPinIndex(mDataProvider, pinModel);
			// -1 means the pin was not found in the provider, and no screen opens.
			if (pinPosition != -1) {
				mHome.getFragmentNavManager().toPinDetailsFragment(mDataProvider.getDataProviderKey(), pinPosition, -1);
			}
		}
	}

}
