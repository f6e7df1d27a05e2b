/*
 * Turns server response envelopes, JSON objects with a boolean "ok" and a "data" payload, into the
 * app's model objects using Gson. Most methods read "ok" first and return null, an empty list, an
 * empty string or zero when it is false, then map "data" onto a model class or list type. Feed
 * methods wrap each item in MixBaseModel and tag it with a MixModelType, so pins and boards can
 * share one list. parsePentoRecommend passes a caller-owned timeTier list through its private
 * helpers, so date labels carry across successive calls. Nothing is kept between calls, and each
 * method builds its own Gson instance.
 */
package com.mibedex.pento.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mibedex.pento.model.AuthModel;
import com.mibedex.pento.model.BindEmail;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.ChannelModel;
import com.mibedex.pento.model.CommentModel;
import com.mibedex.pento.model.CustomTopicModel;
import com.mibedex.pento.model.DailyRecommend;
import com.mibedex.pento.model.ExpertTargetModel;
import com.mibedex.pento.model.MasterRecommendModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.NotifyModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.PrivateMessageItem;
import com.mibedex.pento.model.PushConfig;
import com.mibedex.pento.model.PushType;
import com.mibedex.pento.model.RecommendApp;
import com.mibedex.pento.model.RecommendModel;
import com.mibedex.pento.model.RecommendTopicModel;
import com.mibedex.pento.model.RootModel;
import com.mibedex.pento.model.RootModels;
import com.mibedex.pento.model.SearchAll;
import com.mibedex.pento.model.TopicBoardPinModel;
import com.mibedex.pento.model.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stateless holder of static parse methods; with the exceptions noted on each method, "ok" must be
 * present in the input, because JsonObject.get returns null for a missing key and getAsBoolean
 * then throws.
 */
public class ResultJsonParser {

	private static final String TAG = "ResultJsonParser";

	/**
	 * Returns null when "ok" is false or "data" is empty. Every entry gets its id and type, but
	 * only "pin" entries get a model and MixModelType; entries of any other type stay in the list
	 * with those fields unset.
	 */
	public static List<MixBaseModel> parseStreamRepinJson(JsonObject jsonObject){
		List<MixBaseModel> itemModelList = null;
		Gson gson = new Gson();
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(ok){
			JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
			if(jsonArray != null && jsonArray.size() != 0){
				itemModelList = new ArrayList<MixBaseModel>();
				for (int i = 0; i < jsonArray.size(); i++) {
					JsonObject dataJsonObj = jsonArray.get(i).getAsJsonObject();
					MixBaseModel itemModel = new MixBaseModel();
					
					// The item is added before its fields are filled; the list holds the same
					// reference, so the later assignments still show up in the returned list.
					itemModelList.add(itemModel);
					itemModel.id = dataJsonObj.get("id").getAsLong();
					itemModel.type = dataJsonObj.get("type").getAsString();
					if("pin".equals(itemModel.type)){
						// The nested "data" is first read as a JsonObject and then mapped onto
						// PinModel.
						JsonObject jsonObj = gson.fromJson(dataJsonObj.get("data"), JsonObject.class); 
						itemModel.model = gson.fromJson(jsonObj, PinModel.class);
						itemModel.mixModelType = MixBaseModel.MixModelType.PIN;
					}
				}
			}
		}
		return itemModelList;
	}
	
	/*解析pen時間線的json*/
	public static List<MixBaseModel> parseStreamJson(JsonObject jsonObject) {
		List<MixBaseModel> itemModelList = null;
		
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(ok){
			JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
			if(jsonArray != null && jsonArray.size() != 0){
				itemModelList = new ArrayList<>();
				for (int i = 0; i < jsonArray.size(); i++) {
					JsonObject dataJsonObj = jsonArray.get(i).getAsJsonObject();
					MixBaseModel itemModel = new MixBaseModel();
					
					itemModelList.add(itemModel);
					itemModel.id = dataJsonObj.get("id").getAsLong();
					itemModel.type = dataJsonObj.get("type").getAsString();
					if("board".equals(itemModel.type)){
						itemModel.model = gson.fromJson(dataJsonObj.get("data"), BoardModel.class);
						itemModel.mixModelType = MixBaseModel.MixModelType.BOARD;
					}else if("pin".equals(itemModel.type)){
						itemModel.model = gson.fromJson(dataJsonObj.get("data"), PinModel.class);
						itemModel.mixModelType = MixBaseModel.MixModelType.PIN;
					}
				}
				L.d("itemModelList.size(): " + itemModelList.size());
			}
		}
		return itemModelList;
	}
	
	/**
	 * Returns "data" as an int when "ok" is true and 0 otherwise, so "data" must be a JSON number
	 * on success.
	 */
	public static int parseStreamUnreadCount(JsonObject jsonObject) {
		Gson gson = new Gson();
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(ok){
			return jsonObject.get("data").getAsInt();
		}else{
			return 0;
		}
	}
	
	
	/*解析关注的Board列表*/
	public static List<BoardModel> parseStreamSubscriptions(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		
		List<BoardModel> boardModels = null;
		if(!ok){
			return boardModels;
		}else{
			boardModels = gson.fromJson(jsonObject.get("data"), 
					new TypeToken<List<BoardModel>>() {
			}.getType());
			for (BoardModel boardModel : boardModels) {
				if(boardModel != null)
					boardModel.subscribed = true;
			}
		}
		return boardModels;
	}
	
	/*解析Board的基本信息*/
	public static BoardModel parseBoardShow(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(jsonObject.get("data"), BoardModel.class);
		}
	}
	
	/*解析关于一个board下的Pin列表*/
	public static List<PinModel> parsePinsJson(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(jsonObject.get("data"), 
					new TypeToken<List<PinModel>>() {
			}.getType());
		}
	}
	
	/*解析某一个PIN的信息*/
	public static PinModel parsePinJson(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(jsonObject.get("data"), PinModel.class);
		}
	}
	
	/*解析关于用户所有的board列表*/
	public static List<BoardModel> parseBoardsJson(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(jsonObject.get("data"), 
					new TypeToken<List<BoardModel>>() {
			}.getType());
		}
	}
	
	/*解析评论列表*/
	public static List<CommentModel> parseCommentsJson(JsonObject jsonObject, boolean isClassic) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		List<CommentModel> commentModels = null;
		if(!ok){
			return null;
		}else{
			commentModels = gson.fromJson(jsonObject.get("data"), 
					new TypeToken<List<CommentModel>>() {
			}.getType());
			if(isClassic){
				for (CommentModel commentModel : commentModels) {
					commentModel.isClassic = true;
				}
			}
		}
		
		return commentModels;
	}
	
	/**
	 * 解析普通评论
	 */
	public static List<CommentModel> parseCommonCommentsJson(JsonObject jsonObject){
		// Passes false, so the comments are left unmarked.
		return parseCommentsJson(jsonObject, false);
	}
	
	/**
	 * 解析经典评论
	 */
	public static List<CommentModel> parseClassicCommentsJson(JsonObject jsonObject){
		// Passes true, so every returned comment has isClassic set.
		return parseCommentsJson(jsonObject, true);
	}
	
	/*解析单个评论的方法*/
	public static CommentModel parseSingleCommentJson(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(jsonObject.get("data"), CommentModel.class);
		}
	}

	/*解析auth的json*/
	public static AuthModel parseAuthModelJson(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(jsonObject.get("data"), AuthModel.class);
		}
	}

	/*解析initData的boards*/
	public static List<ChannelModel> parseInitialBoardsJson(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(jsonObject.get("data"), 
					new TypeToken<List<ChannelModel>>() {
			}.getType());
		}
	}

	/*解析initData的interests*/
	public static List<UserModel> parseInitialInterestsJson(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(jsonObject.get("data"), 
					new TypeToken<List<UserModel>>() {
			}.getType());
		}
	}

	/*解析用户信息的方法*/
	public static UserModel parseUserJson(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(jsonObject.get("data"), UserModel.class);
		}
	}
	
	/*解析用户信息的方法*/
	public static List<UserModel> parseUsersJson(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(jsonObject.get("data"), 
					new TypeToken<List<UserModel>>() {
			}.getType());
		}
	}

	/*解析获取通知列表的json*/
	public static List<NotifyModel> parseNotifysJson(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		List<NotifyModel> notifys = null;
		if(!ok){
			return notifys;
		}else{
			notifys = gson.fromJson(jsonObject.get("data"), 
					new TypeToken<List<NotifyModel>>() {
			}.getType());
			// Index i pairs each parsed NotifyModel with its raw entry. This relies on Gson
			// keeping array order, which it does.
			JsonArray dataArray = jsonObject.get("data").getAsJsonArray();
			for(int i=0; i<notifys.size();i++){
				NotifyModel notify = notifys.get(i);
				JsonElement element = dataArray.get(i);
				JsonElement targetElement = element.getAsJsonObject().get("target");
				// Example: an entry with type 5 becomes NOTIFY_TYPE_LIKE, and its "target" object
				// is parsed as a PinModel.
				switch(notify.type){
				case 1:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_SYSTEM;
					break;
				case 2:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_NEW_FANS;
					notify.target = gson.fromJson(targetElement, BoardModel.class);
					break;
				case 3:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_NEW_SUBSCRIPTION;
					notify.target = gson.fromJson(targetElement, BoardModel.class);
					break;
				case 4:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_COMMENT;
					notify.target = gson.fromJson(targetElement, CommentModel.class);
					break;
				case 5:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_LIKE;
					notify.target = gson.fromJson(targetElement, PinModel.class);
					break;
				case 6:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_REPIN;
					notify.target = gson.fromJson(targetElement, PinModel.class);
					break;
				case 7:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_UNREAD;
					break;
				case 8:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_REPLY_COMMENT;
					notify.target = gson.fromJson(targetElement, CommentModel.class);
					break;
				case 9:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_PRIASE_COMMENT;
					notify.target = gson.fromJson(targetElement, CommentModel.class);
					break;
				case 11:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_RECOMMEND;
					break;
				case 12:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_COMMON_REPIN;
					notify.target = gson.fromJson(targetElement, PinModel.class);
					break;
				case 13:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_CHANNEL_RECOMMEND;
					break;
				case 14:
					notify.notifyType = NotifyModel.NotifyType.NOTIFY_TYPE_BOUTIQUE;
					break;
				case 15:
					notify.notifyType = NotifyModel.NotifyType.COMMON_MESSAGE;
					break;
				case 16:
					notify.notifyType = NotifyModel.NotifyType.RECOMMEND_PIN;
					break;
				case 17:
					notify.notifyType = NotifyModel.NotifyType.PRIVATE_MESSAGE;
					break;
				// Types 18, 19 and 20 all map to LEAVE_MESSAGE with a BoardModel target.
				case 18:
				case 19:
				case 20:
					notify.notifyType = NotifyModel.NotifyType.LEAVE_MESSAGE;
					notify.target = gson.fromJson(targetElement, BoardModel.class);
					break;
				case 21:
					notify.notifyType = NotifyModel.NotifyType.PRAISE_EXPERT;
					notify.target = gson.fromJson(targetElement, ExpertTargetModel.class);
					break;
				}
			}
		}
		return notifys;
	}

	/*解析渠道列表的json*/
	public static List<ChannelModel> parseChannelsJson(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(jsonObject.get("data"), 
					new TypeToken<List<ChannelModel>>() {
			}.getType());
		}
	}

	/*解析今日页面需要显示的推荐内容*/
	public static List<DailyRecommend> parseDailyRecs(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return new ArrayList<DailyRecommend>();
		}else{
			return gson.fromJson(jsonObject.get("data"), 
					new TypeToken<List<DailyRecommend>>() {
			}.getType());
		}
	}
	
	/**
	 * Returns "" when "ok" is false. Otherwise "data" is read through Gson as a single String, not
	 * a list.
	 */
	public static String parseHotKeywords(JsonObject jsonObject){
		String keywords = "";
		Gson gson = new Gson();
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(ok){
			keywords = gson.fromJson(jsonObject.get("data"), String.class);
		}
		return keywords;
		
	}
	
	/**
	 * isPin decides whether "data.list" is parsed as pins or boards before PentoUtils wraps them
	 * as MixBaseModel items. pin_total and board_total are read in both cases. Returns null when
	 * "ok" is false.
	 */
	public static SearchAll parseSearchAll(JsonObject jsonObject, boolean isPin){
		SearchAll searchAll = null;
		Gson gson = new Gson();
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(ok){
			JsonObject data = jsonObject.get("data").getAsJsonObject();
			if(data != null){
				searchAll = new SearchAll();
				
				searchAll.pin_total = data.get("pin_total").getAsInt();
				searchAll.board_total = data.get("board_total").getAsInt();
				
				if(isPin){
					List<PinModel> pins = gson.fromJson(data.get("list"),
							new TypeToken<List<PinModel>>() {
								
					}.getType());
					
					searchAll.list = PentoUtils.pins2MixBases(pins);
				}else{
					List<BoardModel> boards = gson.fromJson(data.get("list"),
							new TypeToken<List<BoardModel>>() {
					}.getType());
					
					searchAll.list = PentoUtils.boards2MixBases(boards);
				}
			}
		}
		
		return searchAll;
	}

	/**
	 * 解析绑定邮箱列表
	 * @param jsonObject
	 * @return
	 */
	public static List<BindEmail> parseBindEmails(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return new ArrayList<BindEmail>();
		}else{
			return gson.fromJson(jsonObject.get("data"), 
					new TypeToken<List<BindEmail>>() {
			}.getType());
		}
	}
	
	/**
	 * Returns null on failure, otherwise one BindEmail from "data".
	 */
	public static BindEmail parseBindEmail(JsonObject jsonObject){
		BindEmail bindEmail = null;
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(ok){
			bindEmail = gson.fromJson(jsonObject.get("data"), BindEmail.class);
		}
		
		return bindEmail;
	}

	/**
	 * A null object gives false; otherwise the object must contain "ok".
	 */
	public static boolean parseOKJson(JsonObject jsonObject) {
		return jsonObject != null ? jsonObject.get("ok").getAsBoolean() :false;
	}
	
	/*httppost请求返回的值*/
	public static String parseUploadJson(JsonObject jsonObject){
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			JsonElement element = jsonObject.get("data");
			return element.getAsJsonObject().get("uploadedImage").getAsString();
		}
	}	
		   
	/*解析PUSH设置*/
	public static List<PushConfig> parsePushConfigJson(JsonObject jsonObject){
		boolean ok = jsonObject.get("ok").getAsBoolean();
		List<PushConfig> pushConfigs = null;
		if(!ok){
			return null;
		}else{
			Gson gson = new Gson();
						
			pushConfigs = gson.fromJson(jsonObject.get("data"), 
							new TypeToken<List<PushConfig>>() {
					}.getType());
			
			for (PushConfig pushConfig : pushConfigs) {
				if("".equals(pushConfig.type)){
					pushConfig.pushType = PushType.PUSH;
				}else if("apple_push".equals(pushConfig.type)){
					pushConfig.pushType = PushType.APPLE_PUSH;
				}else if("comment".equals(pushConfig.type)){
					pushConfig.pushType = PushType.COMMENT;
				}else if("common_repin".equals(pushConfig.type)){
					pushConfig.pushType = PushType.COMMON_REPIN;
				}else if("like".equals(pushConfig.type)){
					pushConfig.pushType = PushType.LIKE;
				}else if("new_fans".equals(pushConfig.type)){
					pushConfig.pushType = PushType.NEW_FANS;
				}else if("new_subscription".equals(pushConfig.type)){
					pushConfig.pushType = PushType.NEW_SUBSCRIPTION;
				}else if("private_message_type".equals(pushConfig.type)){
					pushConfig.pushType = PushType.PRIVATE_MESSAGE;
				}else if("repin".equals(pushConfig.type)){
					pushConfig.pushType = PushType.REPIN;
				}else if("system".equals(pushConfig.type)){
					pushConfig.pushType = PushType.SYSTEM;
				}else if("unread".equals(pushConfig.type)){
					pushConfig.pushType = PushType.UNREAD;
				}
							
			}						
		}
		return pushConfigs;
	}

	/**
	 * 获取私信列表
	 * @param jsonObject
	 * @return
	 */
	public static List<PrivateMessageItem> parseMessageList(JsonObject jsonObject) {
		Gson gson = new Gson();
		
		boolean ok = jsonObject.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(jsonObject.get("data"), 
					new TypeToken<List<PrivateMessageItem>>() {
			}.getType());
		}
	}

	/**
	 * Same envelope handling as the other list parsers, with the response passed as content.
	 */
	public static List<RecommendApp> parseRecommendAppList(JsonObject content) {
		Gson gson = new Gson();

		boolean ok = content.get("ok").getAsBoolean();
		if(!ok){
			return null;
		}else{
			return gson.fromJson(content.get("data"), 
					new TypeToken<List<RecommendApp>>() {
			}.getType());
		}
	}

	/**
	 * A null content gives null. A false "ok" gives a RootModels with a null list. Otherwise each
	 * "data" item becomes a RecommendTopicModel whose generic value type depends on the item's
	 * type: PinModel for "pin", BoardModel for "board", and String for "url" or any other value.
	 */
	public static RootModels<RecommendTopicModel> parsePentoBanner(JsonObject content) {
		RootModels<RecommendTopicModel> rootModels = null;
		if(null != content){
			if(!content.get("ok").getAsBoolean()){
				rootModels = new RootModels<RecommendTopicModel>(null, false, 0);
			}else{
				Gson gson = new Gson();
				JsonArray jsonArray = content.getAsJsonArray("data");
				List<RecommendTopicModel> list = new ArrayList<RecommendTopicModel>();
				for(int i = 0; i < jsonArray.size(); ++i){
					JsonObject subo = jsonArray.get(i).getAsJsonObject();
					String type = subo.get("type").getAsString();
					if("pin".equals(type)){
						// The item is turned back into a string and reparsed with a TypeToken, so
						// Gson knows the generic value type to build.
						RecommendTopicModel recommendTopicModel = gson.fromJson(subo.toString(), new TypeToken<RecommendTopicModel<PinModel>>() {}.getType());
						list.add(recommendTopicModel);
					}else if("board".equals(type)){
						RecommendTopicModel recommendTopicModel = gson.fromJson(subo.toString(), new TypeToken<RecommendTopicModel<BoardModel>>() {}.getType());
						list.add(recommendTopicModel);
					}else if("url".equals(type)){
						RecommendTopicModel recommendTopicModel = gson.fromJson(subo.toString(), new TypeToken<RecommendTopicModel<String>>() {}.getType());
						list.add(recommendTopicModel);
					}else{
						RecommendTopicModel recommendTopicModel = gson.fromJson(subo.toString(), new TypeToken<RecommendTopicModel<String>>() {}.getType());
						list.add(recommendTopicModel);
					}
				}
				// "ok" was already checked true on this branch, so this passes true.
				rootModels = new RootModels<RecommendTopicModel>(list, content.get("ok").getAsBoolean(), 0);
			}
		}
		return rootModels;
	}

	/**
	 * Returns null for null json or a false "ok". Only "pin" and "topic" items are kept; other
	 * types are skipped. Each kept item goes through pprChangedData, which reads and extends
	 * timeTier. Passing the same list across calls therefore keeps date labels from repeating
	 * across pages.
	 */
	public static List<MixBaseModel> parsePentoRecommend(JsonObject json, List<String> timeTier) {
		List<MixBaseModel> list = null;
		if(null != json){
			if(json.get("ok").getAsBoolean()){
				list = new ArrayList<MixBaseModel>();
				Gson gson = new Gson();
				JsonArray jsonArray  = json.getAsJsonArray("data");
				for(int i = 0; i < jsonArray.size(); ++i){
					JsonObject subObject = jsonArray.get(i).getAsJsonObject();
					String type = subObject.get("type").getAsString();
					if("pin".equals(type)){
						list.add(new MixBaseModel(pprChangedData(timeTier, pprTopin(gson, subObject)), type, MixBaseModel.MixModelType.PENTO_RECOMMEND));
					}else if("topic".equals(type)){
						// The whole item and its inner "data" object are both passed; pprToTopic
						// chooses the generic type from the inner object's own "type".
						list.add(new MixBaseModel(pprChangedData(timeTier, pprToTopic(gson, subObject, subObject.get("data").getAsJsonObject())), type, MixBaseModel.MixModelType.PENTO_RECOMMEND));
					}
				}
			}
		}

		return list;
	}

	/**
	 * Maps the item onto RecommendModel<PinModel>, then sets the pin's intro to its short content
	 * with HTML tags removed by PentoUtils.delHTMLTag. Returns null if either argument is null.
	 */
	private static RecommendModel pprTopin(Gson gson, JsonObject json){
		RecommendModel recommendModel = null;
		if(gson != null && json != null){
			recommendModel = gson.fromJson(json.toString(), new TypeToken<RecommendModel<PinModel>>() {}.getType());
			if(null != recommendModel && null != recommendModel.getData()){
				PinModel data = (PinModel) recommendModel.getData();
				data.intro = PentoUtils.delHTMLTag(data.getShort_content());
			}
		}
		return recommendModel;
	}

	/**
	 * data is the whole item and sub is its inner "data" object. sub's "type" picks the nested
	 * value type: BoardModel for "board", PinModel for "pin" (which also gets its intro stripped
	 * of HTML), and String for anything else.
	 */
	private static RecommendModel pprToTopic(Gson gson, JsonObject data, JsonObject sub){
		RecommendModel recommendModel = null;
		if(data != null && gson != null && sub != null){
			String subType = sub.get("type").getAsString();
			if("board".equals(subType)){
				recommendModel = gson.fromJson(data.toString(), new TypeToken<RecommendModel<RecommendTopicModel<BoardModel>>>() {}.getType());
			}else if("pin".equals(subType)){
				RecommendModel<RecommendTopicModel<PinModel>> pinRecommendModel = gson.fromJson(data.toString(), new TypeToken<RecommendModel<RecommendTopicModel<PinModel>>>(){}.getType());
				if(null != pinRecommendModel && null != pinRecommendModel.getData() && null != pinRecommendModel.getData().getValue_object() && pinRecommendModel.getData().getValue_object() instanceof PinModel){
					PinModel pinModel = pinRecommendModel.getData().getValue_object();
					pinModel.intro = PentoUtils.delHTMLTag(pinModel.getShort_content());
				}
				recommendModel = pinRecommendModel;
			}else if("url".equals(subType)){
				recommendModel = gson.fromJson(data.toString(), new TypeToken<RecommendModel<RecommendTopicModel<String>>>(){}.getType());
			}else{
				recommendModel = gson.fromJson(data.toString(), new TypeToken<RecommendModel<RecommendTopicModel<String>>>(){}.getType());
			}
		}
		return recommendModel;
	}

	/**
	 * Gives only the first item of each date label a date, and clears the date on later items with
	 * the same label. It mutates and returns the same object, and adds each new label to timeTier.
	 * Example with an empty timeTier and three items from yesterday, yesterday and an older day:
	 * the first gets "昨天" ("yesterday"), the second gets null, and the third gets its yyyy-MM-dd
	 * string. For items from today the label is null, so a null is stored once and all of today's
	 * items end up with a null date.
	 */
	private static RecommendModel pprChangedData(List<String> timeTier, RecommendModel recommendModel){
		RecommendModel r = null;
		if(recommendModel == null){
			r = null;
		}else{
			r = recommendModel;
			String timeStr = pprObtainDate(recommendModel.getDate());
			if(timeTier.contains(timeStr)){
				r.setDate(null);
			}else{
				r.setDate(timeStr);
				timeTier.add(timeStr);
			}
		}
		return r;
	}
	/**
	 *  得到时间，格式化返回--------根据时间得到具体时间
	 * @param date
	 * @return
	 */
	private static String pprObtainDate(String date){
		String showTime = null;
		if(!TextUtils.isEmpty(date)){
			Date itemUTCDate = DateUtil.strToDate(date, "yyyy-MM-dd HH:mm:ss");
			// 需要知道是否是东八区
			Date itemLocDate = itemUTCDate;
			// The incoming time is treated as GMT+8 and is only converted when the device is in
			// another zone, so the day comparison uses local days.
			if(!TimeZoneUtil.isInEasternEightZone()){
				itemLocDate = TimeZoneUtil.transformGMT08DateToDefaultTimeZone(itemUTCDate);
			}
			// 获取当前的时间
			String nowDateStr = DateUtil.getToday();
			// The current moment is parsed with the same pattern as the item date, so both dates
			// go into the day comparisons in the same form.
			Date nowDate = DateUtil.strToDate(nowDateStr, "yyyy-MM-dd HH:mm:ss");
			
			if(!DateUtil.areSameDay(itemLocDate, nowDate)){
				Date specifiedDayBefore = DateUtil.getSpecifiedDayBefore(nowDate);
				if(DateUtil.areSameDay(itemLocDate, specifiedDayBefore)){
					showTime = "昨天";
				}else{
					showTime = DateUtil.dateToStr(itemLocDate, "yyyy-MM-dd");
				}
			}
		}
		return showTime;
	}

	/**
	 * The value of "data.type" picks the generic type for parsing the whole envelope. Types other
	 * than "pin" and "board" leave rootModel null, so the method returns null, as it does for null
	 * json or a false "ok". Otherwise each list entry is wrapped with MixModelType.PIN or BOARD to
	 * match.
	 */
	public static List<MixBaseModel> parseCustomTopic(JsonObject json) {
		List<MixBaseModel> list = null;
		if(null != json){
			if(json.get("ok").getAsBoolean()){
				RootModel<CustomTopicModel> rootModel = null;
				String type = json.get("data").getAsJsonObject().get("type").getAsString();
				if("pin".equals(type)){
					rootModel = new Gson().fromJson(json.toString(), new TypeToken<RootModel<CustomTopicModel<PinModel>>>(){}.getType());
				}else if("board".equals(type)){
					rootModel = new Gson().fromJson(json.toString(), new TypeToken<RootModel<CustomTopicModel<BoardModel>>>(){}.getType());
				}
				if(rootModel != null && rootModel.getData() != null){
					list = new ArrayList<MixBaseModel>();
					if("pin".equals(rootModel.getData().getType())){
						List<PinModel> pinList = (List<PinModel>) rootModel.getData().getList();
						for(PinModel item:pinList){
							list.add(new MixBaseModel(item, rootModel.getData().getType(), MixBaseModel.MixModelType.PIN));
						}
					}else if("board".equals(rootModel.getData().getType())){
						List<BoardModel> boardList = (List<BoardModel>) rootModel.getData().getList();
						for(BoardModel item : boardList){
							list.add(new MixBaseModel(item, rootModel.getData().getType(), MixBaseModel.MixModelType.BOARD));
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Does not read "ok". A null json gives null; otherwise every TopicBoardPinModel's payload is
	 * wrapped as a PIN item, with the wrapper's id copied onto it, because the MixBaseModel
	 * constructor does not set id.
	 */
	public static List<MixBaseModel> parseTopicBoardPins(JsonObject json) {
		List<MixBaseModel> list = null;
		if(null == json){
		}else{
			list = new ArrayList<MixBaseModel>();
			RootModels<TopicBoardPinModel<PinModel>> res = new Gson().fromJson(json.toString(), new TypeToken<RootModels<TopicBoardPinModel<PinModel>>>(){}.getType());
			for(TopicBoardPinModel<PinModel> item : res.getData()){
				MixBaseModel tMixModel = new MixBaseModel(item.getData(), item.getType(), MixBaseModel.MixModelType.PIN);
				tMixModel.id = item.id;
				list.add(tMixModel);
			}
		}
		return list;
	}

	/**
	 * Starts from an empty list, so a null object or a false "ok" gives an empty list rather than
	 * null. On success the list comes from PentoUtils.masterRecommends2MixBases.
	 */
	public static List<MixBaseModel> parseMasterRecommends(JsonObject jsonObject) {

		List<MixBaseModel> masterRecommendMixList = new ArrayList<MixBaseModel>();


		// The null check comes first, so "ok" is only read on a non-null object.
		boolean ok = jsonObject != null && jsonObject.get("ok").getAsBoolean();

		if(ok){
			Gson gson = new Gson();
			List<MasterRecommendModel> masterRecommendsList = gson.fromJson(jsonObject.get("data"), new TypeToken<List<MasterRecommendModel>>(){}.getType());

			masterRecommendMixList = PentoUtils.masterRecommends2MixBases(masterRecommendsList);
		}
		return masterRecommendMixList;
	}
}
