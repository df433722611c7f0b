/*
 * Listener owned by an a_2$b$a task (its this$2) that turns the result of one preload into a
 * report on the shared a_2 controller. It reads all its inputs through this$2 and this$2.this$1,
 * which is the enclosing a_2$b. It shares that a_2$b's metrics object a with the other listeners
 * shown here. It also shares the controller's U and T flags, so at most one success and one
 * failure report reach f_3.
 */
package com.mbridge.msdk.reward.controller;

class a_2$b$a$a implements com.mbridge.msdk.reward.adapter.b.o {
	final a_2$b$a this$2;

	a_2$b$a$a(a_2$b$a task) {
		this.this$2 = task;
	}

	@Override
	public void a(String requestId, String placementId, String unitId, String extraA, String extraB, com.mbridge.msdk.videocommon.a_2.a_3 videoSetting) {
		// A null checker val$d or a false readiness answer sends a successful preload down the
		// 3502 failure path.
		if (this.this$2.this$1.val$d != null && this.this$2.this$1.val$d.a(this.this$2.val$b, this.this$2.this$1.val$c, this.this$2.this$1.val$e)) {
			if (this.this$2.this$1.this$0.f_3 != null && !this.this$2.this$1.this$0.U) {
				this.this$2.this$1.this$0.U = true;
				this.this$2.this$1.this$0.a(this.this$2.val$b);
				this.this$2.this$1.this$0.f_3.d(placementId, unitId, this.this$2.this$1.a);
			}
		} else {
			a_2.access$47700(this.this$2.this$1.this$0, unitId, this.this$2.this$1.this$0.P);
			if (this.this$2.this$1.this$0.f_3 != null && !this.this$2.this$1.this$0.T) {
				this.this$2.this$1.this$0.T = true;
				com.mbridge.msdk.foundation.error.b error = com.mbridge.msdk.foundation.error.a_2.a(880015, "errorCode: 3502 errorMessage: temp preload success but isReady false");
				if (this.this$2.this$1.a == null) {
					this.this$2.this$1.a = new com.mbridge.msdk.foundation.same.report.metrics.c();
				}

				this.this$2.this$1.a.b(this.this$2.val$b);
				this.this$2.this$1.a.a(error);
				a_2.h.access$23200(this.this$2.this$1.this$0.f_3, error, this.this$2.this$1.a);
			}
		}
	}

	@Override
	public void a(String requestId, String placementId, String unitId, com.mbridge.msdk.videocommon.a_2.a_3 videoSetting, com.mbridge.msdk.foundation.error.b error) {
		// On preload failure, error is tagged 3301 and recorded with the controller's O, not with
		// this$2.val$b.
		a_2.access$47700(this.this$2.this$1.this$0, this.this$2.val$d, this.this$2.this$1.this$0.P);
		if (this.this$2.this$1.this$0.f_3 != null && !this.this$2.this$1.this$0.T) {
			this.this$2.this$1.this$0.T = true;
			error.d("errorCode: 3301 errorMessage: temp preload failed");
			if (this.this$2.this$1.a == null) {
				this.this$2.this$1.a = new com.mbridge.msdk.foundation.same.report.metrics.c();
			}

			this.this$2.this$1.a.b(this.this$2.this$1.this$0.O);
			this.this$2.this$1.a.a(error);
			a_2.h.access$23200(this.this$2.this$1.this$0.f_3, error, this.this$2.this$1.a);
		}
	}
}
