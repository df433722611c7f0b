package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.a_2;
import com.mbridge.msdk.videocommon.a_2.a_3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad SDK's reward-video adapter (an ad service, not rebuilt): its load callbacks
 * and the temp preload of a campaign's template, which succeeds when the template is an http(s)
 * URL and fails with an error otherwise.
 */
public class b {
    /** Resource download of the campaigns. */
    public interface h {
        void a(String placementId, String unitId, String requestId, CopyOnWriteArrayList<CampaignEx> campaigns);

        void a(CopyOnWriteArrayList<CampaignEx> campaigns, com.mbridge.msdk.foundation.error.b error);
    }

    /** Download of the template resources (template mode). */
    public interface n {
        void a(String placementId, String unitId, String currentAdSourceId, String requestId);

        void a(String placementId, String unitId, com.mbridge.msdk.foundation.error.b error);
    }

    /** Temp preload. */
    public interface o {
        void a(String requestId, String placementId, String unitId, String templateUrl, String localRequestId, a_3 videoSetting);

        void a(String requestId, String placementId, String unitId, a_3 videoSetting, com.mbridge.msdk.foundation.error.b error);
    }

    public static void a(String requestId, String placementId, String unitId, CampaignEx campaign, o callback) {
        a(requestId, placementId, unitId, List.of(campaign), callback);
    }

    public static void a(String requestId, String placementId, String unitId, List<CampaignEx> campaigns, o callback) {
        for (CampaignEx campaign : campaigns) {
            String url = campaign.getRewardTemplateMode() == null ? null : campaign.getRewardTemplateMode().e();
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                callback.a(requestId, placementId, unitId, new a_3(), a_2.a(880016, "template is not an http(s) URL: " + url));
                return;
            }
        }
        CampaignEx first = campaigns.get(0);
        callback.a(requestId, placementId, unitId, first.getRewardTemplateMode().e(), first.getLocalRequestId(), new a_3());
    }
}
