/*
 * Handles the campaign-download callbacks for one load on an a_2 controller and decides the next
 * step. On success it sets Q. Outside template mode, it either posts an a_2$b$a task for each
 * qualifying campaign, or checks readiness of the whole list and reports success or code 3503. In
 * template mode it waits until a_2$d has set R, then posts one a_2$b$b task. On failure it clears
 * Q and reports code 3201.
 */
package com.mbridge.msdk.reward.controller;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.same.report.metrics.d;
import com.mbridge.msdk.foundation.tools.o0;

import java.util.concurrent.CopyOnWriteArrayList;

class a_2$b implements com.mbridge.msdk.reward.adapter.b.h {
	final a_2 this$0;
	final CampaignEx val$b;
	final boolean val$c;
	final com.mbridge.msdk.reward.adapter.c val$d;
	final int val$e;
	com.mbridge.msdk.foundation.same.report.metrics.c a;

	a_2$b(a_2 controller, CampaignEx campaignEx, boolean templateMode, com.mbridge.msdk.reward.adapter.c readyChecker, int requestType) {
		this.this$0 = controller;
		this.val$b = campaignEx;
		this.val$c = templateMode;
		this.val$d = readyChecker;
		this.val$e = requestType;
		// Picks up the metrics object stored under the campaign's local request id. It is null
		// when none is stored, and later code creates one only on failure paths.
		this.a = (com.mbridge.msdk.foundation.same.report.metrics.c) d.b().c().get(campaignEx.getLocalRequestId());
	}

	@Override
	public void a(String placementId, String unitId, String requestId, CopyOnWriteArrayList<CampaignEx> campaigns) {
		this.this$0.Q = true;
		if (!this.val$c) {
			for (CampaignEx campaign : campaigns) {
				// A campaign with a non-empty template string lacking "cmpt=1" gets its own posted
				// task. If o is null, it falls through to the direct readiness check instead.
				if (campaign != null && campaign.getRewardTemplateMode() != null
						&& !TextUtils.isEmpty(campaign.getRewardTemplateMode().e())
						&& !campaign.getRewardTemplateMode().e().contains("cmpt=1") && this.this$0.o != null) {
					this.this$0.o.post(new a_2$b$a(this, campaign, campaigns, placementId, unitId, requestId));
					continue;
				}

				if (this.val$d != null && this.val$d.a(campaigns, this.val$c, this.val$e)) {
					if (this.this$0.f_3 != null && !this.this$0.U) {
						this.this$0.U = true;
						o0.a("RewardVideoController", "Cache onVideoLoadSuccessForCache");
						this.this$0.a(campaigns);
						if (this.a != null) {
							this.a.b(campaigns);
						}

						this.this$0.f_3.d(placementId, unitId, this.a);
					}
					continue;
				}

				a_2.access$47700(this.this$0, unitId, this.this$0.P);
				if (this.this$0.f_3 != null && !this.this$0.T) {
					this.this$0.T = true;
					com.mbridge.msdk.foundation.error.b error = com.mbridge.msdk.foundation.error.a_2.a(880015, "errorCode: 3503 errorMessage: have no temp but isReady false");
					if (this.a == null) {
						this.a = new com.mbridge.msdk.foundation.same.report.metrics.c();
					}

					this.a.b(this.this$0.O);
					this.a.a(error);
					a_2.h.access$23200(this.this$0.f_3, error, this.a);
				}
			}
		} else if (this.this$0.R && !this.this$0.S && this.this$0.o != null) {
			this.this$0.S = true;
			this.this$0.o.post(new a_2$b$b(this, requestId, placementId, unitId, campaigns));
		}
	}

	@Override
	public void a(CopyOnWriteArrayList<CampaignEx> campaigns, com.mbridge.msdk.foundation.error.b error) {
		// Clearing Q means a later a_2$d success no longer posts the template task.
		this.this$0.Q = false;
		a_2.access$47700(this.this$0, this.this$0.h_2, this.this$0.P);
		if (this.this$0.f_3 != null && !this.this$0.T) {
			this.this$0.T = true;
			if (this.a == null) {
				this.a = new com.mbridge.msdk.foundation.same.report.metrics.c();
			}

			this.a.b(campaigns);
			if (error != null) {
				error.d("errorCode: 3201 errorMessage: campaign resource download failed");
			}

			this.a.a(error);
			a_2.h.access$23200(this.this$0.f_3, error, this.a);
		}
	}
}
