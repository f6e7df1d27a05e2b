/*
 * Builds a recommendation feed topped by up to three banners. A refresh clears the banner and date
 * lists, fetches banners, and then fetches the first recommendation page whether or not the
 * banners succeeded. loadMore continues from the id just below the last recommendation held. Each
 * page is parsed with the shared date list, kept in full through the base class, and reduced by
 * obtainBaseModel before display, while banner changes are announced through
 * OnRecommendBannerListener.
 */
package com.mibedex.pento.dataprovider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.RecommendModel;
import com.mibedex.pento.model.RecommendTopicModel;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.model.RootModels;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoRecommendUtils;
import com.mibedex.pento.utils.ResultJsonParser;

import java.util.ArrayList;
import java.util.List;

public class RecommendDataProvider extends BasePageDataProvider {

	private static final String TAG = RecommendDataProvider.class.getSimpleName();
	
	private static final int MAX_BANNER = 3;
	
	/**
	 * The caller owns this list: the constructor keeps its reference, and refresh clears and
	 * refills it in place, so the caller sees the banners through its own reference.
	 */
	private List<RecommendTopicModel> mBanners;
	/**
	 * Passed to the parser on every page and emptied only by refresh.
	 */
	private List<String> mDates;
	
	private OnRecommendBannerListener mListener;
	
	public RecommendDataProvider(List<RecommendTopicModel> banners) {
		mBanners = banners;
		mDates = new ArrayList<String>();
	}
	
	@Override
	public void refresh(boolean needLoading) {
		refreshStart(needLoading);
		mDates.clear();
		mBanners.clear();
		loadBanner();
	}
	
	private void loadBanner() {
		PentoService.getInstance().pentoBanner(new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				RootModels<RecommendTopicModel> model = 
						ResultJsonParser.parsePentoBanner(response);
				fillData(model);
				loadRecommend();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A banner failure still notifies the listener, with the list now empty, and does
				// not stop the feed from loading.
				doCallListener();
				loadRecommend();
			}
		    });
	}
	
	private void fillData(RootModels<RecommendTopicModel> model) {
		// A null or empty reply leaves the banners cleared and skips the listener call.
		if (model == null || model.getData() == null 
				|| model.getData().isEmpty()) {
			return;
		}
			
		// Up to MAX_BANNER entries are taken whole; with 5 entries, the loop keeps indices 0 to 2.
		if (model.getData().size() <= MAX_BANNER) {
			mBanners.addAll(model.getData());
			doCallListener();
		} else {
			for (int index = 0; index < MAX_BANNER; index++) {
				mBanners.add(model.getData().get(index));
			}
			doCallListener();
			
		}
	}
	
	private void loadRecommend() {
		PentoService.getInstance().pentoRecommend(null, new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				List<MixBaseModel> baseModels = ResultJsonParser.parsePentoRecommend(response, mDates);
				// The raw list is kept so obtainStartId can read the last recommendation.
				refreshFullModels(baseModels);
				refreshFinish(PentoRecommendUtils.obtainBaseModel(baseModels));
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				refreshFail(error);
			}
		    });

	}

	@Override
	public void loadMore() {
		loadMoreStart();
		PentoService.getInstance().pentoRecommend(obtainStartId(), new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				List<MixBaseModel> baseModels = ResultJsonParser.parsePentoRecommend(response, mDates);
				addFullModels(baseModels);
				loadMoreFinish(PentoRecommendUtils.obtainBaseModel(baseModels));
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadMoreFail(error);
			}
		    });
	}
	
	/**
	 * 获取从哪一个id开始加载数据
	 * @return
	 */
	private String obtainStartId() {
		// Null when the full list is empty or ends in a non-recommendation, which matches the
		// argument refresh sends; otherwise one below the last id, so a last id of 1050 gives
		// "1049".
		String startId = null;
		if (getFullModels() != null 
				&& !getFullModels().isEmpty()) {
			MixBaseModel mixBaseModel = 
					getFullModels().get(getFullModels().size() - 1);
			if (mixBaseModel != null && mixBaseModel.model != null &&
					mixBaseModel.mixModelType == MixBaseModel.MixModelType.PENTO_RECOMMEND) {
				RecommendModel model = (RecommendModel) mixBaseModel.model;
				startId = String.valueOf(model.id - 1L);
			}
		}
		return startId;
	}

	@Override
	public RefreshType getRefreshType() {
		return RefreshType.PENTO_RECOMMEND;
	}
	
	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setOnRecommendBannerListener(OnRecommendBannerListener listener) {
		this.mListener = listener;
	}
	
	private void doCallListener() {
		if (mListener != null) {
			mListener.onRefresh();
		}
	}
	
	public interface OnRecommendBannerListener {
		
		/**
		 * 刷新广告页
		 */
		void onRefresh();
	}
}
