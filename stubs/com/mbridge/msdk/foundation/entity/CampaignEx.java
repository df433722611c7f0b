package com.mbridge.msdk.foundation.entity;

/**
 * Stand-in for the ad SDK's campaign (an ad service, not rebuilt): the request it came with, the
 * unit it is for, and its reward template (a URL, or null when it has none).
 */
public class CampaignEx {
    private final String localRequestId;
    private final String unitId;
    private final RewardTemplateMode rewardTemplateMode;

    public CampaignEx(String localRequestId, String unitId, String templateUrl) {
        this.localRequestId = localRequestId;
        this.unitId = unitId;
        this.rewardTemplateMode = templateUrl == null ? null : new RewardTemplateMode(templateUrl);
    }

    public String getLocalRequestId() {
        return localRequestId;
    }

    public String getUnitId() {
        return unitId;
    }

    public RewardTemplateMode getRewardTemplateMode() {
        return rewardTemplateMode;
    }

    @Override
    public String toString() {
        return localRequestId;
    }

    public static class RewardTemplateMode {
        private final String url;

        RewardTemplateMode(String url) {
            this.url = url;
        }

        /** The template's URL. */
        public String e() {
            return url;
        }
    }
}
