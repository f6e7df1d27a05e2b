/*
 * Builds and queues Volley HTTP requests for a remote JSON API, mostly as short methods that each
 * cover one endpoint. Each method fills a string map of parameters and passes it, with a path
 * relative to the API, to one of four helpers: GET or POST, each with or without the shared token.
 * A few endpoints instead build a JSON-body, multipart, plain-string or org.json request
 * themselves. Paths are resolved by PentoUtils, requests are queued through RequestManager, and
 * results arrive later on the caller's Listener or ErrorListener. The static token is reloaded
 * from preferences on every getInstance call, so calling getInstance before each batch of requests
 * is what makes them carry the current token.
 */
package com.mibedex.pento.service;

import static com.mibedex.pento.utils.request.RequestManager.addToRequestQueue;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonObject;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.constants.ApiConstants;
import com.mibedex.pento.model.PushType;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.utils.request.GsonPostRequest;
import com.mibedex.pento.utils.request.GsonRequest;
import com.mibedex.pento.utils.request.JsonBodyPostRequest;
import com.mibedex.pento.utils.request.MultipartRequest;
import com.mibedex.pento.utils.request.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no per-instance state; everything shared lives in the two static fields. No constructor is
 * declared, so the implicit public one also exists, and an instance made with new neither becomes
 * the shared one nor reloads TOKEN.
 */
public class PentoService {
    private static final String TAG = "PentoService";
    
    /**
     * Created lazily by the first getInstance call and then kept for the life of the process,
     * because the field is static.
     */
    private static PentoService mInstance = null;
    
    /**
     * Returns the single shared instance, creating it on first use. Unlike a plain lazy singleton,
     * it also does work on every call, not only on the first.
     */
    public static PentoService getInstance(){
        if (mInstance == null) {
            mInstance = new PentoService();
        }
        // Runs on every call, even when the instance already exists, so a token saved after login
        // or cleared after logout is picked up by the next getInstance call. Requests built
        // through a reference kept from an earlier call use whatever value this line stored last.
        TOKEN = PreferenceHelper.readPentoAccessToken(PentoApp.getInstance());
        return mInstance;
    }
    
    /**
     * Shared access token read from preferences by getInstance. The token-adding helpers put it
     * into request maps under the key "token", and streamMarkRead and weiboFriendsImport put it
     * into the URL.
     */
    private static String TOKEN;

    /**
     * Sends a GET with no token. The map is handed only to PentoUtils.constructAPIPath together
     * with the path to form the URL, and this method does not change it. userCheck and
     * getVerifyCode use it. The returned Request lets a caller cancel it through Volley.
     */
    public Request<JsonObject> makeGsonGetRequest(String path,
            Map<String, String> params, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        GsonRequest<JsonObject> gsonGetReq = new GsonRequest<JsonObject>(
                Method.GET, PentoUtils.constructAPIPath(path, params),
                JsonObject.class, listener, errorListener);
        // Marks the request as cacheable in Volley's response cache. Every GET built by the two
        // Gson GET helpers is marked this way.
        gsonGetReq.setShouldCache(true);
        addToRequestQueue(gsonGetReq);
        return gsonGetReq;
    }
    
    /**
     * Same as makeGsonGetRequest, but always adds the token. A null map is replaced with a new
     * one, so the token is sent even by endpoints with no other parameters. A map passed in by the
     * caller is changed in place and keeps the added entry afterwards.
     */
    public Request<JsonObject> makeGsonGetRequestWithToken(String path,
            Map<String, String> params, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Overwrites any "token" entry the caller already put. For example, streamService's
        // {count=20, content=0} becomes {count=20, content=0, token=TOKEN} before the URL is
        // built.
        params.put("token", TOKEN);
        GsonRequest<JsonObject> gsonGetReq = new GsonRequest<JsonObject>(
                Method.GET, PentoUtils.constructAPIPath(path, params),
                JsonObject.class, listener, errorListener);
        gsonGetReq.setShouldCache(true);
        addToRequestQueue(gsonGetReq);
        return gsonGetReq;
    }

    /**
     * Sends a POST with the map handed to GsonPostRequest as parameters and no token added. The
     * login, registration and forgot-password methods use it, and the URL comes from
     * constructPostAPIPath, which takes only the path.
     */
    public Request<JsonObject> makeGsonPostRequest(String path,
            Map<String, String> params, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        GsonPostRequest<JsonObject> gsonPostReq = new GsonPostRequest<JsonObject>(
                PentoUtils.constructPostAPIPath(path),
                JsonObject.class,
                params,
                listener,
                errorListener);
        // A timeout of 60000 ms, 0 retries and a backoff multiplier of 1.0: Volley sends the POST
        // once and waits up to one minute before reporting a timeout to the ErrorListener, without
        // sending it again.
        gsonPostReq.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, 1.0f));
        addToRequestQueue(gsonPostReq);
        return gsonPostReq;
    }
    
    /**
     * POST counterpart of makeGsonGetRequestWithToken, with one difference: a null map is passed
     * on as null, so no token is attached in that case. Every caller in this class passes a
     * freshly built map, so each of them gets the token.
     */
    public Request<JsonObject> makeGsonPostRequestWithToken(String path,
            Map<String, String> params, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        if (params != null) {
            params.put("token", TOKEN);
        }
        GsonPostRequest<JsonObject> gsonPostReq = new GsonPostRequest<JsonObject>(
                PentoUtils.constructPostAPIPath(path),
                JsonObject.class,
                params,
                listener,
                errorListener);
        // Same one-attempt, 60-second policy as makeGsonPostRequest.
        gsonPostReq.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, 1.0f));
        addToRequestQueue(gsonPostReq);
        return gsonPostReq;
    }
    
    /**
     * Requests the first page of a stream at a path the caller chooses: 20 items, with content set
     * to "0".
     */
    public void streamService(String path, Listener<JsonObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", "20");
        params.put("content", "0");
        makeGsonGetRequestWithToken(path, params, listener, errorListener);
    }
    
    /**
     * Next page of the same stream. start_id carries the id the caller passes as lastId, and the
     * count stays 20, the same as the first page, unlike the 21-then-20 pattern used by most
     * refresh/load-more pairs below.
     */
    public void loadMoreStreamService(String path, String lastId,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("start_id", lastId);
        params.put("count", "20");
        params.put("content", "0");
        makeGsonGetRequestWithToken(path, params, listener, errorListener);
    }
    
    /**
     * stream/subscriptions.json
     */
    public void getStreamSubscriptions(Listener<JsonObject> listener, ErrorListener errorListener) {
        // Passes null, so the helper creates the map and it holds only the token.
        makeGsonGetRequestWithToken("api/stream/subscriptions.json", null, listener, errorListener);
    }
    
    /**
     * subscription/create.json
     */
    public Request subscriptionCreate(final String boardId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // register "1" is sent only on create; subscriptionDestroy sends board_id alone.
        Map<String, String> params = new HashMap<String, String>();
        params.put("board_id", boardId);
        params.put("register", "1");
        return makeGsonPostRequestWithToken("api/subscription/create.json", params, listener, errorListener);
    }
    
    /**
     * subscription/destroy.json
     */
    public Request subscriptionDestroy(final String boardId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Returns the queued request so the caller can cancel it, as subscriptionCreate does.
        Map<String, String> params = new HashMap<String, String>();
        params.put("board_id", boardId);
        return makeGsonPostRequestWithToken("api/subscription/destroy.json", params, listener, errorListener);
    }
    
    /**
     * Dispatches on the flag: true calls subscriptionCreate and false calls subscriptionDestroy.
     * Either way it returns that call's request.
     */
    public Request subscriptionCreateOrDestroy(final String boardId, boolean subcribe,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        return subcribe ? subscriptionCreate(boardId, listener, errorListener) :
            subscriptionDestroy(boardId, listener, errorListener);
    }
    
    /**
     * stream/mark_read.json
     */
    public Request streamMarkRead(String maxId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The body of this POST is the maxId string given to JsonBodyPostRequest, not a parameter
        // map, so the token cannot ride in a map body and is put into the URL through
        // constructAPIPath instead. No retry policy is set here, unlike the Gson POST helpers.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", TOKEN);
        String url = PentoUtils.constructAPIPath("api/stream/mark_read.json", params);
        JsonBodyPostRequest<JsonObject> request = new JsonBodyPostRequest<JsonObject>(url, JsonObject.class, maxId, listener, errorListener);
        addToRequestQueue(request);
        return request;
    }
    
    /**
     * v2/stream/board/:board_id/pin.json
     */
    public void refreshStreamBoardPins(String boardId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // A refresh asks for 21 pins and sends no offset.
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", "21");
        streamBoardPins(boardId, params, listener, errorListener);
    }
    
    public void loadMoreStreamBoardPins(String boardId, String maxId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // A page after the first asks for 20 pins, and the offset is the maxId the caller passes.
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", "20");
        params.put("offset", maxId);
        streamBoardPins(boardId, params, listener, errorListener);
    }
    
    /**
     * Puts boardId into the path with %s, so a null id appears in the path as the text "null". The
     * caller's map gets the token added by the helper.
     */
    public void streamBoardPins(String boardId, Map<String, String> params, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        String path = String.format("api/v2/stream/board/%s/pin.json", boardId);
        makeGsonGetRequestWithToken(path, params, listener, errorListener);
    }
    
    /**
     * With no id, the only parameter sent is the token; the overload below adds id.
     */
    public void boardShow(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        makeGsonGetRequestWithToken("api/board/show.json",
                null, listener, errorListener);
    }
    
    /**
     * Same endpoint as the no-argument boardShow, plus id. It returns the request so the caller
     * can cancel it.
     */
    public Request boardShow(String id, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        return makeGsonGetRequestWithToken("api/board/show.json",
                params, listener, errorListener);
    }
    
    /**
     * Only the token is sent.
     */
    public void getStreamBoards(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        makeGsonGetRequestWithToken("api/stream/boards.json",
                null, listener, errorListener);
    }
    
    /**
     * Changes a caller-supplied map in place: count "20" and content "0" overwrite any values the
     * caller set for those keys, and then the helper adds the token.
     */
    public void getStreamAllRepin(Map<String, String> params, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("count", "20");
        params.put("content", "0");
        makeGsonGetRequestWithToken("api/stream/repin.json", params, listener, errorListener);
    }
    
    /**
     * First page: a null map becomes a new map here, holding count, content and token.
     */
    public void getStreamAllRepin(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        getStreamAllRepin(null, listener, errorListener);
    }
    
    /**
     * Next page: start_id is added first, and getStreamAllRepin then adds count 20 and content 0.
     * The page size therefore matches the first page.
     */
    public void loadMoreStreamAllRepin(String searchAfter, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("start_id", searchAfter);
        
        getStreamAllRepin(params, listener, errorListener);
    }
    
    public Request<JsonObject> boardRecommends(String boardId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The board id is sent as a parameter, not placed in the path.
        Map<String, String> params = new HashMap<String, String>();
        params.put("board_id", boardId);
        return makeGsonGetRequestWithToken("api/board/recommends.json",
                params, listener, errorListener);
    }
    
    /**
     * Sets count from isRefresh: true gives "21" and false gives "20". The string is built by
     * concatenation, so "" + 21 yields "21". A null map is replaced first, so the put never hits
     * null.
     */
    public Request<JsonObject> discoveryService(String path, Map<String, String> params, Listener<JsonObject> listener,
            ErrorListener errorListener, boolean isRefresh) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (isRefresh) {
            params.put("count", "" + 21);
        }else {
            params.put("count", "" + 20);
        }
        return makeGsonGetRequestWithToken(path, params, listener, errorListener);
    }
    
    /**
     * Refresh form: discoveryService(path, listener, errorListener) leads to isRefresh true and a
     * null map, so it sends count=21 and the token.
     */
    public Request<JsonObject> discoveryService(String path, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        return discoveryService(path, null, listener, errorListener, true);
    }
    
    
    /**
     * Load-more form: it sends offset=maxId and, because isRefresh is false, count=20.
     */
    public Request<JsonObject> loadMoreDiscoveryService(String path, String maxId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("offset", maxId);
        return discoveryService(path, params, listener, errorListener, false);
    }
    
    /**
     * timeline/recommend/boards.json
     */
    public void discoveryRecommendBoards(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // A fixed count of 6.
        params.put("count", "6");
        makeGsonGetRequestWithToken("api/timeline/recommend/boards.json", params, listener, errorListener);
    }
    
    /**
     * timeline/top_v2/pins.json
     */
    public void discoveryHotPins(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // A fixed count of 5.
        params.put("count", "5");
        makeGsonGetRequestWithToken("api/timeline/top_v2/pins.json", params, listener, errorListener);
    }
    
    /**
     * api/v2/board/boutique/show.json
     */
    public void discoveryBoardBoutique(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Same path as boardBoutiqueShow, but this method also sends count 6, while
        // boardBoutiqueShow sends only the token.
        params.put("count", "6");
        makeGsonGetRequestWithToken("api/v2/board/boutique/show.json", params, listener, errorListener);
    }
    
    /**
     * api/daily_recommend/show.json
     */
    public void discoveryDialyRecommend(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // A fixed count of 1.
        params.put("count", "1");
        makeGsonGetRequestWithToken("api/daily_recommend/show.json", params, listener, errorListener);
    }
    
    public Request getClassicComment(String pinId, String commentId,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // Page size 20, with the comment id sent as offset. getComment uses a different endpoint
        // and a page size of 8.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pin_id", pinId);
        params.put("offset", commentId);
        params.put("count", "20");
        return makeGsonGetRequestWithToken("api/comment/classic.json",
                params, listener, errorListener);
    }
    
    public Request getComment(String pinId, String commentId,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // Same parameter keys as getClassicComment, with count 8 on the show endpoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pin_id", pinId);
        params.put("offset", commentId);
        params.put("count", "8");
        return makeGsonGetRequestWithToken("api/comment/show.json",
                params, listener, errorListener);
    }
    
    public Request commentUserLike(String commentId,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // Only the comment id and the token are sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("comment_id", commentId);
        return makeGsonPostRequestWithToken("api/comment/user_like.json",
                params, listener, errorListener);
    }
    
    public Request commentReply(String replyId, String text,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // Replies are keyed by reply_id, not pin_id as in commentCreate.
        Map<String, String> params = new HashMap<String, String>();
        params.put("reply_id", replyId);
        params.put("text", text);
        return makeGsonPostRequestWithToken("api/comment/reply.json",
                params, listener, errorListener);
    }
    
    public Request commentCreate(String pinId, String text,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // Sends the pin id and the text as given, with no empty check.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pin_id", pinId);
        params.put("text", text);
        return makeGsonPostRequestWithToken("api/comment/create.json",
                params, listener, errorListener);
    }
    
    /**
     * user/weibo_login.json
     */
    public void loginWithWeibo(String weiboId, String weiboAccessToken,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // Login calls use the no-token POST helper and return nothing, so a caller cannot cancel
        // them.
        Map<String, String> params = new HashMap<String, String>();
        params.put("weibo_id", weiboId);
        params.put("access_token", weiboAccessToken);
        makeGsonPostRequest("api/v2/user/weibo_login.json", params, listener, errorListener);
    }
    
    /**
     * user/qq_login.json
     */
    public void loginWithQQ(String qqId, String qqAccessToken,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Same shape as loginWithWeibo, with qq_id in place of weibo_id.
        params.put("qq_id", qqId);
        params.put("access_token", qqAccessToken);
        makeGsonPostRequest("api/v2/user/qq_login.json", params, listener, errorListener);
    }
    
    /**
     * user/weixin_login.json
     * @param weixinId Wechat Account OpenID
     * @param accessToken access token
     * @param unionId UnionID
     */
    public void loginWithWechat(String weixinId, String accessToken, String unionId,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Sends the three ids exactly as given, including empty or null values.
        params.put("weixin_id", weixinId);
        params.put("access_token", accessToken);
        params.put("union_id", unionId);
        makeGsonPostRequest("api/v2/user/weixin_login.json", params, listener, errorListener);
    }
    
    /**
     * user/initialize.json
     */
    public void initialize(String boardIds, String nick, String gender, String icon,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // Unlike initializeV3, all four fields are put even when empty, and board ids go under
        // "boards" to the v2 endpoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gender", gender);
        params.put("boards", boardIds);
        params.put("icon", icon);
        params.put("nick", nick);
        makeGsonPostRequestWithToken("api/v2/user/initialize.json", params, listener, errorListener);
    }
    
    public void initializeUpdate(String boardIds, String gender,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // Sends no nick and no icon, and passes boardIds as the cats argument, so only gender and
        // cats can reach the v3 endpoint. For example, ("1,2", "") sends just cats=1,2 and the
        // token.
        initializeV3(null, gender, null, boardIds, listener, errorListener);
    }
    
    public void initializeV3(String nick, String gender, String icon,
            String cats, Listener<JsonObject> listener, ErrorListener errorListener) {
        // Always non-null, so the POST helper attaches the token even when every field below is
        // skipped.
        Map<String, String> params = new HashMap<String, String>();
        // TextUtils.isEmpty is true for both null and "", so each such field is left out of the
        // request rather than sent blank.
        if (!TextUtils.isEmpty(nick)) {
            params.put("nick", nick);
        }
        if (!TextUtils.isEmpty(gender)) {
            params.put("gender", gender);            
        }
        if (!TextUtils.isEmpty(icon)) {
            params.put("icon", icon);            
        }
        if (!TextUtils.isEmpty(cats)) {
            params.put("cats", cats);
        }
        makeGsonPostRequestWithToken("api/v3/user/initialize.json", params, listener, errorListener);
    }
    
    /**
     * 邮件登录
     * user/email_login.json
     */
    public void loginWithEmail(String email, String password,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Sent through the no-token POST helper; the password is a plain map value.
        params.put("email", email);
        params.put("password", password);
        makeGsonPostRequest("api/v2/user/email_login.json", params, listener, errorListener);
    }
    
    /**
     * 找回密码
     * user/forget_password.json
     */
    public void forgotPassword(String email, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // No token; only the email is sent.
        params.put("email", email);
        makeGsonPostRequest("api/v2/user/forget_password.json", params, listener, errorListener);
    }
    
    /**
     * user/check.json
     */
    public Request<JsonObject> userCheck(String nick, String email, String key, String code,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // Uses GET without a token. Every field is put even when empty, and check_code is always
        // "1". It is a cached GET like the other GETs.
        Map<String, String> params = new HashMap<String, String>();
        params.put("nick", nick);
        params.put("email", email);
        params.put("key", key);
        params.put("code", code);
        params.put("check_code", "1");
        return makeGsonGetRequest("api/v3/user/check.json", params, listener, errorListener);
    }
    
    /**
     * 邮件注册
     * user/email_register.json
     */
    public void emailRegister(String avatarKey, String nick, String gender, String email,
            String password, String cats, String key, String code,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // Only icon and cats are optional and are skipped when empty. nick, gender, email,
        // password, key and code are put as given, and check_code is "1", as in userCheck.
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(avatarKey)) {
            params.put("icon", avatarKey);
        }
        params.put("nick", nick);
        params.put("gender", gender);
        params.put("email", email);
        params.put("password", password);
        if (!TextUtils.isEmpty(cats)) {
            params.put("cats", cats);
        }
        params.put("key", key);
        params.put("code", code);
        params.put("check_code", "1");
        makeGsonPostRequest("api/v3/user/email_register.json", params, listener, errorListener);
    }
    
    /**
     * upload.json
     */
    public void upload(String localImagePath, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // constructAPIPath gets null params and the multipart request has no parameter map, so no
        // token is added here. The request is not returned.
        String url = PentoUtils.constructAPIPath("api/upload.json", null);
        MultipartRequest request = new MultipartRequest<JsonObject>(
                url, localImagePath, JsonObject.class, listener, errorListener);
        addToRequestQueue(request);
    }
    
    /**
     * v2/user/initial_boards.json
     */
    public void getInitialBoards(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The empty map stops being empty once the helper adds the token.
        Map<String, String> params = new HashMap<String, String>();
        makeGsonGetRequestWithToken("api/v2/user/initial_boards.json",
                params, listener, errorListener);
    }
    
    public void getInitialInterests(String cats,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // The cats argument is sent under the key "excludes", and only when it is not empty.
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(cats)) {
            params.put("excludes", cats);
        }
        makeGsonGetRequestWithToken("api/v2/user/initial_interests.json",
                params, listener, errorListener);
    }
    
    /**
     * user/logout.json POST
     */
    public void logout(Listener<JSONObject> listener, ErrorListener errorListener) {
        // An empty map gives an empty JSONObject body. Volley's JsonObjectRequest constructor
        // without a method argument sends POST when the body is not null, and GET otherwise, so
        // this is a POST.
        Map<String, String> paramsMap = new HashMap<String, String>();
        JSONObject params = new JSONObject(paramsMap);
        JsonObjectRequest logoutReq = new JsonObjectRequest(
                PentoUtils.constructPostAPIPath("api/user/logout.json"),
                params,
                listener,
                errorListener);
        // Queued directly on RequestManager's queue instead of through addToRequestQueue, and with
        // no token parameter. Results arrive as org.json JSONObject rather than Gson JsonObject.
        RequestManager.getRequestQueue().add(logoutReq);
    }
    
    public void stringService(String url, final Listener<String> listener,
            ErrorListener errorListener) {
        // The URL is used as given, not passed through PentoUtils, and no token is attached.
        // Responses arrive as raw strings.
        StringRequest strReq = new StringRequest(Method.GET,
                url, listener, errorListener);
        addToRequestQueue(strReq);
    }
    
    public void getPinDetailCSS(Listener<String> listener,
            ErrorListener errorListener) {
        // Fetches a fixed URL from ApiConstants through stringService.
        stringService(ApiConstants.PIN_DETAIL_CSS_URL, listener, errorListener);
    }
    
    /**
     * 喜欢
     */
    public Request likeService(String pinId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // like and remove_like send the same pin_id parameter to different paths.
        params.put("pin_id", pinId);
        return makeGsonPostRequestWithToken("api/pin/like.json", params, listener,
                errorListener);
    }

    /**
     * 取消喜欢
     */
    public Request removeLikeService(String pinId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Mirror of likeService; it returns the request so the caller can cancel it.
        params.put("pin_id", pinId);
        return makeGsonPostRequestWithToken("api/pin/remove_like.json", params, listener,
                errorListener);
    }

    /**
     * wb_friend/import.json POST
     */
    public void weiboFriendsImport(String weiboIdList, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Like streamMarkRead, the token goes into the URL because the body is the weiboIdList
        // string.
        params.put("token", TOKEN);
        String url = PentoUtils.constructAPIPath("api/wb_friend/import.json", params);
        JsonBodyPostRequest<JsonObject> request = new JsonBodyPostRequest<JsonObject>(
                url, JsonObject.class, weiboIdList, listener, errorListener);
        addToRequestQueue(request);
    }
    
    public void userProfile(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Only the token is sent.
        makeGsonGetRequestWithToken("api/user/profile.json",
                null, listener, errorListener);
    }
    
    public Request showUserByNick(String nick, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Same endpoint as showUser, but it looks the user up by nick instead of uid, and it
        // returns the request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("nick", nick);
        return makeGsonGetRequestWithToken("api/user/show.json",
                params, listener, errorListener);
    }
    
    public void showUser(String uid, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Lookup by uid; it returns nothing.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        makeGsonGetRequestWithToken("api/user/show.json",
                params, listener, errorListener);
    }
    
    /**
     * Shared by the refresh and load-more message calls. A null map is replaced, and count is 21
     * on refresh or 20 otherwise, as in discoveryService.
     */
    private void fetchMessage(Map<String, String> params, Listener<JsonObject> listener,
            ErrorListener errorListener, boolean isRefresh) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (isRefresh) {
            params.put("count", "" + 21);
        }else {
            params.put("count", "" + 20);
        }
        
        makeGsonGetRequestWithToken("api/message/v2/fetch.json",
                params, listener, errorListener);
    }
    
    public void fetchMessage(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Refresh: it sends count=21 and the token.
        fetchMessage(null, listener, errorListener, true);
    }
    
    public void fetchMoreMessage(String searchAfter, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Next page: it sends offset=searchAfter and count=20.
        Map<String, String> params = new HashMap<String, String>();
        params.put("offset", searchAfter);
        fetchMessage(params, listener, errorListener, false);
    }
    
    /**
     * Private helper for the two user-board calls; it has the same 21/20 count rule as
     * fetchMessage.
     */
    private void userCenterBoards(Map<String, String> params, Listener<JsonObject> listener,
            ErrorListener errorListener, boolean isRefresh) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (isRefresh) {
            params.put("count", "" + 21);
        }else {
            params.put("count", "" + 20);
        }
        makeGsonGetRequestWithToken("api/timeline/user/boards.json",
                params, listener, errorListener);
    }
    
    public void userCenterBoards(String userId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // First page of a user's boards: uid and count 21.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        
        userCenterBoards(params, listener, errorListener, true);
    }
    
    public void userCenterMoreBoards(String userId, String searchAfter, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Next page: uid, offset and count 20.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("offset", searchAfter);
        
        userCenterBoards(params, listener, errorListener, false);
    }
    
    /**
     * Private helper for the followers list; it keeps the same count rule.
     */
    private void userCenterReaders(Map<String, String> params, Listener<JsonObject> listener,
            ErrorListener errorListener, boolean isRefresh) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (isRefresh) {
            params.put("count", "" + 21);
        }else {
            params.put("count", "" + 20);
        }
        makeGsonGetRequestWithToken("api/user/readers.json",
                params, listener, errorListener);
    }
    
    public void userCenterReaders(String userId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // First page: uid and count 21.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        
        userCenterReaders(params, listener, errorListener, true);
    }
    
    public void userCenterMoreReaders(String userId, String searchAfter, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Next page: uid, offset=searchAfter and count 20.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("offset", searchAfter);
        
        userCenterReaders(params, listener, errorListener, false);
    }
    
    /**
     * Private helper for a user's subscriptions; it keeps the same count rule.
     */
    private void userCenterSubscription(Map<String, String> params, Listener<JsonObject> listener,
            ErrorListener errorListener, boolean isRefresh) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (isRefresh) {
            params.put("count", "" + 21);
        }else {
            params.put("count", "" + 20);
        }
        makeGsonGetRequestWithToken("api/subscription/show.json",
                params, listener, errorListener);
    }
    
    public void userCenterSubscription(String userId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // First page: uid and count 21.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        
        userCenterSubscription(params, listener, errorListener, true);
    }
    
    public void userCenterMoreSubscription(String userId, String searchAfter, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Next page: uid, offset=searchAfter and count 20.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("offset", searchAfter);
        
        userCenterSubscription(params, listener, errorListener, false);
    }

    /**
     * board/create.json
     */
    public void boardCreate(String boardName, String priavte,
            final String cover, Listener<JsonObject> listener, ErrorListener errorListener){
        // category_id is a fixed literal, the same one boardUpdate sends. The private flag and the
        // cover are sent as the caller gives them.
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", boardName);
        params.put("category_id", "28854118");
        params.put("private", priavte);
        params.put("cover", cover);
        makeGsonPostRequestWithToken("api/board/create.json",
                params, listener, errorListener);
    }
    
    /**
     * board/update.json
     */
    public void boardUpdate(String boardId, String boardName, String priavte, String cover,
            Listener<JsonObject> listener, ErrorListener errorListener){
        // Sends every field, so an update includes the name, private flag and cover as given, not
        // only the changed ones.
        Map<String, String> params = new HashMap<String, String>();
        params.put("board_id", boardId);
        params.put("name", boardName);
        params.put("category_id", "28854118");
        params.put("private", priavte);
        params.put("cover", cover);
        makeGsonPostRequestWithToken("api/board/update.json",
                params, listener, errorListener);
    }
    
    /**
     * board/destroy.json
     */
    public void boardDestroy(String boardId,
            Listener<JsonObject> listener, ErrorListener errorListener){
        Map<String, String> params = new HashMap<String, String>();
        // Only board_id and the token are sent.
        params.put("board_id", boardId);
        makeGsonPostRequestWithToken("api/board/destroy.json",
                params, listener, errorListener);
    }
    
    public void channelRecommend(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Only the token is sent.
        makeGsonGetRequestWithToken("api/channel/recommend.json", null, listener, errorListener);
    }
    
    public void channelBoards(String categoryId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The category id goes into the path, and there are no other parameters.
        String path = String.format("api/channel/%s/boards.json", categoryId);
        makeGsonGetRequestWithToken(path, null, listener, errorListener);
    }

    /**
     * GET (v2/)board/boutique/show.json
     */
    public void boardBoutiqueShow(Listener<JsonObject> listener, ErrorListener errorListener) {
        // Same path as discoveryBoardBoutique but with no count parameter.
        makeGsonGetRequestWithToken("api/v2/board/boutique/show.json", null, listener, errorListener);
    }

    /**
     * GET (v2/)search/hot_keywords.json
     */
    public Request<JsonObject> searchHotKeywords(Listener<JsonObject> listener, ErrorListener errorListener) {
        // Only the token is sent.
        return makeGsonGetRequestWithToken("api/v2/search/hot_keywords.json", null, listener, errorListener);
    }

    /**
     * GET (v2/)search/all.json
     */
    @Deprecated
    public Request<JsonObject> searchAllPin(String key, Listener<JsonObject> listener, ErrorListener errorListener) {
        // Marked deprecated. Unlike search, it sends no self_only parameter.
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", key);
        params.put("type", "pin");
        params.put("count", "21");
        return makeGsonGetRequestWithToken("api/v2/search/all.json", params, listener, errorListener);
    }

    /**
     * GET (v2/)search/all.json
     */
    @Deprecated
    public Request<JsonObject> searchAllBoard(String key, Listener<JsonObject> listener, ErrorListener errorListener) {
        // Board version of searchAllPin, with the same parameters apart from type.
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", key);
        params.put("type", "board");
        params.put("count", "21");
        return makeGsonGetRequestWithToken("api/v2/search/all.json", params, listener, errorListener);
    }

    /**
     * GET search/pin.json
     */
    public Request<JsonObject> searchPins(String key, Listener<JsonObject> listener, ErrorListener errorListener) {
        // The first page sends count "0", while loadMoreSearchPins sends "20" with an offset.
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", key);
        params.put("count", "0");
        return makeGsonGetRequestWithToken("api/search/pin.json", params, listener, errorListener);
    }

    /**
     * GET search/board.json
     */
    public Request<JsonObject> searchBoards(String key, Listener<JsonObject> listener, ErrorListener errorListener) {
        // Same pattern as searchPins, on the board endpoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", key);
        params.put("count", "0");
        return makeGsonGetRequestWithToken("api/search/board.json", params, listener, errorListener);
    }

    /**
     * GET search/pin.json
     */
    public Request<JsonObject> loadMoreSearchPins(String key, long offset, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The long offset is turned into text by concatenation; for example 40 becomes "40".
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", key);
        params.put("count", "20");
        params.put("offset", "" + offset);
        return makeGsonGetRequestWithToken("api/search/pin.json", params, listener, errorListener);
    }

    /**
     * GET search/board.json
     */
    public Request<JsonObject> loadMoreSearchBoards(String key, long offset, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Board version of loadMoreSearchPins.
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", key);
        params.put("count", "20");
        params.put("offset", "" + offset);
        return makeGsonGetRequestWithToken("api/search/board.json", params, listener, errorListener);
    }

    /**
     * feedback/create.json
     */
    public void feedbackCreate(String content, String contact, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The content and contact values are sent as given.
        params.put("content", content);
        params.put("contact", contact);
        makeGsonPostRequestWithToken("api/feedback/create.json",
                params, listener, errorListener);
    }
    
    /**
     * add_email/show.json
     */
    public void showBindEmails(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Only the token is sent.
        makeGsonGetRequestWithToken("api/v2/add_email/show.json",
                null, listener, errorListener);
    }
    
    /**
     * add_email/create.json
     */
    public void addBindEmail(String emailAddress,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The address is sent under the key "email".
        params.put("email", emailAddress);
        makeGsonPostRequestWithToken("api/v2/add_email/create.json",
                params, listener, errorListener);
    }
    
    /**
     * add_email/:id/verify.json
     */
    public void verifyBindEmail(String emailId,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // The email id goes both into the path and into the POST parameters as email_id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("email_id", emailId);
        String path = String.format("api/v2/add_email/%s/verify.json", emailId);
        makeGsonPostRequestWithToken(path,
                params, listener, errorListener);
    }
    
    /**
     * add_email/:id/destroy.json
     */
    public void deleteBindEmail(String emailId,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // Same double placement as verifyBindEmail: the id is in the path and in the parameters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("email_id", emailId);
        String path = String.format("api/v2/add_email/%s/destroy.json", emailId);
        makeGsonPostRequestWithToken(path,
            params, listener, errorListener);
    }
    
    //检测昵称是否可用
    public void checkNick(String nick, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // A token-carrying GET, so it is marked cacheable like the other GETs.
        Map<String, String> params = new HashMap<String, String>();
        params.put("nick", nick);
        makeGsonGetRequestWithToken("api/v2/user/check_nick.json",
                params, listener, errorListener);
    }
    
    public void updateNick(String nick, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The update methods for nick, gender and avatar all post to one endpoint, each carrying a
        // single field.
        Map<String, String> params = new HashMap<String, String>();
        params.put("nick", nick);
        makeGsonPostRequestWithToken("api/v2/user/update.json",
                params, listener, errorListener);
    }
    
    public void updateGender(String gender, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Sends only gender, plus the token.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gender", gender);
        makeGsonPostRequestWithToken("api/v2/user/update.json",
                params, listener, errorListener);
    }
    
    public void updateAvatar(String avatarKey, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The avatar key is sent under the key "icon", the same key used at registration.
        Map<String, String> params = new HashMap<String, String>();
        params.put("icon", avatarKey);
        makeGsonPostRequestWithToken("api/v2/user/update.json",
                params, listener, errorListener);
    }
    
    /**
     * GET /api/v2/pin/cf_recommend.json
     */
    public Request pinCFRecommend(String pinId,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Asks for 3 items.
        params.put("pin_id", pinId);
        params.put("count", "3");
        return makeGsonGetRequestWithToken("api/v2/pin/cf_recommend.json",
                params, listener, errorListener);
    }

    /**
     * GET /api/v2/pin/repin_list.json
     */
    public Request pinRepinList(String pinId,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Also asks for 3 items, from the repin list endpoint.
        params.put("pin_id", pinId);
        params.put("count", "3");
        return makeGsonGetRequestWithToken("api/v2/pin/repin_list.json",
                params, listener, errorListener);
    }
    
    /**
     * GET pin/:pin_id/show.json
     */
    public Request pinShowById(String pinId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The pin id goes into the path, and there are no other parameters.
        String path = String.format("api/pin/%s/show.json", pinId);
        return makeGsonGetRequestWithToken(path,
                null, listener, errorListener);
    }

    /**
     * GET pin/content/:id/show.json
     */
    public Request pinContentShow(String id, Listener<JsonObject> listener,
	        ErrorListener errorListener) {
        // The content id goes into the path, and only the token is sent.
        String path = String.format("api/pin/content/%s/show.json", id);
        return makeGsonGetRequestWithToken(path, null, listener, errorListener);
    }
    
    /**
     * GET v2/domain/:domain/pins.json
     */
    public void timelineDomainPath(String domain, int offset,
            Listener<JsonObject> listener, ErrorListener errorListener, boolean isRefresh) {
        // offset is always sent, even when it is 0. count follows isRefresh: 21 when true, 20 when
        // false.
        Map<String, String> params = new HashMap<String, String>();
        params.put("offset", "" + offset);
        if (isRefresh) {
            params.put("count", "" + 21);
        }else {
            params.put("count", "" + 20);
        }
        // The domain string goes into the path with %s.
        String path = String.format("api/v2/domain/%s/pins.json", domain);
        makeGsonGetRequestWithToken(path,
                params, listener, errorListener);
    }
    
    public void refreshTimelineDomainPath(String domain, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Refresh: offset 0 and true, giving offset=0 and count=21.
        timelineDomainPath(domain, 0, listener, errorListener, true);
    }
    
    public void loadMoreTimelineDomainPath(String domain, int offset, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The caller's offset is used with count 20.
        timelineDomainPath(domain, offset, listener, errorListener, false);
    }
    
    /**
     * 转采
     */
    public void repin(String pinId, String boardId, String localMessage,
            String repinLink, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The text and the source link are sent as given, with no empty checks.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pin_id", pinId);
        params.put("board_id", boardId);
        params.put("text", localMessage);
        params.put("source", repinLink);
        makeGsonPostRequestWithToken("api/pin/repin.json",
                params, listener, errorListener);
    }
    
    /**
     * v2/pin/:pin_id/move.json
     */
    public void pinMove(String pinId, String boardId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The pin id appears twice, in the path and as pin_id, alongside the target board_id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pin_id", pinId);
        params.put("board_id", boardId);
        String path = String.format("api/v2/pin/%s/move.json", pinId);
        makeGsonPostRequestWithToken(path,
                params, listener, errorListener);
    }
    
    /**
     * POST pin/destroy.json
     */
    public Request pinDestroy(String pinId,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // Returns the request so the caller can cancel it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pin_id", pinId);
        return makeGsonPostRequestWithToken("api/pin/destroy.json",
                params, listener, errorListener);
    }
    
    /**
     * 设置推送开关
     */
    public void pushConfigSet(PushType type, String value, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Starts as "system", so any PushType constant not listed in the switch below is sent as
        // "system". A null type makes the switch throw NullPointerException.
        String target = "system";
        switch (type) {
            case PUSH:
                // PUSH maps to an empty string, not to a name.
                target = "";
                break;
            case APPLE_PUSH:
                target = "apple_push";
                break;
            case COMMENT:
                target = "comment";
                break;
            case COMMON_REPIN:
                target = "common_repin";
                break;
            case LIKE:
                target = "like";
                break;
            case NEW_FANS:
                target = "new_fans";
                break;
            case NEW_SUBSCRIPTION:
                target = "new_subscription";
                break;
            case REPIN:
                target = "repin";
                break;
            case SYSTEM:
                target = "system";
                break;
            case UNREAD:
                target = "unread";
                break;
            case PRIVATE_MESSAGE:
                // PRIVATE_MESSAGE maps to "private_message_type", the only target with a suffix.
                target = "private_message_type";
                break;
        }
        // Null or empty becomes "0". For example, pushConfigSet(LIKE, "", …) sends type=like and
        // value=0.
        String realValue = TextUtils.isEmpty(value) ? "0" : value;
        params.put("type", target);
        params.put("value", realValue);
        makeGsonPostRequestWithToken("api/push_config/set.json", params, listener, errorListener);
    }
    
    public void pushConfigShow(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Only the token is sent.
        makeGsonGetRequestWithToken("api/push_config/show.json",
                null, listener, errorListener);
    }
    
    /**
     * 注册推送 token
     */
    public void pushRegisterToken(String token, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The device token passed in goes under "device_token". The helper adds the separate
        // access token under "token".
        params.put("device_token", token);
        makeGsonPostRequestWithToken("api/user/register_token.json", params, listener, errorListener);
    }
    
    /**
     * 删除推送 token
     */
    public void pushRemoveToken(String token, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Uses the same key as register; only the path differs.
        params.put("device_token", token);
        makeGsonPostRequestWithToken("api/user/remove_token.json", params, listener, errorListener);
    }
    
    /**
     * v2/pin/repin_url.json
     */
    public void repinUrl(String url, String board_id, String text,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The link goes under "url", with the target board and the text.
        params.put("url", url);
        params.put("board_id", board_id);
        params.put("text", text);
        makeGsonPostRequestWithToken("api/v2/pin/repin_url.json", params, listener, errorListener);
    }
    
    /**
     * v2/private_message/users.json
     */
    public void obtainMessage(String page, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Pages by a page number, with a fixed size of 20, unlike the offset paging used
        // elsewhere.
        params.put("count", String.valueOf(20));
        params.put("page", page);
        makeGsonGetRequestWithToken("api/v2/private_message/users.json", params, listener, errorListener);
    }
    
    /**
     * v2/private_message/fetch.json
     */
    public void obtainMessageList(String ref_user_id, String start_message_id, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // start_message_id is added only when it is not empty, so an empty value requests the
        // first batch of 20 for that user.
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", String.valueOf(20));
        params.put("ref_user_id", ref_user_id);
        if (!TextUtils.isEmpty(start_message_id)) {
            params.put("start_message_id", start_message_id);
        }
        makeGsonGetRequestWithToken("api/v2/private_message/fetch.json", params, listener, errorListener);
    }
    
    /**
     * v2/private_message/send.json
     */
    public void sendMessage(String ref_user_id, String content, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Sends the recipient id and the content as given.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ref_user_id", ref_user_id);
        params.put("content", content);
        makeGsonPostRequestWithToken("api/v2/private_message/send.json", params, listener, errorListener);
    }
    
    /**
     * v2/private_message/user_delete.json
     */
    public void delMessage(String ref_user_id, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Goes through the GET helper, so this delete call is a GET marked cacheable, like the
        // other GETs.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ref_user_id", ref_user_id);
        makeGsonGetRequestWithToken("api/v2/private_message/user_delete.json", params, listener, errorListener);
    }
    
    /**
     * report/pin.json
     */
    public Request sendReport(String pinId, String issueType, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The pin id is sent under the key "id", not "pin_id".
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", pinId);
        params.put("issue_type", issueType);
        return makeGsonPostRequestWithToken("api/report/pin.json", params, listener, errorListener);
    }
    
    /**
     * cms/template/show/apps_android.json
     */
    public Request<JsonObject> appsRecommend(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The path starts with "cms/" instead of "api/"; it is still resolved by constructAPIPath
        // and carries the token.
        return makeGsonGetRequestWithToken("cms/template/show/apps_android.json", null, listener, errorListener);
    }

    /**
     * v2/search/all.json
     */
    public Request<JsonObject> searchBoardByAll(String key, Listener<JsonObject> listener, ErrorListener errorListener) {
        // The four wrappers below pick type "board" or "pin" and a self flag; this one and
        // searchPinByAll search everything.
        return search(key, "board", false, listener, errorListener);
    }
    
    /**
     * v2/search/all.json
     */
    public Request<JsonObject> searchPinByAll(String key, Listener<JsonObject> listener, ErrorListener errorListener) {
        return search(key, "pin", false, listener, errorListener);
    }
    
    /**
     * v2/search/all.json
     */
    public Request<JsonObject> searchBoardBySelf(String key, Listener<JsonObject> listener, ErrorListener errorListener) {
        // The self versions pass true, so search sends self_only=1.
        return search(key, "board", true, listener, errorListener);
    }
    
    /**
     * v2/search/all.json
     */
    public Request<JsonObject> searchPinBySelf(String key, Listener<JsonObject> listener, ErrorListener errorListener) {
        return search(key, "pin", true, listener, errorListener);
    }

    /**
     * v2/search/all.json GET
     * 
     * @param key
     * @param type (pin/board)
     * @param only_self(是否搜索自己的Pin/Board)
     */
    private Request<JsonObject> search(String key, String type, boolean only_self, Listener<JsonObject> listener, ErrorListener errorListener) {
        // First page of a combined search: count 21 and no offset.
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", key);
        params.put("type", type);
        params.put("count", "21");
        // The boolean becomes "1" or "0". For example, searchPinBySelf("cat") sends q=cat,
        // type=pin, count=21, self_only=1 and the token.
        params.put("self_only", String.valueOf(only_self ? 1 : 0));
        return makeGsonGetRequestWithToken("api/v2/search/all.json", params, listener, errorListener);
    }

    /**
     * v2/search/all.json
     */
    public Request<JsonObject> searchMoreBoardByAll(String key, long offset, Listener<JsonObject> listener, ErrorListener errorListener) {
        // The load-more wrappers mirror the search wrappers and add a long offset.
        return searchMore(key, "board", offset, false, listener, errorListener);
    }
    
    /**
     * v2/search/all.json
     */
    public Request<JsonObject> searchMorePinByAll(String key, long offset, Listener<JsonObject> listener, ErrorListener errorListener) {
        return searchMore(key, "pin", offset, false, listener, errorListener);
    }
    
    /**
     * v2/search/all.json
     */
    public Request<JsonObject> searchMoreBoardBySelf(String key, long offset, Listener<JsonObject> listener, ErrorListener errorListener) {
        // The self versions pass true, so searchMore sends self_only=1.
        return searchMore(key, "board", offset, true, listener, errorListener);
    }
    
    /**
     * v2/search/all.json
     */
    public Request<JsonObject> searchMorePinBySelf(String key, long offset, Listener<JsonObject> listener, ErrorListener errorListener) {
        return searchMore(key, "pin", offset, true, listener, errorListener);
    }
    
    
    /**
     * v2/search/all.json GET
     * 
     * @param key
     * @param type (pin/board)
     */
    private Request<JsonObject> searchMore(String key, String type, long offset, boolean isSelf, Listener<JsonObject> listener, ErrorListener errorListener) {
        // Following pages: count 20, and offset and self_only converted with String.valueOf. For
        // example, offset 20 with isSelf false gives offset=20 and self_only=0.
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", key);
        params.put("type", type);
        params.put("count", String.valueOf(20));
        params.put("offset", String.valueOf(offset));
        params.put("self_only", String.valueOf(isSelf ? 1 : 0));
        return makeGsonGetRequestWithToken("api/v2/search/all.json", params, listener, errorListener);
    }
    
    /**
     * 发现页分类菜单
     */
    public Request<JsonObject> discoveryCategory(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Only the token is sent.
        return makeGsonGetRequestWithToken("api/v3/category/all.json", null, listener, errorListener);
    }
    
    /**
     * 发现页今日推荐
     */
    public Request<JsonObject> discoveryToday(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Only the token is sent.
        return makeGsonGetRequestWithToken("api/v3/discover/recommend/board.json", null, listener, errorListener);
    }
    
    /**
     * 发现页推荐用户
     */
    public Request<JsonObject> discoveryUsers(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Only the token is sent.
        return makeGsonGetRequestWithToken("api/v3/discover/recommend/user.json", null, listener, errorListener);
    }
    
    /**
     * 发现页推荐版块
     */
    public Request<JsonObject> discoveryBoards(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Only the token is sent.
        return makeGsonGetRequestWithToken("api/v3/discover/recommend/editor.json", null, listener, errorListener);
    }
    
    /**
     * 派托 Banner
     */
    public Request<JsonObject> pentoBanner(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Only the token is sent.
        return makeGsonGetRequestWithToken("api/v3/stream/banner.json", null, listener, errorListener);
    }
    
    /**
     * 派托 今日推荐
     */
    public Request<JsonObject> pentoRecommend(String lastPinId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // count is 20 on every call. start_id is added only when lastPinId is not empty, so null
        // or "" requests the first page.
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", "20");
        if(!TextUtils.isEmpty(lastPinId)) {
            params.put("start_id", lastPinId);
        }
        return makeGsonGetRequestWithToken("api/v3/stream/recommend.json", params, listener, errorListener);
    }
    
    /**
     * 获取用户兴趣标签列表
     */
    public Request<JsonObject> userInterestAll(Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // Only the token is sent.
        return makeGsonGetRequestWithToken("api/v3/user/interest/all.json", null, listener, errorListener);
    }
    
    /**
     * 提交用户兴趣标签
     */
    public Request<JsonObject> userInterestSet(String cats, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The cats argument is sent under the key "interests".
        Map<String, String> params = new HashMap<String, String>();
        params.put("interests", cats);
        return makeGsonPostRequestWithToken("api/v3/user/interest/set.json", params, listener, errorListener);
    }
    
    /**
     * GET v3/category/:category_id/pins.json
     */
    public Request<JsonObject> subCategoryPins(String categoryId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The category id goes into the path. The first page asks for 21 items with content "0".
        String path = String.format("api/v3/category/%s/pins.json", categoryId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", "21");
        params.put("content", "0");
        return makeGsonGetRequestWithToken(path, params, listener, errorListener);
    }
    
    /**
     * GET v3/category/:category_id/pins.json
     */
    public Request<JsonObject> loadMoreSubCategoryPins(String categoryId, String maxId,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // The next page sends count 20 and the maxId as offset, and keeps content "0".
        String path = String.format("api/v3/category/%s/pins.json", categoryId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", "20");
        params.put("offset", maxId);
        params.put("content", "0");
        return makeGsonGetRequestWithToken(path, params, listener, errorListener);
    }
    
    /**
     * GET v3/category/:category_id/boards.json
     */
    public Request<JsonObject> subCategoryBoards(String categoryId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The board version sends no content parameter; the first page asks for 21.
        String path = String.format("api/v3/category/%s/boards.json", categoryId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", "21");
        return makeGsonGetRequestWithToken(path, params, listener, errorListener);
    }
    
    /**
     * GET v3/category/:category_id/boards.json
     */
    public Request<JsonObject> loadMoreSubCategoryBoards(String categoryId, String maxId,
            Listener<JsonObject> listener, ErrorListener errorListener) {
        // The next page sends count 20 and offset=maxId.
        String path = String.format("api/v3/category/%s/boards.json", categoryId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", "20");
        params.put("offset", maxId);
        return makeGsonGetRequestWithToken(path, params, listener, errorListener);
    }
    

    
    /**
     * GET api/v3/discover/topic.json
     */
    public Request<JsonObject> customTopic(String customTopic, String maxId, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        // The topic is sent under the key "arg".
        Map<String, String> params = new HashMap<String, String>();
        params.put("arg", customTopic);
        int count = 21;
        // An empty maxId means the first page: count 21 and no offset. Otherwise offset=maxId and
        // count 20. For example, maxId "" gives count=21, and maxId "40" gives offset=40 and
        // count=20.
        if(!TextUtils.isEmpty(maxId)) {
            params.put("offset", maxId);
            count = 20;
        }
        params.put("count", String.valueOf(count));
        return makeGsonGetRequestWithToken("api/v3/discover/topic.json", params, listener, errorListener);
    }

    /**
     * GET api/v3/user/verify_code.json
     */
    public Request<JsonObject> getVerifyCode(Listener<JsonObject> listener, ErrorListener errorListener) {
        // GET without a token, passing a null map to the no-token helper.
        return makeGsonGetRequest("api/v3/user/verify_code.json", null, listener, errorListener);
    }

    /**
     * 官方推荐图片列表
     */
    public Request<JsonObject> recommendPinList(Listener<JsonObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The first page asks for 21.
        params.put("count", "21");
        return makeGsonGetRequestWithToken("api/v3/recommend/pin_list.json", params, listener, errorListener);
    }

    /**
     * 官方推荐图片列表加载更多
     */
    public Request<JsonObject> loadMoreRecommendPinList(String offset, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The next page sends the offset string as given, with count 20.
        params.put("offset", offset);
        params.put("count", "20");
        return makeGsonGetRequestWithToken("api/v3/recommend/pin_list.json", params, listener, errorListener);
    }

    /**
     * 推荐用户列表
     */
    public Request<JsonObject> recommendUserList(Listener<JsonObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The first page asks for 21.
        params.put("count", "21");
        return makeGsonGetRequestWithToken("api/v3/recommend/user_list.json", params, listener, errorListener);
    }

    /**
     * 推荐用户列表加载更多
     */
    public Request<JsonObject> loadMoreRecommendUserList(String offset, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The next page sends the given offset with count 20.
        params.put("offset", offset);
        params.put("count", "20");
        return makeGsonGetRequestWithToken("api/v3/recommend/user_list.json", params, listener, errorListener);
    }
    
    /**
     * 官方推荐的用户总数
     */
    public Request<JsonObject> recommendUserCount(Listener<JsonObject> listener, ErrorListener errorListener) {
        // Only the token is sent.
        return makeGsonGetRequestWithToken("api/v3/recommend/user_count.json", null, listener, errorListener);
    }
    
    /**
     * 喜欢推荐
     */
    public Request<JsonObject> recommendLike(String id, Listener<JsonObject> listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The id is sent under the key "id".
        params.put("id", id);
        return makeGsonPostRequestWithToken("api/v3/recommend/like.json", params, listener, errorListener);
    }

    /**
     * 检查权限
     */
    public Request<JsonObject> canRecommendTest(Listener<JsonObject> listener, ErrorListener errorListener) {
        // Only the token is sent.
        return makeGsonGetRequestWithToken("api/v3/recommend/can_recommend/test.json", null, listener, errorListener);
    }

    /**
     * Posts the pin id and the title, with the token, through the one-attempt POST helper.
     */
    public Request<JsonObject> recommendAdd(String pinId, String title, Listener<JsonObject> listener,
            ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pin_id", pinId);
        params.put("title", title);
        return makeGsonPostRequestWithToken("api/v3/recommend/add.json", params, listener, errorListener);

    }

}
