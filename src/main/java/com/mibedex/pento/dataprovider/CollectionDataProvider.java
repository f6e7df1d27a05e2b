/*
 * Loads the collection stream from PentoService's all-repin endpoints and feeds it into the paging
 * flow of BasePageDataProvider. refresh and loadMore each mark the start of a request. Each then
 * parses the JSON reply with ResultJsonParser.parseStreamJson and hands either the parsed list or
 * the Volley error back to the base class. loadMore derives its cursor from the items already
 * held, so it can only follow a refresh that produced items.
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

public class CollectionDataProvider extends BasePageDataProvider {
    @Override
    public void refresh(boolean needLoading) {
        this.refreshStart(needLoading);
        PentoService.getInstance().getStreamAllRepin(new Response.Listener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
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
        super.loadMoreStart();
        // The cursor is the id of the last loaded item minus one, sent as a string: a last id of
        // 500 requests from "499". At least one item must already be loaded here, because an empty
        // mixModels has no last element to read.
        PentoService.getInstance().loadMoreStreamAllRepin(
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
        return RefreshType.COLLECTION;
    }
}
