/*
 * Holds what one campaign's temp preload needs and runs that preload when posted. It hands itself
 * to a_2$b$a$a, which can therefore reach the captured fields and this$1.
 */
package com.mbridge.msdk.reward.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Posted by a_2$b for a campaign whose template needs a temp preload: runs that preload and
 * reports through a_2$b$a$a.
 */
class a_2$b$a implements Runnable {
	final a_2$b this$1;
	final CampaignEx val$b;
	final String val$d;
	final String val$e;
	final String val$f;

	a_2$b$a(a_2$b task, CampaignEx campaign, CopyOnWriteArrayList<CampaignEx> campaigns, String placementId, String unitId, String requestId) {
		this.this$1 = task;
		this.val$b = campaign;
		this.val$d = unitId;
		this.val$e = placementId;
		this.val$f = requestId;
	}

	@Override
	public void run() {
		// Order matters here: val$f is the request id, val$e the placement and val$d the unit, so
		// the constructor's stores and this call must be changed together.
		com.mbridge.msdk.reward.adapter.b.a(this.val$f, this.val$e, this.val$d, this.val$b, new a_2$b$a$a(this));
	}
}
