package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad SDK's ready check (an ad service, not rebuilt): a campaign is ready once its
 * video is in place, which here is when the caller has said so with b().
 */
public class c {
    private final Set<CampaignEx> ready = ConcurrentHashMap.newKeySet();

    /** The campaign's video is in place. */
    public void b(CampaignEx campaign) {
        ready.add(campaign);
    }

    public boolean a(CampaignEx campaign, boolean templateMode, int requestType) {
        return ready.contains(campaign);
    }

    /** A list is ready when it has campaigns and each is ready. */
    public boolean a(CopyOnWriteArrayList<CampaignEx> campaigns, boolean templateMode, int requestType) {
        return !campaigns.isEmpty() && ready.containsAll(campaigns);
    }
}
