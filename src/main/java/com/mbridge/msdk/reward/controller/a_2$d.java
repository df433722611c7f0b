/*
 * Handles the template-download callbacks for one load on an a_2 controller. Success sets R and,
 * when a_2$b has already set Q, posts one a_2$d$a task guarded by S. Failure clears R, records the
 * error and campaign list in metrics, and reports code 3203 unless T is already set.
 */
package com.mbridge.msdk.reward.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.same.report.metrics.d;

import java.util.concurrent.CopyOnWriteArrayList;

class a_2$d implements com.mbridge.msdk.reward.adapter.b.n {
	final a_2 this$0;
	final CampaignEx val$b;
	final CopyOnWriteArrayList val$c;
	final com.mbridge.msdk.reward.adapter.c val$d;
	final boolean val$e;
	final int val$f;
	com.mbridge.msdk.foundation.same.report.metrics.c a;

	a_2$d(a_2 controller, CampaignEx campaignEx, CopyOnWriteArrayList campaigns, com.mbridge.msdk.reward.adapter.c readyChecker, boolean templateMode, int requestType) {
		this.this$0 = controller;
		this.val$b = campaignEx;
		this.val$c = campaigns;
		this.val$d = readyChecker;
		this.val$e = templateMode;
		this.val$f = requestType;
		this.a = (com.mbridge.msdk.foundation.same.report.metrics.c) d.b().c().get(campaignEx.getLocalRequestId());
	}

	@Override
	public void a(String placementId, String unitId, String currentAdSourceId, String requestId) {
		this.this$0.R = true;
		if (this.this$0.Q && !this.this$0.S && this.this$0.o != null) {
			this.this$0.S = true;
			this.this$0.o.post(new a_2$d$a(this, currentAdSourceId, placementId, unitId));
		}
	}

	@Override
	public void a(String placementId, String unitId, com.mbridge.msdk.foundation.error.b error) {
		String errorUnitId;
		// The unit id is read through error.f(); with a null error, an empty string is passed to
		// a_2.access$47700.
		if (error != null) {
			errorUnitId = error.f().getUnitId();
			error.d("errorCode: 3203 errorMessage: tpl temp resource download failed");
		} else {
			errorUnitId = "";
		}

		a_2.access$47700(this.this$0, errorUnitId, this.this$0.P);
		if (this.a == null) {
			this.a = new com.mbridge.msdk.foundation.same.report.metrics.c();
		}

		// Metrics are recorded here even when T is already set and no report follows.
		this.a.a(error);
		this.a.b(this.val$c);
		this.this$0.R = false;
		if (this.this$0.f_3 != null && !this.this$0.T) {
			this.this$0.T = true;
			a_2.h.access$23200(this.this$0.f_3, error, this.a);
		}
	}
}
