/*
 * Loads a subscription stream for a paged list, choosing between an "all" and an "unread" endpoint
 * by the selected type. A refresh first uploads any locally stored read logs as JSON, then fetches
 * the stream, saves the raw response to a file and passes the parsed items to refreshFinish.
 * Load-more asks the same endpoint for items older than the last loaded one. The endpoint path in
 * api is shared by refresh and load-more, so changing the type affects both.
 */
package com.mibedex.pento.dataprovider;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.database.dao.ReadLogDao;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.ReadLog;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;

import java.io.File;
import java.util.List;

public class SubscriptionDataProvider extends BasePageDataProvider {

	private static final String TAG = SubscriptionDataProvider.class.getSimpleName();
	
	String api = "api/stream/all.json";
	SubscriptionSelectType subscriptionSelectType;
	
	/**
	 * Receives the raw JSON of each successful stream refresh; load-more responses are not written
	 * here.
	 */
	private File Subscription = new File(PentoApp.getInstance().getFilesDir(), "Subscription.txt");
	
	ReadLogDao readLogDao = new ReadLogDao();
	
	public SubscriptionDataProvider(){

	}
	
	public SubscriptionSelectType getSubscriptionSelectType() {
		return subscriptionSelectType;
	}

	public void setSubscriptionSelectType(SubscriptionSelectType subscriptionSelectType) {
		// Setting the type already held does nothing, so loaded items are kept.
		if (this.subscriptionSelectType != subscriptionSelectType) {

			this.subscriptionSelectType = subscriptionSelectType;
			// Loaded items are cleared before the endpoint changes, so items from the old stream
			// are not mixed with the new one.
			if (mixModels != null) {
				mixModels.clear();
				if(mDataProviderListener != null){
					mDataProviderListener.clear();
				}
			}
			
			switch(subscriptionSelectType){
			case ALL:
				this.api = "api/stream/all.json";
				break;
			case UNREAD:
				api = "api/stream/unread.json";
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void refresh(boolean needLoading) {
		refreshStart(needLoading);
		
		List<ReadLog> readLogs = readLogDao.getAll();
		
		// Read logs are deleted only after an OK response, so failed uploads are retried on the
		// next refresh; the stream is fetched whether the upload succeeds or fails.
		if(readLogs.size()>0){
			
			Gson gson = new Gson();
			final String body = gson.toJson(readLogs);

			PentoService.getInstance().streamMarkRead(body, new Response.Listener<JsonObject>() {

				@Override
				public void onResponse(JsonObject response) {
					if(ResultJsonParser.parseOKJson(response)){
						readLogDao.clear();
					}
					refreshStream();
				}
			}, new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError error) {
					refreshStream();					
				}				
			});		
		}else{
			refreshStream();
		}
	}
		
	private void refreshStream(){
		PentoService.getInstance().streamService(api, new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {

				PentoUtils.writeJson(response.toString(), Subscription);				
				Log.d(TAG, " Write Succeed ");
				
				List<? extends MixBaseModel> itemModelList = ResultJsonParser.parseStreamJson(response);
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
		// The cursor is the last loaded item's id minus one, so a last id of 500 sends "499"; at
		// least one item must already be loaded.
		PentoService.getInstance().loadMoreStreamService(
			api,
			"" + (mixModels.get(mixModels.size() - 1).id - 1),  
			new Response.Listener<JsonObject>() {

				@Override
				public void onResponse(JsonObject response) {
					List<? extends MixBaseModel> itemModelList = ResultJsonParser.parseStreamJson(response);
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
		return RefreshType.MY_SUBSCRIPTIONS;
	}
	
	/**
	 * ALL selects all.json and UNREAD selects unread.json.
	 */
	public enum SubscriptionSelectType{
		ALL,UNREAD;
	}

	public SubscriptionSelectType getType() {
		return subscriptionSelectType;
	}
}
