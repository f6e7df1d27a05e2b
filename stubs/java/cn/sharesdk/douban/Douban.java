package cn.sharesdk.douban;

import cn.sharesdk.framework.Platform;

/** Stand-in for ShareSDK's Douban platform. */
public class Douban extends Platform {
    public static final String NAME = "Douban";

    @Override
    public String getName() {
        return NAME;
    }
}
