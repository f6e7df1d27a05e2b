package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/** Stand-in for ShareSDK's QQ zone platform. */
public class QZone extends Platform {
    public static final String NAME = "QZone";

    /** What a share to this platform carries. */
    public static class ShareParams extends Platform.ShareParams {
    }

    @Override
    public String getName() {
        return NAME;
    }
}
