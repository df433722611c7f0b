package com.mbridge.msdk.reward.controller;

import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.same.report.metrics.d;
import com.mbridge.msdk.foundation.tools.o0;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad SDK's reward-video controller (an ad service, not rebuilt): the state that
 * the load callbacks a_2$b and a_2$d share, and load(), which plays the SDK's part of one load.
 * Its nested h stands for the game's reward-video listener. It declares no nested b or d: those
 * binary names belong to the callbacks.
 */
public class a_2 {
    private static final String TAG = "RewardVideoController";

    h f_3;
    boolean U;
    boolean T;
    boolean Q;
    boolean R;
    boolean S;
    boolean P;
    Handler o = new Handler(Looper.getMainLooper());
    CopyOnWriteArrayList<CampaignEx> O = new CopyOnWriteArrayList<>();
    String h_2;
    /** Campaigns ready to show. */
    public final CopyOnWriteArrayList<CampaignEx> ready = new CopyOnWriteArrayList<>();

    public a_2(h listener) {
        this.f_3 = listener;
    }

    /**
     * Loads the campaigns for a unit: creates the resource listener a_2$b (and, in template mode,
     * the template listener a_2$d) and calls them back on the main thread when the stand-in
     * downloads end. The resource download succeeds for a non-empty campaign list; the template
     * download fails for a campaign without a template. In template mode each download ends as a
     * message of its own, the template download first when the first campaign's template is
     * already complete ("cmpt=1"), else the resources first.
     */
    public void load(String placementId, String unitId, CopyOnWriteArrayList<CampaignEx> campaigns, boolean templateMode,
                     com.mbridge.msdk.reward.adapter.c readyCheck) {
        h_2 = unitId;
        O = campaigns;
        U = T = Q = R = S = false;
        CampaignEx first = campaigns.isEmpty() ? new CampaignEx("", unitId, null) : campaigns.get(0);
        String requestId = first.getLocalRequestId();
        d.b().c().put(requestId, new com.mbridge.msdk.foundation.same.report.metrics.c());
        a_2$b resources = new a_2$b(this, first, templateMode, readyCheck, 0);
        Runnable resourcesEnd = () -> {
            if (campaigns.isEmpty()) {
                resources.a(campaigns, new com.mbridge.msdk.foundation.error.b(880001, "no campaign to download", first));
            } else {
                resources.a(placementId, unitId, requestId, campaigns);
            }
        };
        if (!templateMode) {
            o.post(resourcesEnd);
            return;
        }
        a_2$d templates = new a_2$d(this, first, campaigns, readyCheck, true, 0);
        Runnable templatesEnd = () -> {
            for (CampaignEx campaign : campaigns) {
                if (campaign.getRewardTemplateMode() == null) {
                    templates.a(placementId, unitId, new com.mbridge.msdk.foundation.error.b(880002, "no template to download", campaign));
                    return;
                }
            }
            templates.a(placementId, unitId, requestId, requestId);
        };
        boolean templateComplete = first.getRewardTemplateMode() != null && first.getRewardTemplateMode().e().contains("cmpt=1");
        o.post(templateComplete ? templatesEnd : resourcesEnd);
        o.post(templateComplete ? resourcesEnd : templatesEnd);
    }

    void a(CampaignEx campaign) {
        ready.addIfAbsent(campaign);
    }

    void a(CopyOnWriteArrayList<CampaignEx> campaigns) {
        ready.addAllAbsent(campaigns);
    }

    /** The unit's load has ended. */
    static void access$47700(a_2 controller, String unitId, boolean p) {
        o0.a(TAG, "load ended for unit " + unitId);
    }

    /** Stands for the game's reward-video listener. */
    public static class h {
        /** Load success. */
        public void d(String placementId, String unitId, com.mbridge.msdk.foundation.same.report.metrics.c metrics) {
            o0.a(TAG, "load success: unit " + unitId + ", " + metrics);
        }

        /** Load failure. */
        public void a(com.mbridge.msdk.foundation.error.b error, com.mbridge.msdk.foundation.same.report.metrics.c metrics) {
            o0.a(TAG, "load failed: " + metrics);
        }

        static void access$23200(h listener, com.mbridge.msdk.foundation.error.b error, com.mbridge.msdk.foundation.same.report.metrics.c metrics) {
            listener.a(error, metrics);
        }
    }
}
