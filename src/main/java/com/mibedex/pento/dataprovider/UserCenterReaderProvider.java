/*
 * Pages through the reader list of the user given at construction: refresh() starts again from
 * offset 0 and loadMore() asks for the next page from the running offset. Both parse the JSON
 * reply into UserModel objects, turn them into MixBaseModel items and pass them to the
 * BaseDataProvider finish callbacks; request errors go to the matching fail callbacks.
 */
package com.mibedex.pento.dataprovider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;

import java.util.List;

/**
 * 用户中心读者列表数据源
 *
 */
public class UserCenterReaderProvider extends BaseDataProvider{
	/**
	 * Items received since the last refresh, sent as the start of the next page; e.g. a refresh
	 * bringing 20 gives 20, and a load-more of 15 then gives 35.
	 */
	int offset;
	String uid;
	
	public UserCenterReaderProvider(String uid) {
		this.uid = uid;
	}
	
	@Override
	public void refresh(boolean isShowProgress) {
		refreshStart(isShowProgress);
		// Reset before the request so a new refresh counts from zero again.
		offset = 0;
		PentoService.getInstance().userCenterReaders(
				uid,
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject result) {
						List<UserModel> itemModelList = ResultJsonParser.parseUsersJson(result);
						List<MixBaseModel> mixBaseModels = PentoUtils.users2MixBases(itemModelList);
						// A null conversion result skips both the offset update and the finish
						// callback.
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
		PentoService.getInstance().userCenterMoreReaders(
				uid,
				offset + "",
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject result) {
						List<UserModel> itemModelList = ResultJsonParser.parseUsersJson(result);
						List<MixBaseModel> mixBaseModels = PentoUtils.users2MixBases(itemModelList);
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
		return RefreshType.USER_CENTER_READER;
	}
}
