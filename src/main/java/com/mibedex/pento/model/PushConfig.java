/*
 * Describes one push-notification switch: a display name, a type name, an on/off value, the
 * matching PushType and a private-message flag. Implements Serializable, and the PushType enum
 * field serializes by its name.
 */
package com.mibedex.pento.model;

import java.io.Serializable;

public class PushConfig implements Serializable {
    public String displayTypeName;//推送显示的名字
    public String type;//类型名称
    public int value;//1.开启推送   0.关闭推送
    public PushType pushType;//枚举
    public boolean isPrivateMessage;//是否是私信

    @Override
    public String toString() {
        return "PushConfig{" +
                "displayTypeName='" + displayTypeName + '\'' +
                ", type='" + type + '\'' +
                ", value=" + value +
                ", pushType=" + pushType +
                ", isPrivateMessage=" + isPrivateMessage +
                '}';
    }
}
