package com.android.billingclient.api;

/** Stand-in for the Play Billing library's ProductDetailsResponseListener (a billing service, not rebuilt). */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
