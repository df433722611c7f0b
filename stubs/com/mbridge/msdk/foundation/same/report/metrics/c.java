package com.mbridge.msdk.foundation.same.report.metrics;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.b;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the ad SDK's load metrics (an ad service, not rebuilt): the campaigns and error of one load. */
public class c {
    private final List<CampaignEx> campaigns = new CopyOnWriteArrayList<>();
    private b error;

    public void b(CampaignEx campaign) {
        campaigns.add(campaign);
    }

    public void b(CopyOnWriteArrayList<CampaignEx> list) {
        campaigns.addAll(list);
    }

    public void a(b error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "campaigns " + campaigns + (error == null ? "" : ", error " + error);
    }
}
