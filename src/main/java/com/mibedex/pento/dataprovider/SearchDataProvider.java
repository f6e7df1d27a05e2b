/*
 * Runs keyword searches for boards or pins against either the all-content endpoints or the self
 * endpoints, paging by item count. The search parameters are not stored: each request and each
 * reply asks SearchParamsCallback for them again, and the endpoint is chosen from the search's
 * origin and target. First-page replies go through one shared ProviderCallback and later pages
 * through ProviderMoreCallback. Both parse with parseSearchAll and pass its list to the base
 * class's finish or fail hooks.
 */
package com.mibedex.pento.dataprovider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.model.SearchAll;
import com.mibedex.pento.model.SearchParams;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.ResultJsonParser;

public class SearchDataProvider extends BasePageDataProvider {
	
	private static final String TAG = SearchDataProvider.class.getSimpleName();
	
	private SearchParamsCallback mParamsCallback;
	/**
	 * One instance serves as both the success and the error listener for every first-page request;
	 * mMoreCallback does the same for load-more requests.
	 */
	private ProviderCallback mCallback;
	private ProviderMoreCallback mMoreCallback;
	
	public SearchDataProvider(SearchParamsCallback callback) {
		this.mParamsCallback = callback;
		this.mCallback = new ProviderCallback();
		this.mMoreCallback = new ProviderMoreCallback();
	}
	
	@Override
	public void refresh(boolean needLoading) {
		// Without a params source nothing is started, not even refreshStart.
		if (mParamsCallback == null) {
			return;
		}
		refreshStart(needLoading);
		SearchParams params = mParamsCallback.obtainParams();
		Request<JsonObject> request;
		// Any origin other than COLLECT uses the all-content endpoints; COLLECT uses the self
		// endpoints.
		if (params.getFrom() != SearchParams.SearchFrom.COLLECT) {
			request = doSearchAll(params);
		} else {
			request = doSearchSelf(params);
		}
		
		// Tagging the request with this provider lets it be cancelled through Volley's
		// cancel-by-tag.
		if (request != null) {
			request.setTag(this);
		}
	}
	
	private Request<JsonObject> doSearchAll(SearchParams params) {
		// BOARD targets hit the board endpoint; any other target hits the pin endpoint.
		return params.getTarget() == SearchParams.SearchTarget.BOARD ? 
				PentoService.getInstance().searchBoardByAll(params.getKeywords(), mCallback, mCallback): 
					PentoService.getInstance().searchPinByAll(params.getKeywords(), mCallback, mCallback);
	}
	
	private Request<JsonObject> doSearchSelf(SearchParams params) {
		return params.getTarget() == SearchParams.SearchTarget.BOARD ? 
				PentoService.getInstance().searchBoardBySelf(params.getKeywords(), mCallback, mCallback): 
					PentoService.getInstance().searchPinBySelf(params.getKeywords(), mCallback, mCallback);
	}
	
	@Override
	public void loadMore() {
		if (mParamsCallback == null) {
			return;
		}
		loadMoreStart();
		SearchParams params = mParamsCallback.obtainParams();
		Request<JsonObject> request;
		if (params.getFrom() != SearchParams.SearchFrom.COLLECT) {
			request = doMoreAll(params);
		} else {
			request = doMoreSelf(params);
		}
		if (request != null) {
			request.setTag(this);
		}
	}
	
	private Request<JsonObject> doMoreAll(SearchParams params) {
		// The offset is the count of items already in mixModels, so 30 loaded items request from
		// 30.
		return params.getTarget() == SearchParams.SearchTarget.BOARD ? 
				PentoService.getInstance().searchMoreBoardByAll(params.getKeywords(), mixModels.size(), 
						mMoreCallback, mMoreCallback): 
							PentoService.getInstance().searchMorePinByAll(params.getKeywords(), 
									mixModels.size(), mMoreCallback, mMoreCallback);
	}
	
	private Request<JsonObject> doMoreSelf(SearchParams params) {
		return params.getTarget() == SearchParams.SearchTarget.BOARD ? 
				PentoService.getInstance().searchMoreBoardBySelf(params.getKeywords(), 
						mixModels.size(), mMoreCallback, mMoreCallback): 
							PentoService.getInstance().searchMorePinBySelf(params.getKeywords(), 
									mixModels.size(), mMoreCallback, mMoreCallback);
	}

	@Override
	public RefreshType getRefreshType() {
		// Null when there is no params source; otherwise BOARD maps to SEARCH_BOARD and every
		// other target to SEARCH_PIN.
		return mParamsCallback == null ? null : 
			( mParamsCallback.obtainParams().getTarget() == 
			SearchParams.SearchTarget.BOARD ? 
				RefreshType.SEARCH_BOARD : RefreshType.SEARCH_PIN);
	}
	
	/**
	 * 搜索参数回调
	 * 
	 */
	public interface SearchParamsCallback {
		
		/**
		 * 获取参数
		 * @return
		 */
		SearchParams obtainParams();
	}
	
	private final class ProviderCallback implements Response.Listener<JsonObject>, 
			Response.ErrorListener {

		@Override
		public void onResponse(JsonObject response) {
			if (mParamsCallback == null) {
				return;
			}
			// Params are read again at reply time, so the parser's pin flag follows whatever
			// target the callback reports now, not necessarily the one the request was sent with.
			SearchAll searchAll = ResultJsonParser.parseSearchAll(response, 
					mParamsCallback.obtainParams().getTarget() == 
						SearchParams.SearchTarget.PIN);
			refreshFinish(searchAll.list);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			refreshFail(error);
		}
		
	}
	
	private final class ProviderMoreCallback implements Response.Listener<JsonObject>, 
			Response.ErrorListener {

		@Override
		public void onResponse(JsonObject response) {
			SearchAll searchAll = ResultJsonParser.parseSearchAll(
					response, mParamsCallback.obtainParams().
						getTarget() == SearchParams.SearchTarget.PIN);
			loadMoreFinish(searchAll.list);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			loadMoreFail(error);
		}
		
	}
	
}
