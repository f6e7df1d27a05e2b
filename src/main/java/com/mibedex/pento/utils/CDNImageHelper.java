/*
 * Appends a '!'-prefixed style suffix, chosen by CDNImageType, to image URLs that start with one
 * fixed host prefix. Any other URL, and null, is returned unchanged.
 */
package com.mibedex.pento.utils;

import com.mibedex.pento.model.CDNImageType;

/**
 * CDN图片服务工具类
 */
public class CDNImageHelper {

	public static String getCDNImageUrl(String coverUrl,CDNImageType type) {
		// When the prefix matches, type must not be null, since a switch on a null enum throws
		// NullPointerException.
		if (coverUrl != null && coverUrl.startsWith("http://q.images.example")) {
			String urlSuffix = "";
			switch (type) {
			case ImageTypePinCover:
				urlSuffix = "!pinCover";
				break;
			case ImageTypePinCoverLarge:
				urlSuffix = "!pinCoverLarge";
				break;
			case ImageTypePinCoverSmall:
				urlSuffix = "!pinCoverSmall";
				break;
			case ImageTypePinContent:
				urlSuffix = "!pinContent";
				break;
			case ImageTypeBoardCover:
				urlSuffix = "!boardCover";
				break;
			case ImageTypeBoardCoverV4:
				urlSuffix = "!boardCoverV4";
				break;
			case ImageTypeBoardDetailCover:
				urlSuffix = "!boardDetailCover";
				break;
			case ImageTypeDailyRecommendCoverSmall:
				urlSuffix = "!dailySmall";
				break;
			case ImageTypeDailyRecommendCoverLarge:
				urlSuffix = "!dailyLarge";
				break;
			case ImageTypeDailyRecommendCoverTop:
				urlSuffix = "!dailyTop";
				break;
			case ImageTypePentoRecommendTopicCover:
				urlSuffix = "!topicCover";
				break;
			// A type with no case keeps the empty suffix, so the URL comes back unchanged. For
			// example, ImageTypePinCover turns url into url + "!pinCover".
			default:
				break;
			}
			return coverUrl + urlSuffix;
		}
		return coverUrl;
	}

}
