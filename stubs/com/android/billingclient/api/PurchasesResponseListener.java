package com.android.billingclient.api;

/** Stand-in for the Play Billing library's PurchasesResponseListener (a billing service, not rebuilt). */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
