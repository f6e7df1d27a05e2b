package com.mibedex.pento.model;

/**
 * Sub tabs of discovery: boutique, hot and liked.
 */
public enum DiscoverySubType {
    BOUTIQUE,//精品
    HOT,     //热门
    LIKE;    //喜欢
}
