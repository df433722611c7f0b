package com.android.billingclient.api;

/** Stand-in for the Play Billing library's BillingClientStateListener (a billing service, not rebuilt). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
