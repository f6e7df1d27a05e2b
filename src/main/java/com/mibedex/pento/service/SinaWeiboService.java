/*
 * Builds GET URLs for Weibo friendship id lookups and queues them as GsonRequest calls. Both
 * public methods fill a parameter map with the uid, the access token, a paging value and the fixed
 * COUNT. They pass the map to constructWeiboOpenAPIPath and hand the request to RequestManager.
 * Neither returns anything, so results reach callers only through the supplied listener or
 * errorListener.
 */
package com.mibedex.pento.service;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.mibedex.pento.utils.request.GsonRequest;
import com.mibedex.pento.utils.request.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class SinaWeiboService {

    private static final String SERVER_URL_PRIX = "https://api.weibo.com/2/friendships";

    private static final String API_SERVER = "https://api.weibo.com/2";

	protected static final String K_ACCESS_TOKEN = "access_token";

	private static final String K_PAGE = "page";

	private static final String K_COUNT = "count";

	private static final String K_UID = "uid";

	private static final String K_CURSOR = "cursor";

	public static final int COUNT = 2000;


	public static void bilateralIds(String uid, String access_token, int page,
			final Response.Listener<JsonObject> listener,
			final Response.ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(K_UID, uid);
		params.put(K_ACCESS_TOKEN, access_token);
		// Pages through mutual follows by page number, whereas friendsIds pages by cursor; both
		// ask for COUNT ids per call.
		params.put(K_PAGE, "" + page);
		params.put(K_COUNT, "" + COUNT);
		String url = constructWeiboOpenAPIPath(
				"/friends/bilateral/ids.json", params);
		GsonRequest gsonGetReq = new GsonRequest<JsonObject>(
				Request.Method.GET, url, JsonObject.class, listener,
				errorListener);
		RequestManager.addToRequestQueue(gsonGetReq);

	}

	public static void friendsIds(String uid, String access_token,
			int cursor, final Response.Listener<JsonObject> listener,
			final Response.ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(K_UID, uid);
		params.put(K_ACCESS_TOKEN, access_token);
		params.put(K_CURSOR, "" + cursor);
		params.put(K_COUNT, "" + COUNT);
		String url = constructWeiboOpenAPIPath("/friends/ids.json",
				params);
		GsonRequest gsonGetReq = new GsonRequest<JsonObject>(
				Request.Method.GET, url, JsonObject.class, listener,
				errorListener);
		RequestManager.addToRequestQueue(gsonGetReq);

	}


	/**
	 * 构造微博API访问地址
	 */
	private static String constructWeiboOpenAPIPath(String api,
			Map<String, String> paramsMap) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(SERVER_URL_PRIX).append(api);
		// A null or empty map yields the bare prefix plus the api path. Otherwise the first entry
		// gets '?' and later ones '&'. For example, {uid=42, count=2000} gives ?uid=42&count=2000
		// or the reverse, since HashMap iteration order is not fixed.
		if (paramsMap != null && !paramsMap.isEmpty()) {
			int i = 0;
			for (Map.Entry<String, String> paramEntry : paramsMap.entrySet()) {
				if (i == 0) {
					urlBuilder.append("?");
				} else {
					urlBuilder.append("&");
				}
				// Keys and values are appended without URL encoding, so they must already be
				// URL-safe.
				urlBuilder.append(paramEntry.getKey()).append("=")
						.append(paramEntry.getValue());
				i++;
			}
		}
        return urlBuilder.toString();
	}
}
