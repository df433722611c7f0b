/*
 * Captures a_2$b's request id, placement, unit and campaign list. When run, it passes them all to
 * the temp preload in adapter class b, with a_2$b$b$a receiving this runnable as its callback.
 */
package com.mbridge.msdk.reward.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Posted by a_2$b in template mode when it finishes after a_2$d: runs the temp preload of the
 * campaigns and reports through a_2$b$b$a.
 */
class a_2$b$b implements Runnable {
	final a_2$b this$1;
	final String val$a;
	final String val$b;
	final String val$c;
	final CopyOnWriteArrayList<CampaignEx> val$d;

	a_2$b$b(a_2$b task, String requestId, String placementId, String unitId, CopyOnWriteArrayList<CampaignEx> campaigns) {
		this.this$1 = task;
		this.val$a = requestId;
		this.val$b = placementId;
		this.val$c = unitId;
		this.val$d = campaigns;
	}

	@Override
	public void run() {
		// Unlike a_2$b$a, this passes the whole list rather than a single campaign.
		com.mbridge.msdk.reward.adapter.b.a(this.val$a, this.val$b, this.val$c, this.val$d, new a_2$b$b$a(this));
	}
}
