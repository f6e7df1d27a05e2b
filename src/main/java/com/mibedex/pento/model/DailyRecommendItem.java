/*
 * Single daily recommendation entry. getCDNDailyRecommendTop passes image_url to CDNImageHelper
 * with the daily-recommend cover-top image type to build the URL for display.
 */
package com.mibedex.pento.model;

import com.mibedex.pento.utils.CDNImageHelper;

public class DailyRecommendItem extends BaseModel{
	public String day;
	public int big;  //是否大图
	public String title;
	public String image_url;
	public int pin_id;
	public String content;
	public int position;
	public PinModel pin;
	
	public String getCDNDailyRecommendTop() {
        return CDNImageHelper.getCDNImageUrl(image_url, CDNImageType.ImageTypeDailyRecommendCoverTop);
    }
}
