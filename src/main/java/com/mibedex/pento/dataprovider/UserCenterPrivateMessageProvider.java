/*
 * Pages through private messages by page number rather than by offset. It uses obtainMessage for
 * both the first and later pages and converts replies with privateMessages2MixBases before passing
 * them to the base class's finish or fail hooks.
 */
package com.mibedex.pento.dataprovider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PrivateMessageItem;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;

import java.util.List;

public class UserCenterPrivateMessageProvider extends BaseDataProvider {
	
	/**
	 * One-based number of the last page requested; refresh sets it back to 1.
	 */
	private int mPage = 1;

	@Override
	public void refresh(boolean needLoading) {
		refreshStart(needLoading);
		mPage = 1;
		PentoService.getInstance().obtainMessage(
				String.valueOf(mPage), 
				new Response.Listener<JsonObject>() {

					@Override
					public void onResponse(
							JsonObject response) {
						List<PrivateMessageItem> messages = ResultJsonParser.parseMessageList(response);
						List<MixBaseModel> mixBaseModels = PentoUtils.privateMessages2MixBases(messages);
						if (mixBaseModels != null) {
							refreshFinish(mixBaseModels);
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(
							VolleyError error) {
						refreshFail(error);
					}
				});
	}

	@Override
	public void loadMore() {
		loadMoreStart();
		// Incremented before the request so the page number sent is the next one; with pages 1 and
		// 2 loaded, this sends "3".
		mPage++;
		PentoService.getInstance().obtainMessage(
				String.valueOf(mPage), 
				new Response.Listener<JsonObject>() {

					@Override
					public void onResponse(
							JsonObject response) {
						List<PrivateMessageItem> messages = ResultJsonParser.parseMessageList(response);
						List<MixBaseModel> mixBaseModels = PentoUtils.privateMessages2MixBases(messages);
						if (mixBaseModels != null) {
							loadMoreFinish(mixBaseModels);
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(
							VolleyError error) {
						// Rolled back on failure so a retry asks for the same page again rather
						// than skipping it.
						mPage--;
						loadMoreFail(error);
					}
				});
	}

	@Override
	public RefreshType getRefreshType() {
		return RefreshType.USER_CENTER_PRIVATE_MESSAGE;
	}

}
