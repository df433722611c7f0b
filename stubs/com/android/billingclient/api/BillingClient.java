package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Billing library's client (a billing service, not rebuilt). It talks to
 * the stand-in PlayStore and, like the library, answers each asynchronous call on the main thread.
 */
public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike the library, which calls onBillingServiceDisconnected when the service drops, this
     * stub never calls it; the setup code comes from PlayStore's queued answers, and is OK once
     * the queue is empty.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            int code = PlayStore.nextSetupAnswer();
            ready = code == BillingResponseCode.OK;
            stateListener.onBillingSetupFinished(new BillingResult(code, ready ? "" : "setup refused"));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * None of the query, purchase, consume or acknowledge calls check ready, so they answer as if
     * connected, whereas the library answers SERVICE_DISCONNECTED before setup succeeds.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.productList) {
            ProductDetails product = PlayStore.product(asked.productId);
            if (product != null && product.productType.equals(asked.productType)) {
                found.add(product);
            }
        }
        main.post(() -> detailsListener.onProductDetailsResponse(ok(), new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : PlayStore.owned().values()) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(ok(), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails product = item.productDetails;
        if (product.offerToken != null && !product.offerToken.equals(item.offerToken)) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "no such offer for " + product.productId);
        }
        Log.i("PlayStore", "purchase flow for " + product.productId + ", account " + params.obfuscatedAccountId);
        main.post(() -> {
            if (PlayStore.owns(product.productId)) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "already owned"), null);
            } else if (PlayStore.isPaid()) {
                List<Purchase> bought = new ArrayList<>();
                bought.add(PlayStore.buy(product));
                listener.onPurchasesUpdated(ok(), bought);
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
            }
        });
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        BillingResult result = PlayStore.consume(params.purchaseToken) != null ? ok() : notOwned();
        main.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = PlayStore.held(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        BillingResult result = purchase != null ? ok() : notOwned();
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult notOwned() {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Builds without checks, whereas the library's build() throws IllegalArgumentException
         * when no listener was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
