/*
 * Holds the string keys under which values are stored and read back as preferences, and a write
 * and a read must use the same constant for the stored value to be found. The values mix lower
 * snake case and capitalised words, and keys are compared case-sensitively, so the exact text
 * identifies a stored entry. Changing a value therefore leaves entries saved earlier under the old
 * key.
 */
package com.mibedex.pento.constants;

public class PreferenceKey {
    
    public static final String K_AVAILABLE_INTERESTS        = "available_interests";
    public static final String K_BOARDS                     = "boards";
    /**
     * K_CATEGOEY is used under that spelling, and its value is "category".
     */
    public static final String K_CATEGOEY                   = "category";
    public static final String K_CURRENT_PIN_ID             = "current_pin_id";
    public static final String K_DOMAIN_LIST                = "DomainList";
    public static final String K_EMAIL                      = "email";
    public static final String K_GENDER                     = "gender";
    public static final String K_ICON                       = "icon";
    public static final String K_INTEREST_ORDER             = "interest_order";
    public static final String K_INTEREST_TIPS_SHOW         = "interest_tips";
    public static final String K_NICK                       = "nick";
    public static final String K_REGISTERED_V_STATUS        = "Registered_vStatus";
    public static final String K_PENTO_REGISTER_STATUS      = "PentoRegisterStatus";
    /**
     * Each refresh-time entry has its own key, so the nine keys from here down plus
     * K_REFRESH_TIME_DEFAULT hold ten separate stored values.
     */
    public static final String K_REFRESH_TIME_DISCOVERY     = "RefreshTimeDiscovery";
    public static final String K_REFRESH_TIME_DAILY_RECOMMEND = "RefreshTimeDailyRecommend";
    public static final String K_REFRESH_TIME_MY_SUBSCRIPTION = "RefreshTimeMySubscription";
    public static final String K_REFRESH_TIME_BOARD_DETAILS = "RefreshTimeBoardDetails";
    public static final String K_REFRESH_TIME_COLLECTION    = "RefreshTimeCollection";
    public static final String K_REFRESH_TIME_TOP_PIN       = "RefreshTimeTopPin";
    public static final String K_REFRESH_TIME_TOP_BOARD     = "RefreshTimeTopBoard";
    public static final String K_REFRESH_TIME_LIKE_PIN      = "RefreshTimeLikePin";
    public static final String K_REFRESH_TIME_LIKE_BOARD    = "RefreshTimeLikeBoard";
    public static final String K_REFRESH_TIME_DEFAULT       = "DefaultRefreshTime";
    public static final String K_USER_CENTER_TYPE           = "UserCenterType";
    public static final String K_USER_CENTER_BOARD          = "UserCenterBoard";
    public static final String K_USER_CENTER_READER         = "UserCenterReader";
    public static final String K_USER_CENTER_SUBSCRIPTION   = "UserCenterSubscription";
    public static final String K_USER_CENTER_MESSAGE        = "UserCenterMessage";
    public static final String K_SUB_CATEGORY_PIN           = "SubCategoryPin";
    public static final String K_SUB_CATEGORY_BOARD         = "SubCategoryBoard";
    public static final String K_SEARCH_PIN                 = "SearchPin";
    public static final String K_SEARCH_BOARD               = "SearchBoard";
    /**
     * K_USER is "user" in lower case while ExtraKey.K_USER is "User", so the two constants are not
     * interchangeable.
     */
    public static final String K_USER                       = "user";
    public static final String K_UID                        = "uid";
    /**
     * LOCAL_PIN_DETAIL_CSS lacks the K_ prefix of its neighbours but is an ordinary key like them.
     */
    public static final String LOCAL_PIN_DETAIL_CSS         = "LocalPinDetailCSS";
    public static final String K_VERSION_CODE               = "VersionCode";
    // 登录类型
    public static final String K_LOGIN_TYPE                 = "LoginType";
    public static final String K_PENTO_ACCESS_TOKEN         = "PentoAccessToken";
    public static final String K_REFRESH_BOUTIQUE_BOARD     = "RefreshBoutiqueBoard";
    public static final String K_REFRESH_BOUTIQUE_PIN       = "RefreshBoutiquePin";
    
    public static final String K_SELECTION_CHANNEL = "SelectionChannel";
    public static final String K_DISCOVERY_SWITCH_TYPE = "PinBoardSwitchType";
    public static final String K_SAVE_STATUS_TYPE = "SaveStatusType";
    /**
     * The value ends in upper-case EXTRA, so a read with "SaveStatusExtra" would not find what was
     * stored under this key.
     */
    public static final String K_SAVE_STATUS_EXTRA = "SaveStatusEXTRA";
}
