/*
 * Pages through the board subscriptions of the user given at construction, with the same offset
 * scheme as the reader provider: refresh() resets the offset to 0, and loadMore() sends the
 * current offset as a string. Replies are parsed into BoardModel objects, converted to
 * MixBaseModel items and handed to the finish callbacks, while errors go to the fail callbacks.
 */
package com.mibedex.pento.dataprovider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;

import java.util.List;

/**
 * 订阅列表视图数据源
 *
 */
public class UserCenterSubscriptionProvider extends BaseDataProvider {
	/**
	 * Running count of boards received since the last refresh; e.g. 20 then 10 more leaves 30,
	 * which the next loadMore sends as "30".
	 */
	int offset;
	String uid;
	
	public UserCenterSubscriptionProvider(String uid) {
		this.uid = uid;
	}

	@Override
	public void refresh(boolean isShowProgress) {
		refreshStart(isShowProgress);
		// Zeroed before the call so a refresh always starts paging over.
		offset = 0;
		PentoService.getInstance().userCenterSubscription(
				uid,
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject result) {
						List<BoardModel> itemModelList = ResultJsonParser.parseBoardsJson(result);
						List<MixBaseModel> mixBaseModels = PentoUtils.boards2MixBases(itemModelList);
						// When the conversion returns null, neither the offset nor the list is
						// updated.
						if (mixBaseModels != null) {
							offset += mixBaseModels.size();
							refreshFinish(mixBaseModels);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						refreshFail(error);
					}
				});
	}
	
	@Override
	public void loadMore() {
		loadMoreStart();
		PentoService.getInstance().userCenterMoreSubscription(
				uid,
				offset + "",
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject result) {
						List<BoardModel> itemModelList = ResultJsonParser.parseBoardsJson(result);
						List<MixBaseModel> mixBaseModels = PentoUtils.boards2MixBases(itemModelList);
						if (mixBaseModels != null) {
							offset += mixBaseModels.size();
							loadMoreFinish(mixBaseModels);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadMoreFail(error);
					}
				});
	}

	@Override
	public RefreshType getRefreshType() {
		return RefreshType.USER_CENTER_SUBSCRIPTION;
	}

}
