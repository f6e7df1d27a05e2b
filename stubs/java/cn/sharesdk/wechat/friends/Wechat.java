package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

/** Stand-in for ShareSDK's WeChat friends platform. */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    /** What a share to this platform carries. */
    public static class ShareParams extends Platform.ShareParams {
    }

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
