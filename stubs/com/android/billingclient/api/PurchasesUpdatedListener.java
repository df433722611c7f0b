package com.android.billingclient.api;

/** Stand-in for the Play Billing library's PurchasesUpdatedListener (a billing service, not rebuilt). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
