/*
 * Pages through the pins of one board from PentoService: refresh replaces the items with the
 * parsed first page and loadMore appends the next, each reporting success or a Volley error
 * through the base class callbacks. board must be set before either runs, because its id forms the
 * request.
 */
package com.mibedex.pento.dataprovider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.ResultJsonParser;

import java.util.List;

public class BoardDetailsPinsDataProvider extends BasePageDataProvider {
    BoardModel board;

    /**
     * Replaces the board for later requests; items already loaded stay until the next refresh.
     */
    public void setBoard(BoardModel board) {
        this.board = board;
    }

    public BoardModel getBoard() {
        return board;
    }

    public BoardDetailsPinsDataProvider(BoardModel board) {
        this.board = board;
    }

    @Override
    public void refresh(boolean needLoading) {
        refreshStart(needLoading);

        // The board id is sent as a string built by concatenation, so id 42 becomes "42".
        PentoService.getInstance().refreshStreamBoardPins("" + board.id,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        List<MixBaseModel> itemModelList = ResultJsonParser.parseStreamJson(jsonObject);
                        BoardDetailsPinsDataProvider.this.refreshFinish(itemModelList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        BoardDetailsPinsDataProvider.this.refreshFail(volleyError);
                    }
                });
    }

    @Override
    public void loadMore() {
        loadMoreStart();

        // The offset is the number of items already held, "20" after twenty pins, so each page
        // starts where the last one ended.
        PentoService.getInstance().loadMoreStreamBoardPins("" + board.id, "" + mixModels.size(),
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        List<? extends MixBaseModel> itemModelList = ResultJsonParser.parseStreamJson(jsonObject);
                        // An empty parsed page makes loadMoreFinish mark the end of the list.
                        BoardDetailsPinsDataProvider.this.loadMoreFinish(itemModelList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        BoardDetailsPinsDataProvider.this.loadMoreFail(volleyError);
                    }
                });
    }

    @Override
    public RefreshType getRefreshType() {
        return RefreshType.BOARD_DETAILS;
    }
}
