/*
 * Wraps Android SharedPreferences for the app's small persistent values, spread over five stores:
 * the default preferences, a per-user store named after the saved access token, and the fixed
 * AppStatus, AppStr and LoginStatus stores. The token itself lives in the default store, so
 * writePentoAccessToken must run before user data is written if that data is to land in the user's
 * own store. With no token saved, token-scoped reads and writes fall back to the default store.
 * Enums are kept by ordinal and other values directly. Writes use apply, which updates memory at
 * once and saves to disk in the background.
 */
package com.mibedex.pento.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mibedex.pento.model.InterestModel;
import com.mibedex.pento.model.LoginType;
import com.mibedex.pento.model.PinBoardSwitchType;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.model.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 轻量级数据存储
 */
public class PreferenceHelper {

	/**
	 * Store names passed to Context.getSharedPreferences; renaming one leaves the data saved under
	 * the old name unreachable.
	 */
	private static final String HELPER_APP_STATUS_NAME = "AppStatus";
	private static final String HELPER_STR_NAME = "AppStr";
	private static final String HELPER_LOGIN_STATUS_NAME = "LoginStatus";

    /**
     * Chooses the store for per-user values. Each distinct token gets its own file, so switching
     * accounts switches data. An empty token means the default store, which is shared with
     * app-wide keys such as VersionCode.
     */
    public static SharedPreferences getTokenSharedPreferences(Context context) {
        String token = readPentoAccessToken(context);
        if (TextUtils.isEmpty(token)) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            return context.getSharedPreferences(token, Context.MODE_PRIVATE);
        }
    }

	/**
	 * 存储应用信息
	 * @return	状态配置
	 */
	public static SharedPreferences getAppStatusPreferences(Context context){
        return context.getSharedPreferences(HELPER_APP_STATUS_NAME, Context.MODE_PRIVATE);
	}
	public static SharedPreferences getAppStrPreferences(Context context){
        return context.getSharedPreferences(HELPER_STR_NAME, Context.MODE_PRIVATE);
	}
	/**
	 * 存储用户登录信息，类似于浏览器的cookie
	 */
	public static SharedPreferences getLoginStatusPreferences(Context context){
        return context.getSharedPreferences(HELPER_LOGIN_STATUS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 写版本信息
	 */
	public static void writeVersionCode(Context context,int versionCode){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putInt("VersionCode", versionCode).apply();
	}
	/**
	 * 读取版本号<br>
	 * 如果没有值将返回-1
	 */
	public static int readVersionCode(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt("VersionCode", -1);
	}

	/**
	 * 用户登陆成功后，服务端返回的token写入到本地
	 */
	public static void writePentoAccessToken(Context context,String token){
		// Changing the token sends every later getTokenSharedPreferences call to a different
		// store; values written under the old token stay in that old store.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putString("PentoAccessToken", token).apply();
	}

    /**
     * 读取服务端返回的token
     */
    public static String readPentoAccessToken(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("PentoAccessToken", "");
    }

    public static void removePentoAccessToken(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // After removal, token-scoped calls read and write the default store until a new token is
        // saved.
        sharedPreferences.edit().remove("PentoAccessToken").apply();
    }
	/**
	 * 读取上次刷新时间
	 */
	public static String readLastRefreshTime(Context context, RefreshType type){
		// The key comes from getKeyByRefreshTimeType, so each screen type keeps its own time,
		// scoped to the current token. Returns an empty string if the time was never written.
		SharedPreferences sharedPreferences = getTokenSharedPreferences(context);
        String key = getKeyByRefreshTimeType(type);
		return sharedPreferences.getString(key, "");
	}
	/**
	 * 写入刷新时间
	 */
	public static void writeLastRefreshTime(Context context,RefreshType type,String lashRefreshTime){
		SharedPreferences sharedPreferences = getTokenSharedPreferences(context);
        String key = getKeyByRefreshTimeType(type);
		sharedPreferences.edit().putString(key, lashRefreshTime).apply();
	}

	public static void writeDefaultRefreshTime(Context context, Date lastRefreshDate){
		// A null date writes nothing. Otherwise the date is formatted as year, month, day, hour
		// and minute, with Chinese unit characters, before it is stored in the default store.
		if (lastRefreshDate != null) {
			String refreshTime = DateUtil.dateToStr(lastRefreshDate,"yyyy年MM月dd日 HH:mm");
			writeDefaultRefreshTime(context, refreshTime);
		}
	}
	/**
	 * 写入默认刷新时间
	 */
	public static void writeDefaultRefreshTime(Context context, String lashRefreshTime){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		sharedPreferences.edit().putString("DefaultRefreshTime", lashRefreshTime).apply();
	}
	/**
	 * 读取默认刷新时间
	 */
	public static String readDefaultRefreshTime(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When nothing is stored, the current time formatted as yyyyMMddHHmmss is returned but not
        // saved, so repeated reads without a write return different values.
        return sharedPreferences.getString("DefaultRefreshTime", DateUtil.dateToStr(new Date(),"yyyyMMddHHmmss"));
	}

    /**
     * type must be non-null, since switching on a null enum throws NullPointerException.
     * SEARCH_BOARD falls through to DOMAIN_LIST, so both share one key, and any constant without a
     * case yields null. Renaming a key string loses the times stored under it.
     */
    public static String getKeyByRefreshTimeType(RefreshType type) {
        String key = null;
        switch (type) {
            case MY_SUBSCRIPTIONS:
                key = "RefreshTimeMySubscription";
                break;
            case COLLECTION:
                key = "RefreshTimeCollection";
                break;
            case BOARD_DETAILS:
                key = "RefreshTimeBoardDetails";
                break;
            case DISCOVERY:
                key = "RefreshTimeDiscovery";
                break;
            case LIKE_PIN:
                key = "RefreshTimeLikePin";
                break;
            case LIKE_BOARD:
                key = "RefreshTimeLikeBoard";
                break;
            case HOT_PIN:
                key = "RefreshTimeTopPin";
                break;
            case HOT_BOARD:
                key = "RefreshTimeTopBoard";
                break;
            case BOUTIQUE_PIN:
                key = "RefreshBoutiquePin";
                break;
            case BOUTIQUE_BOARD:
                key = "RefreshBoutiqueBoard";
                break;
            case DAILY_RECOMMEND:
                key = "RefreshTimeDailyRecommend";
                break;
            case USER_CENTER_BOARD:
                key = "UserCenterBoard";
                break;
            case USER_CENTER_READER:
                key = "UserCenterReader";
                break;
            case USER_CENTER_MESSAGE:
                key = "UserCenterMessage";
                break;
            case USER_CENTER_SUBSCRIPTION:
                key = "UserCenterSubscription";
                break;
            case SEARCH_PIN:
                key = "SearchPin";
                break;
            case SEARCH_BOARD:
            case DOMAIN_LIST:
                key = "DomainList";
                break;
            case SUB_CATEGORY_BOARD:
                key = "SubCategoryBoard";
                break;
            case SUB_CATEGORY_PIN:
                key = "SubCategoryPin";
                break;
        }
        return key;
    }

    public static PinBoardSwitchType readDiscoverySwitchType(Context context) {
        SharedPreferences sharedPreferences = getTokenSharedPreferences(context);
        // Stored as an ordinal, so reordering the PinBoardSwitchType constants changes what old
        // values mean. A stored value beyond the current constants makes values()[ordinal] throw
        // ArrayIndexOutOfBoundsException.
        int ordinal = sharedPreferences.getInt("PinBoardSwitchType", PinBoardSwitchType.SWITCH_PIN.ordinal());
        return PinBoardSwitchType.values()[ordinal];
    }

    public static void writeDiscoverySwitchType(Context context, PinBoardSwitchType type) {
        SharedPreferences sharedPreferences = getTokenSharedPreferences(context);
        // null is stored as SWITCH_PIN, matching the read default.
        int ordinal = (type == null) ? PinBoardSwitchType.SWITCH_PIN.ordinal() : type.ordinal();
        sharedPreferences.edit().putInt("PinBoardSwitchType", ordinal).apply();
    }
    
    /**
     * Generic string slot in the AppStr store, independent of the logged-in user; clear wipes it
     * as well.
     */
    public static void writeStr(Context context, String key, String value) {
        SharedPreferences sharedPreferences = getAppStrPreferences(context);
        sharedPreferences.edit().putString(key, value).apply();
    }
    
    public static String readStr(Context context, String key, String defValue) {
        SharedPreferences sharedPreferences = getAppStrPreferences(context);
        return sharedPreferences.getString(key, defValue);
    }
    
    public static void writePinDetailCSS(Context context, String value) {
        // Kept in AppStr under a fixed key, so it is shared by all accounts.
        writeStr(context, "LocalPinDetailCSS", value);
    }
    
    public static String readPinDetailCSS(Context context, String defValue) {
        return readStr(context, "LocalPinDetailCSS", "");
    }
    
    /**
     * 保存用户注册状态
     */
    public static void writeRegisterStatus(Context context ,boolean isRigister){
        // LoginStatus is not keyed by token, so this flag survives account switches and token
        // removal; only clear resets it, after which reads return false.
        SharedPreferences sharedPreferences = getLoginStatusPreferences(context);
        sharedPreferences.edit().putBoolean("PentoRegisterStatus", isRigister).apply();
    }
    
    public static boolean readRegisterStatus(Context context){
        SharedPreferences sharedPreferences = getLoginStatusPreferences(context);
        return sharedPreferences.getBoolean("PentoRegisterStatus", false);
    }
    
    /**
     * 保存邮箱验证状态
     */
    public static void writeRegistered_v(Context context ,int registered_v){
        SharedPreferences sharedPreferences = getLoginStatusPreferences(context);
        sharedPreferences.edit().putInt("Registered_vStatus", registered_v).apply();
    }
    
    /**
     * Returns 0 when nothing has been written.
     */
    public static int readRegistered_v(Context context){
        SharedPreferences sharedPreferences = getLoginStatusPreferences(context);
        return sharedPreferences.getInt("Registered_vStatus", 0);
    }

//---------------------------------------------------登录信息 缓存--------------------------------------------------------------

    public static void writeLoginType(Context context, LoginType loginType) {
        // loginType must be non-null, because its ordinal is taken directly; the value goes to the
        // per-user store.
        SharedPreferences pref = getTokenSharedPreferences(context);
        pref.edit().putInt("LoginType", loginType.ordinal()).apply();
    }

    /**
     * 读取用户登录方式
     */
    public static LoginType readLoginType(Context context) {
        SharedPreferences pref = getTokenSharedPreferences(context);
        // Uses the same ordinal scheme as the switch type: reordering LoginType changes the
        // meaning of stored values, and an absent value falls back to the constant given as the
        // default.
        int ordinal = pref.getInt("LoginType", LoginType.WEIBO_LOGIN.ordinal());
        return LoginType.values()[ordinal];
    }

    public static void writeUid(Context context, long uid) {
        SharedPreferences pref = getTokenSharedPreferences(context);
        pref.edit().putLong("uid", uid).apply();
    }

    public static long readUid(Context context) {
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
        // Returns 0 when no uid has been stored for the current token.
        return tokenSharedPreferences.getLong("uid", 0);
    }
	/**
	 * 写入用户gender
	 */
	public static void writeGender(Context context,String gender){
		// Gender is kept as a string, and readUser parses it with Integer.parseInt, so a
		// non-numeric value written here makes readUser throw NumberFormatException.
		SharedPreferences token = getTokenSharedPreferences(context);
		token.edit().putString("gender", gender).apply();
	}
	
	/**
	 * 读取用户gender
	 */
	public static String readGender(Context context) {
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
        // The default "1" keeps readUser's parse working when nothing is stored.
        return tokenSharedPreferences.getString("gender", "1");
	}
	
	/**
	 * 写入用户icon
	 */
	public static void writeIcon(Context context,String icon){
        SharedPreferences token = getTokenSharedPreferences(context);
		token.edit().putString("icon", icon).apply();
	}
	/**
	 * 读取用户icon
	 */
	public static String readIcon(Context context) {
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
        return tokenSharedPreferences.getString("icon", "");
	}
	
	/**
	 * 存储用户nick
	 */
	public static void writeNick(Context context,String nick){
        SharedPreferences token = getTokenSharedPreferences(context);
		token.edit().putString("nick", nick).apply();
	}
	/**
	 * 获取用户nick
	 */
	public static String readNick(Context context) {
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
        return tokenSharedPreferences.getString("nick", "");
	}
	
	/**
	 * 存储用户邮箱
	 */
	public static void writeEmail(Context context,String email){
        SharedPreferences token = getTokenSharedPreferences(context);
		token.edit().putString("email", email).apply();
	}
	/**
	 * 获取用户邮箱
	 */
	public static String readEmail(Context context) {
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
		return tokenSharedPreferences.getString("email", "");
	}
	
	/**
	 * 存储用户信息
	 */
	public static void writeUser(Context context,UserModel user){
		// A null user writes nothing. Four separate apply calls each save one field, and email is
		// not among them. E.g. gender 2 is saved as the string "2".
		if (user != null) {
			writeUid(context,user.id);
			writeGender(context, ""+user.gender);
			writeNick(context, user.nick);
			writeIcon(context, user.icon_url);
		}
	}
	/**
	 * 获取用户信息
	 */
	public static UserModel readUser(Context context){
		// Never returns null: with nothing stored, the result has id 0, an empty nick and icon,
		// and gender 1. It does not read the JSON copy kept by writeUser(Context, String).
		UserModel user = new UserModel();
		user.id = readUid(context);
		user.nick = readNick(context);
		user.gender = Integer.parseInt(readGender(context));
		user.icon_url = readIcon(context);
		return user;
	}

	/**
	 * 存储用户信息
	 */
	public static void writeUser(Context context,String userStr){
        // Stores the caller's JSON text as is under the key user, apart from the field-by-field
        // copy.
        SharedPreferences token = getTokenSharedPreferences(context);
		token.edit().putString("user", userStr).apply();
	}
	/**
	 * 以json形式读取
	 */
	public static UserModel readUserFromJson(Context context) {
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
        String userStr = tokenSharedPreferences.getString("user", "");
        // Returns null when nothing is stored, or when Gson throws while parsing, since any parse
        // failure is swallowed.
        if (TextUtils.isEmpty(userStr)) {
			return null;
		}
		UserModel user = null;
		Gson gson = new Gson();
		try {
			user = gson.fromJson(userStr, UserModel.class);
		} catch (Exception e) {
		}
		return user;
	}
	/**
	 * 存储用户的默认兴趣boards
	 */
	public static void writeBoards(Context context,String boards){
        SharedPreferences token = getTokenSharedPreferences(context);
		token.edit().putString("boards", boards).apply();
	}
	/**
	 * 获取用户的默认兴趣boards信息
	 */
	public static String readBoards(Context context){
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
		return tokenSharedPreferences.getString("boards", "");
	}
	/**
	 * 存储用户选择频道id
	 */
	public static void writeSelectionChannelId(Context context,long channel_id){
        SharedPreferences tokenSharedPreferences  = getTokenSharedPreferences(context);
        tokenSharedPreferences.edit().putLong("SelectionChannel", channel_id).apply();
	}
	/**
	 * 获取用户选择频道id
	 */
	public static long readSelectionChannelId(Context context){
		// Returns -1 when no channel has been chosen for the current token.
		long channelId = -1;
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
        channelId = tokenSharedPreferences.getLong("SelectionChannel", channelId);
		return channelId;
	}

    /**
     * 用户设置中，推送开关点击结果
     */
	public static void writePushConfig(Context context, String key, int value) {
        // The caller supplies the key, so each push switch has its own int entry in the per-user
        // store.
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
        tokenSharedPreferences.edit().putInt(key, value).apply();
	}
	
	/**
	 * 读取Push设置结果
	 */
	public static int readPushConfig(Context context, String key) {
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
        // Unset switches read as 0; use the three-argument overload for another default.
        return tokenSharedPreferences.getInt(key, 0);
	}

    public static int readPushConfig(Context context, String key, int defValue) {
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
        return tokenSharedPreferences.getInt(key, defValue);
    }
	/**
	 * 保存用户的页面阅读标记
	 */
	public static void writePageReadMark(Context context, boolean read){
        SharedPreferences sharedPreferences = getTokenSharedPreferences(context);
		sharedPreferences.edit().putBoolean("PageReadMark", read).apply();
	}
	/**
	 * 读取用户的页面阅读标记
	 */
	public static boolean readPageReadMark(Context context) {
        SharedPreferences sharedPreferences = getTokenSharedPreferences(context);
		return sharedPreferences.getBoolean("PageReadMark", false);
	}
	
	/**
	 * 保存 category
	 */
	public static void writeCategory(Context context,String category){

        // Category lives in AppStr, not in the per-user store, so it is shared across accounts.
        SharedPreferences sharedPreferences = getAppStrPreferences(context);
		sharedPreferences.edit().putString("category", category).apply();
	}
	
	/**
	 * 获取 category
	 */
	public static String readCategory(Context context){

        SharedPreferences sharedPreferences = getAppStrPreferences(context);
		return sharedPreferences.getString("category", "");
	}
	
	/**
	 * 清空用户信息
	 */
	public static void clear(Context context){
        // Clears the per-user store first. When no token is saved, that store is the default
        // store, so the token and VersionCode go too. When a token is saved, the default store,
        // including the token itself, is left untouched.
        SharedPreferences token = getTokenSharedPreferences(context);
		token.edit().clear().apply();
		
        SharedPreferences status = getAppStatusPreferences(context);
		status.edit().clear().apply();
		
        SharedPreferences ext = getAppStrPreferences(context);
		ext.edit().clear().apply();
		
        SharedPreferences loginStatus = getLoginStatusPreferences(context);
		loginStatus.edit().clear().apply();
	}
	/**
	 * 保存兴趣tags排序后列表,改字符串将按照用户兴趣进行排序
	 */
	public static void writeInterestsOrderStr(Context context,List<InterestModel> interests) {
		// A null list leaves the stored value unchanged. Names are collected in list order before
		// joining, so the saved string follows the caller's ordering.
		if (interests != null) {
			SharedPreferences sharedPreferences = getTokenSharedPreferences(context);
			List<String> interestOrder = new ArrayList<String>();
			for (InterestModel interestModel : interests) {
				interestOrder.add(interestModel.name);
			}
			//提取排序后的兴趣tag连接为以“，”分割的字符串
			String interestOrderStr = PentoUtils.joinWithComma(interestOrder);
			sharedPreferences.edit().putString("interest_order", interestOrderStr).apply();
		}
	}
	/**
	 * 读取排序好的兴趣tag字符串
	 */
	public static String readInterestsOrderStr(Context context){
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
		return tokenSharedPreferences.getString("interest_order", "");
	}

	/**
	 * 保存用户首页位置的专门提示是否需要再显示
	 */
	public static void writeInterestsTipsShow(Context context, boolean isShow){
        // Kept in the default store, so it is device-wide rather than per user, and it survives
        // clear whenever a token is saved.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putBoolean("interest_tips", isShow).apply();
	}

	/**
	 * 读取用户首页位置的专门提示是否再显示
	 */
	public static boolean readInterestTipsShow(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so the tip shows until it is explicitly turned off.
		return sharedPreferences.getBoolean("interest_tips", true);
	}

	/**
	 * 保存当前pin的ID
	 */
	public static void writeCurrentPinId(Context context, long pinId){
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
		tokenSharedPreferences.edit().putLong("current_pin_id", pinId).apply();
	}

	/**
	 * 读取当前pin的ID
	 */
	public static long readCurrentPinId(Context context){
        SharedPreferences tokenSharedPreferences = getTokenSharedPreferences(context);
		// Returns -1 when no pin id has been stored for the current token.
		return tokenSharedPreferences.getLong("current_pin_id", -1);
	}
}
