/*
 * Pages through the user's notifications. fetchMessage loads the first page and fetchMoreMessage
 * the next; replies are parsed by parseNotifysJson and converted by messages2MixBases before
 * reaching the base class's finish or fail hooks.
 */
package com.mibedex.pento.dataprovider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.NotifyModel;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;

import java.util.List;

public class UserCenterNotifyProvider extends BaseDataProvider {
	/**
	 * Number of notifications received since the last refresh, sent as a string offset by
	 * loadMore.
	 */
	int offset;

	@Override
	public void refresh(boolean needLoading) {
		refreshStart(needLoading);
		offset = 0;
		PentoService.getInstance().fetchMessage(new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				List<NotifyModel> itemModelList = ResultJsonParser.parseNotifysJson(response);
				List<MixBaseModel> mixBaseModels = PentoUtils.messages2MixBases(itemModelList);
				if (mixBaseModels != null) {
					// Advanced only when conversion returned a list; after 15 items, the next
					// loadMore asks from "15".
					offset += mixBaseModels.size();
					refreshFinish(mixBaseModels);
				}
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
		PentoService.getInstance().fetchMoreMessage(offset + "",
			new Response.Listener<JsonObject>() {

				@Override
				public void onResponse(JsonObject response) {
			List<NotifyModel> itemModelList = ResultJsonParser.parseNotifysJson(response);
			List<MixBaseModel> mixBaseModels = PentoUtils.messages2MixBases(itemModelList);
			if (mixBaseModels != null) {
				// Each further page adds its size, so 15 then 10 items give an offset of 25.
				offset += mixBaseModels.size();
				loadMoreFinish(mixBaseModels);
			}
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
		return RefreshType.USER_CENTER_MESSAGE;
	}
	
}
