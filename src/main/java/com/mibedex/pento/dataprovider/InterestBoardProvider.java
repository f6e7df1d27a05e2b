/*
 * Loads the boards of one sub-category, identified by the id given at construction, through
 * PentoService's subCategoryBoards and loadMoreSubCategoryBoards calls. Unlike most providers
 * here, it extends BaseDataProvider directly rather than BasePageDataProvider. Both replies are
 * parsed by ResultJsonParser.parseStreamJson. The result goes to refreshFinish or loadMoreFinish,
 * and a Volley error goes to refreshFail or loadMoreFail.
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

public class InterestBoardProvider extends BaseDataProvider {

    /**
     * The package-visible sub-category id, sent unchanged with every request.
     */
    String categoryId;
    public InterestBoardProvider(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void refresh(boolean needLoading) {
        this.refreshStart(needLoading);
        PentoService.getInstance().subCategoryBoards(categoryId, new Response.Listener<JsonObject>() {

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
        // The cursor is the index of the last held item as a string: 24 boards give "23".
        PentoService.getInstance().loadMoreSubCategoryBoards(categoryId, "" + (mixModels.size() - 1), new Response.Listener<JsonObject>() {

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
        return RefreshType.SUB_CATEGORY_BOARD;
    }
}
