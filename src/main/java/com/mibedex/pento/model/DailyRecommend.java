/*
 * One day's recommendation batch, with its published flag, date string and items.
 */
package com.mibedex.pento.model;

import java.util.List;

public class DailyRecommend {
	public int published;   //当前推荐是否已发布
	public String day;      //推荐日期
	public List<DailyRecommendItem> items;  //推荐的内容
}
