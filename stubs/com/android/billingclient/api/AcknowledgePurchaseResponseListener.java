package com.android.billingclient.api;

/** Stand-in for the Play Billing library's AcknowledgePurchaseResponseListener (a billing service, not rebuilt). */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
