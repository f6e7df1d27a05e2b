/*
 * Channel record holding a system name, a display name, a position, an enable flag and the
 * channel's boards.
 */
package com.mibedex.pento.model;

import java.util.List;

/**
 * 频道
 */
public class ChannelModel extends BaseModel {
    public String name;			// 系统名称
    public String display_name;	//显示名称
    public int position;		//位置编号
    public int enable;			//是否启用
    public List<BoardModel> boards;
}
