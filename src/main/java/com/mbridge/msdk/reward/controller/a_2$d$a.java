/*
 * Captures the ad source id, placement and unit. When run, it passes them to the temp preload
 * together with a_2$d's campaign list, and a_2$d$a$a receives this runnable as its callback.
 */
package com.mbridge.msdk.reward.controller;

/**
 * Posted by a_2$d when it finishes after a_2$b: runs the temp preload of a_2$d's campaigns and
 * reports through a_2$d$a$a.
 */
class a_2$d$a implements Runnable {
	final a_2$d this$1;
	final String val$a;
	final String val$b;
	final String val$c;

	a_2$d$a(a_2$d task, String currentAdSourceId, String placementId, String unitId) {
		this.this$1 = task;
		this.val$a = currentAdSourceId;
		this.val$b = placementId;
		this.val$c = unitId;
	}

	@Override
	public void run() {
		// this$1.val$c is read when run executes, not when the runnable is built, so it sees the
		// list as it is at that moment.
		com.mbridge.msdk.reward.adapter.b.a(this.val$a, this.val$b, this.val$c, this.this$1.val$c, new a_2$d$a$a(this));
	}
}
