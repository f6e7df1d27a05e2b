/*
 * Pages through pins from one domain. setDomain must be called before refresh, because both
 * requests pass the domain as it is. Replies are parsed into PinModel lists by
 * ResultJsonParser.parsePinsJson and converted into MixBaseModel items by
 * PentoUtils.pins2MixBases. The result goes to the base class's finish methods, and Volley errors
 * go to its fail methods.
 */
package com.mibedex.pento.dataprovider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;

import java.util.List;

public class DomainDataProvider extends BasePageDataProvider {

    /**
     * Null until setDomain is called; refresh does not reset it.
     */
    private String domain;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public void refresh(boolean needLoading) {
        refreshStart(needLoading);
        PentoService.getInstance().refreshTimelineDomainPath(domain, new Response.Listener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                List<PinModel> pins = ResultJsonParser.parsePinsJson(response);
                List<? extends MixBaseModel> itemModelList = PentoUtils.pins2MixBases(pins);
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
        // The offset is the number of items already held, passed as an int: after 30 items the
        // next page starts at 30.
        PentoService.getInstance().loadMoreTimelineDomainPath(domain, mixModels.size(), new Response.Listener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                List<PinModel> pins = ResultJsonParser.parsePinsJson(response);
                List<? extends MixBaseModel> itemModelList = PentoUtils.pins2MixBases(pins);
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
        return RefreshType.DOMAIN_LIST;
    }

}
