/*
 * Pages through the boards of one interest: refresh fetches the first page and loadMore the
 * following ones from PentoService, converting each parsed BoardModel list to mix items before
 * handing it to refreshFinish or loadMoreFinish. offset counts boards received since the last
 * refresh and is sent as the start of each load-more page. Both requests are tagged with this
 * provider so that cancelRequests can find them.
 */
package com.mibedex.pento.dataprovider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.InterestModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;

import java.util.List;

public class CategoryDetailBoardProvider extends BaseDataProvider {

    /**
     * Number of boards received since the last refresh, used as the start of the next load-more
     * page.
     */
    private int offset;
    private InterestModel interest;

    public CategoryDetailBoardProvider(InterestModel interest) {
        this.interest = interest;
    }

    public void setInterest(InterestModel interest) {
        this.interest = interest;
    }

    @Override
    public void refresh(final boolean needLoading) {
        refreshStart(needLoading);

        // Reset before the request so that the page which arrives counts from zero.
        offset = 0;
        Request<JsonObject> request = PentoService.getInstance().subCategoryBoards("" + this.interest.id,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        List<BoardModel> interestBoards = ResultJsonParser.parseBoardsJson(jsonObject);

                        List<MixBaseModel> mixBaseModels = PentoUtils.boards2MixBases(interestBoards);
                        // The list and offset change only when the conversion returns a list.
                        if ((mixBaseModels != null)) {
                            // A first page of 12 boards sets offset to 12, the start the next
                            // loadMore sends.
                            offset += mixBaseModels.size();
                            CategoryDetailBoardProvider.this.refreshFinish(mixBaseModels);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        CategoryDetailBoardProvider.this.refreshFail(volleyError);
                    }
                });
        // The tag is the object that cancelRequests passes to RequestManager.
        request.setTag(this);
    }

    @Override
    public void loadMore() {
        loadMoreStart();

        Request<JsonObject> request = PentoService.getInstance().loadMoreSubCategoryBoards("" + this.interest.id, "" + offset,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        List<BoardModel> interestBoards = ResultJsonParser.parseBoardsJson(jsonObject);
                        List<MixBaseModel> mixBaseModels = PentoUtils.boards2MixBases(interestBoards);

                        if (mixBaseModels != null) {
                            // A following page of 8 moves offset from 12 to 20; an empty page
                            // leaves it unchanged and makes loadMoreFinish mark the end.
                            offset += mixBaseModels.size();
                            CategoryDetailBoardProvider.this.loadMoreFinish(mixBaseModels);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        CategoryDetailBoardProvider.this.loadMoreFail(volleyError);
                    }
                });
        request.setTag(this);
    }

    @Override
    public RefreshType getRefreshType() {
        return RefreshType.DISCOVERY;
    }
}
