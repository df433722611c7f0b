/*
 * Listener owned by an a_2$b$b task (its this$2) that follows the same pattern as a_2$b$a$a, but
 * checks and records this$2.val$d. Success requires the enclosing a_2$b's checker val$d to accept
 * that value with the outer template flag and request type. It then reports once through f_3.d,
 * guarded by U. Any other outcome calls a_2.access$47700 and reports once as a failure, guarded by
 * T.
 */
package com.mbridge.msdk.reward.controller;

import com.mbridge.msdk.foundation.tools.o0;

class a_2$b$b$a implements com.mbridge.msdk.reward.adapter.b.o {
	final a_2$b$b this$2;

	a_2$b$b$a(a_2$b$b task) {
		this.this$2 = task;
	}

	@Override
	public void a(String requestId, String placementId, String unitId, String extraA, String extraB, com.mbridge.msdk.videocommon.a_2.a_3 videoSetting) {
		if (this.this$2.this$1.val$d != null && this.this$2.this$1.val$d.a(this.this$2.val$d, this.this$2.this$1.val$c, this.this$2.this$1.val$e)) {
			if (this.this$2.this$1.this$0.f_3 != null && !this.this$2.this$1.this$0.U) {
				this.this$2.this$1.this$0.U = true;
				o0.a("RewardVideoController", "Cache onVideoLoadSuccessForCache");
				this.this$2.this$1.this$0.a(this.this$2.val$d);
				// The metrics object is filled here only when it already exists, so f_3.d may
				// receive null if no entry was found for the request id.
				if (this.this$2.this$1.a != null) {
					this.this$2.this$1.a.b(this.this$2.val$d);
				}

				this.this$2.this$1.this$0.f_3.d(placementId, unitId, this.this$2.this$1.a);
			}
		} else {
			a_2.access$47700(this.this$2.this$1.this$0, unitId, this.this$2.this$1.this$0.P);
			if (this.this$2.this$1.this$0.f_3 != null && !this.this$2.this$1.this$0.T) {
				this.this$2.this$1.this$0.T = true;
				com.mbridge.msdk.foundation.error.b error = com.mbridge.msdk.foundation.error.a_2.a(880015, "errorCode: 3504 errorMessage: tpl temp preload success but isReady false");
				if (this.this$2.this$1.a == null) {
					this.this$2.this$1.a = new com.mbridge.msdk.foundation.same.report.metrics.c();
				}

				this.this$2.this$1.a.a(error);
				this.this$2.this$1.a.b(this.this$2.val$d);
				a_2.h.access$23200(this.this$2.this$1.this$0.f_3, error, this.this$2.this$1.a);
			}
		}
	}

	@Override
	public void a(String requestId, String placementId, String unitId, com.mbridge.msdk.videocommon.a_2.a_3 videoSetting, com.mbridge.msdk.foundation.error.b error) {
		a_2.access$47700(this.this$2.this$1.this$0, this.this$2.val$c, this.this$2.this$1.this$0.P);
		if (this.this$2.this$1.this$0.f_3 != null && !this.this$2.this$1.this$0.T) {
			this.this$2.this$1.this$0.T = true;
			// error may arrive null, in which case it is passed as null to the metrics object and
			// to a_2.h.access$23200.
			if (error != null) {
				error.d("errorCode: 3302 errorMessage: tpl preload failed");
			}

			if (this.this$2.this$1.a == null) {
				this.this$2.this$1.a = new com.mbridge.msdk.foundation.same.report.metrics.c();
			}

			this.this$2.this$1.a.b(this.this$2.val$d);
			this.this$2.this$1.a.a(error);
			a_2.h.access$23200(this.this$2.this$1.this$0.f_3, error, this.this$2.this$1.a);
		}
	}
}
