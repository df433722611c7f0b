package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play Billing library's product details (a billing service, not rebuilt), made
 * from one entry of the stand-in store's catalogue: a one-time offer for "inapp" products, one
 * subscription offer with one pricing phase for "subs" products.
 */
public class ProductDetails {
    final String productId;
    final String productType;
    final String offerToken;
    private final long priceMicros;
    private final String currency;

    ProductDetails(String productId, String productType, long priceMicros, String currency, String offerToken) {
        this.productId = productId;
        this.productType = productType;
        this.priceMicros = priceMicros;
        this.currency = currency;
        this.offerToken = offerToken;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    /**
     * This is always one offer with one pricing phase at the catalogue price, whereas the library
     * can list several offers, each with several phases.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productType + ":" + productId + "}";
    }

    public class OneTimePurchaseOfferDetails {
        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }

    public class SubscriptionOfferDetails {
        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public class PricingPhase {
        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }
}
