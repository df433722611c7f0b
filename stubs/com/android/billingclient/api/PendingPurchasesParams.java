package com.android.billingclient.api;

/** Stand-in for the Play Billing library's pending-purchase settings (a billing service, not rebuilt). */
public class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Records nothing, and the client ignores these params.
         */
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
