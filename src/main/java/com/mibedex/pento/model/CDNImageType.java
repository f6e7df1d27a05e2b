/*
 * Image kinds passed to CDNImageHelper.getCDNImageUrl to shape a CDN URL for pins, boards, daily
 * recommendations and topic covers.
 */
package com.mibedex.pento.model;

public enum CDNImageType {

    ImageTypePinCover,
    ImageTypePinCoverLarge,
    ImageTypePinCoverSmall,
    ImageTypePinContent,
    ImageTypeBoardCover,
    ImageTypeBoardCoverV4,
    ImageTypeBoardDetailCover,
    ImageTypeDailyRecommendCoverSmall,
    ImageTypeDailyRecommendCoverLarge,
    ImageTypeDailyRecommendCoverTop,
    ImageTypePentoRecommendTopicCover

}
