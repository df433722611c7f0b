package com.android.billingclient.api;

/** Stand-in for the Play Billing library's ConsumeResponseListener (a billing service, not rebuilt). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
