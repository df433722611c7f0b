package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play Billing library's product details answer (a billing service, not rebuilt). */
public class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
