package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

/** Stand-in for ShareSDK's WeChat moments platform. */
public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    /** Without the WeChat client a share or sign-in cannot happen. */
    @Override
    protected Throwable actionError() {
        return new WechatClientNotExistException();
    }

    @Override
    public String getName() {
        return NAME;
    }
}
