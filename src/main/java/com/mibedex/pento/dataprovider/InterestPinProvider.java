/*
 * Loads recommended pins for one sub-category and keeps two lists for each page. The whole parsed
 * list is stored through refreshFullModels or addFullModels. A second list derived by
 * PentoRecommendUtils.obtainBaseModel is what goes to refreshFinish or loadMoreFinish. A list of
 * date strings is shared with the parser across pages.
 */
package com.mibedex.pento.dataprovider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoRecommendUtils;
import com.mibedex.pento.utils.ResultJsonParser;

import java.util.ArrayList;
import java.util.List;

public class InterestPinProvider extends BasePageDataProvider {

    String categoryId;
    /**
     * Passed to ResultJsonParser.parsePentoRecommend with every page and emptied only at the start
     * of refresh. Whatever the parser keeps in it therefore carries over between loadMore calls.
     */
    private List<String> mDates;

    public InterestPinProvider(String categoryId) {
        this.categoryId = categoryId;
        mDates = new ArrayList<>();
    }

    @Override
    public void refresh(boolean needLoading) {
        // Cleared before the request is sent, so the first page is parsed against an empty list.
        mDates.clear();
        this.refreshStart(needLoading);
        PentoService.getInstance().subCategoryPins(categoryId, new Response.Listener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                List<MixBaseModel> baseModels = ResultJsonParser.parsePentoRecommend(
                        response, mDates);
                // The full parsed list is stored first. The reduced list from obtainBaseModel is
                // what the base class receives as the refreshed items.
                refreshFullModels(baseModels);
                refreshFinish(PentoRecommendUtils.obtainBaseModel(baseModels));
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
        // The offset is the count of held items as a string, for example "40" after 40 items.
        PentoService.getInstance().loadMoreSubCategoryPins(categoryId, "" + mixModels.size(),
                new Response.Listener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                List<MixBaseModel> baseModels = ResultJsonParser.parsePentoRecommend(
                        response, mDates);
                addFullModels(baseModels);
                loadMoreFinish(PentoRecommendUtils.obtainBaseModel(baseModels));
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
        return RefreshType.PENTO_RECOMMEND;
    }
}
