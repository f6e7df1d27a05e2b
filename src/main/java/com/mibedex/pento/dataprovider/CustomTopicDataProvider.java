/*
 * Pages through a custom topic identified by the string given at construction. refresh calls
 * PentoService.customTopic with a null second argument, and loadMore passes a position derived
 * from the items held. Both replies go through ResultJsonParser.parseCustomTopic and end in
 * refreshFinish or loadMoreFinish, or in the matching fail call with the Volley error.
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

public class CustomTopicDataProvider extends BasePageDataProvider {

    /**
     * The topic argument is sent unchanged with every customTopic request and stays fixed for the
     * life of the provider.
     */
    private String mArg;

    public CustomTopicDataProvider(String arg) {
        super();
        mArg = arg;
    }

    @Override
    public void refresh(boolean needLoading) {
        super.refreshStart(needLoading);
        // The null second argument is what separates this first-page request from the one loadMore
        // sends.
        PentoService.getInstance().customTopic(mArg, null, new Response.Listener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                List<MixBaseModel> baseModels = ResultJsonParser.parseCustomTopic(response);
                refreshFinish(baseModels);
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
        // The position is the index of the last held item: with 20 items the request carries "19",
        // and with none it would carry "-1".
        PentoService.getInstance().customTopic(mArg, String.valueOf(getMixModels().size() - 1), new Response.Listener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                List<MixBaseModel> baseModels = ResultJsonParser.parseCustomTopic(response);
                loadMoreFinish(baseModels);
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
        return RefreshType.CUSTOM_TOPIC_PIN ;
    }

}
