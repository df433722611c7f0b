package com.mbridge.msdk.foundation.error;

import com.mbridge.msdk.foundation.entity.CampaignEx;

/** Stand-in for the ad SDK's load error (an ad service, not rebuilt): a code, a message and the campaign it concerns. */
public class b {
    private final int code;
    private final CampaignEx campaign;
    private String message;

    public b(int code, String message, CampaignEx campaign) {
        this.code = code;
        this.message = message;
        this.campaign = campaign;
    }

    /** Replaces the message. */
    public void d(String message) {
        this.message = message;
    }

    /** The campaign that failed. */
    public CampaignEx f() {
        return campaign;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
