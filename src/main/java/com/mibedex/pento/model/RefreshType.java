/*
 * Names each list that can be refreshed, from subscriptions, collections and discovery to
 * user-center tabs, search results, category lists and recommendations.
 */
package com.mibedex.pento.model;

public enum RefreshType {
    MY_SUBSCRIPTIONS,//我的订阅
    COLLECTION,//我的收藏
    BOARD_DETAILS,//板详情
    DISCOVERY,//发现,
    LIKE_PIN,
    LIKE_BOARD,
    HOT_PIN,
    HOT_BOARD,
    BOUTIQUE_PIN,
    BOUTIQUE_BOARD,
    DAILY_RECOMMEND,
    USER_CENTER_BOARD,
    USER_CENTER_READER,
    USER_CENTER_MESSAGE,
    USER_CENTER_SUBSCRIPTION,
    USER_CENTER_PRIVATE_MESSAGE,
    SEARCH_PIN,
    SEARCH_BOARD,
    DOMAIN_LIST,
    SUB_CATEGORY_PIN,
    SUB_CATEGORY_BOARD,
    PENTO_RECOMMEND,
    CUSTOM_TOPIC_PIN;
}
