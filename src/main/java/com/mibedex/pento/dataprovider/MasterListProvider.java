/*
 * Pages through recommended users. Replies are parsed into UserModel lists by
 * ResultJsonParser.parseUsersJson and turned into MixBaseModel items by PentoUtils.users2MixBases,
 * then passed to refreshFinish or loadMoreFinish. Volley errors go to refreshFail or loadMoreFail.
 * refresh sends no cursor, while loadMore sends the current item count.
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

public class MasterListProvider extends BasePageDataProvider {

    @Override
    public void refresh(boolean needLoading) {
        this.refreshStart(needLoading);
        PentoService.getInstance().recommendUserList(new Response.Listener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                List<UserModel> users = ResultJsonParser.parseUsersJson(response);
                List<? extends MixBaseModel> itemModelList = PentoUtils.users2MixBases(users);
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
        // The offset is the number of items held, sent as a string: after 20 users it is "20".
        PentoService.getInstance().loadMoreRecommendUserList(""+mixModels.size(), new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                List<UserModel> users = ResultJsonParser.parseUsersJson(response);
                List<? extends MixBaseModel> itemModelList = PentoUtils.users2MixBases(users);
                loadMoreFinish(itemModelList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadMoreFail(error);
            }
        });
    }

    /**
     * Reports CUSTOM_TOPIC_PIN, the same refresh type that CustomTopicDataProvider returns.
     */
    @Override
    public RefreshType getRefreshType() {
        return RefreshType.CUSTOM_TOPIC_PIN;
    }
}
