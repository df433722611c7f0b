/*
 * Listener owned by an a_2$d$a task, which a_2$d posts only after both Q and R have been set. On
 * success it asks the enclosing a_2$d's checker val$d about that task's campaign list val$c, with
 * the template flag val$e and request type val$f. When that check passes, it logs and reports
 * through f_3.d. Otherwise, and on preload failure, it calls a_2.access$47700 and reports an error
 * through a_2.h.access$23200. U and T are set before each report, so repeats from this or sibling
 * listeners are dropped.
 */
package com.mbridge.msdk.reward.controller;

import com.mbridge.msdk.foundation.tools.o0;

class a_2$d$a$a implements com.mbridge.msdk.reward.adapter.b.o {
	final a_2$d$a this$2;

	a_2$d$a$a(a_2$d$a task) {
		this.this$2 = task;
	}

	@Override
	public void a(String requestId, String placementId, String unitId, String extraA, String extraB, com.mbridge.msdk.videocommon.a_2.a_3 videoSetting) {
		if (this.this$2.this$1.val$d != null && this.this$2.this$1.val$d.a(this.this$2.this$1.val$c, this.this$2.this$1.val$e, this.this$2.this$1.val$f)) {
			if (this.this$2.this$1.this$0.f_3 != null && !this.this$2.this$1.this$0.U) {
				this.this$2.this$1.this$0.U = true;
				o0.a("RewardVideoController", "Cache onVideoLoadSuccess");
				this.this$2.this$1.this$0.a(this.this$2.this$1.val$c);
				// Only an existing metrics object is filled; a null one is passed to f_3.d
				// unchanged.
				if (this.this$2.this$1.a != null) {
					this.this$2.this$1.a.b(this.this$2.this$1.val$c);
				}

				this.this$2.this$1.this$0.f_3.d(placementId, unitId, this.this$2.this$1.a);
			}
		} else {
			a_2.access$47700(this.this$2.this$1.this$0, unitId, this.this$2.this$1.this$0.P);
			if (this.this$2.this$1.this$0.f_3 != null && !this.this$2.this$1.this$0.T) {
				this.this$2.this$1.this$0.T = true;
				com.mbridge.msdk.foundation.error.b error = com.mbridge.msdk.foundation.error.a_2.a(880015, "errorCode: 3505 errorMessage: tpl temp preload success but isReady false");
				if (this.this$2.this$1.a == null) {
					this.this$2.this$1.a = new com.mbridge.msdk.foundation.same.report.metrics.c();
				}

				this.this$2.this$1.a.b(this.this$2.this$1.val$c);
				this.this$2.this$1.a.a(error);
				a_2.h.access$23200(this.this$2.this$1.this$0.f_3, error, this.this$2.this$1.a);
			}
		}
	}

	@Override
	public void a(String requestId, String placementId, String unitId, com.mbridge.msdk.videocommon.a_2.a_3 videoSetting, com.mbridge.msdk.foundation.error.b error) {
		a_2.access$47700(this.this$2.this$1.this$0, this.this$2.val$c, this.this$2.this$1.this$0.P);
		if (this.this$2.this$1.this$0.f_3 != null && !this.this$2.this$1.this$0.T) {
			this.this$2.this$1.this$0.T = true;
			// A null error is not tagged with 3303, but it is still recorded and reported.
			if (error != null) {
				error.d("errorCode: 3303 errorMessage: tpl temp preload failed");
			}

			if (this.this$2.this$1.a == null) {
				this.this$2.this$1.a = new com.mbridge.msdk.foundation.same.report.metrics.c();
			}

			this.this$2.this$1.a.b(this.this$2.this$1.val$c);
			this.this$2.this$1.a.a(error);
			a_2.h.access$23200(this.this$2.this$1.this$0.f_3, error, this.this$2.this$1.a);
		}
	}
}
