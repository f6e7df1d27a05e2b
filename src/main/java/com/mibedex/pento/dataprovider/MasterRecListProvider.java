/*
 * Feeds a paged list of recommended items. refresh fetches the first page through
 * recommendPinList, and loadMore fetches the next page, using the current item count as the
 * offset. Both parse replies with parseMasterRecommends and hand the result to the base class's
 * finish or fail hooks.
 */
package com.mibedex.pento.dataprovider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.ResultJsonParser;

import java.util.List;

public class MasterRecListProvider extends BasePageDataProvider {

	@Override
	public void refresh(boolean needLoading) {
		refreshStart(needLoading);
		PentoService.getInstance().recommendPinList(
			new Response.Listener<JsonObject>() {

				@Override
				public void onResponse(JsonObject response) {
					List<? extends MixBaseModel> itemModelList = ResultJsonParser.parseMasterRecommends(response);
					refreshFinish(itemModelList);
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
		// The offset is the number of items already held in mixModels, sent as a string: with 20
		// items loaded, the request asks from "20".
		PentoService.getInstance().loadMoreRecommendPinList(
			"" + mixModels.size(),  
			new Response.Listener<JsonObject>() {

				@Override
				public void onResponse(JsonObject response) {
					List<? extends MixBaseModel> itemModelList = ResultJsonParser.parseMasterRecommends(response);
					loadMoreFinish(itemModelList);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					loadMoreFail(error);
				}
		    });
	}

	@Override
	public RefreshType getRefreshType() {
		return RefreshType.CUSTOM_TOPIC_PIN;
	}

	
}
