/*
 * Loads a user's boards page by page, converting parsed BoardModel items into mixed models with
 * boards2MixBases. A refresh resets the offset and fetches from the start. loadMore sends the
 * running offset, and both success paths advance it by the number of converted boards.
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
 * 用户专辑
 *
 */
public class UserCenterBoardProvider extends BaseDataProvider{

	private static final String TAG = "UserCenterBoardProvider";
	
	String uid;
	/**
	 * Count of boards received since the last refresh; it excludes the placeholder row.
	 */
	int offset;
	/**
	 * When true, a refreshed list gets a null placeholder at index 0.
	 */
	boolean isMine;
	
	public UserCenterBoardProvider(String uid, boolean isMine) {
		this.uid = uid;
		this.isMine = isMine;
	}

	/**
	 * Defaults to a non-owner view, so no placeholder row is inserted.
	 */
	public UserCenterBoardProvider(String uid) {
		this(uid, false);
	}

	@Override
	public void refresh(boolean needLoading) {
		refreshStart(needLoading);
		offset = 0;
		PentoService.getInstance().userCenterBoards(uid, new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				List<BoardModel> itemModelList = ResultJsonParser.parseBoardsJson(response);
				List<MixBaseModel> mixBaseModels = PentoUtils.boards2MixBases(itemModelList);
				if (mixBaseModels != null) {
					// Counted before the placeholder goes in: 20 boards with isMine give a 21-row
					// list but an offset of 20, so the next page starts at the 21st board.
					offset += mixBaseModels.size();
					// 是自己的个人中心时，在首位插入一个空占位项
					if (isMine) {
						mixBaseModels.add(0, null);
					}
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
		PentoService.getInstance().userCenterMoreBoards(uid, offset + "",
			new Response.Listener<JsonObject>() {

				@Override
				public void onResponse(JsonObject response) {
					List<BoardModel> itemModelList = ResultJsonParser.parseBoardsJson(response);
					List<MixBaseModel> mixBaseModels = PentoUtils.boards2MixBases(itemModelList);
					if (mixBaseModels != null) {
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
		return RefreshType.USER_CENTER_BOARD;
	}

}
