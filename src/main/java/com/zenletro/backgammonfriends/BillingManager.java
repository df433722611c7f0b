package com.zenletro.backgammonfriends;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BillingManager is a singleton class that manages in-app purchases and subscriptions
 * using the Google Play Billing Library. It handles billing client initialization,
 * product details queries, purchase flows, and communicates results to Unity.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /** Tag for logging */
    private final String TAG = "BillingManager";
    
    /** Instance of BillingManager (singleton) */
    private static BillingManager mInstance;
    
    /** Google Play Billing Client */
    private BillingClient mBillingClient;
    
    /** Services pending execution, mapped to whether they must run on the UI thread */
    private Map<Runnable, Boolean> mPendingService;
    
    /** Map of product details indexed by product ID */
    private Map<String, ProductDetails> mProductDetailsMap;
    
    /** Last product ID that was attempted for purchase */
    private String mLastProductId;
    
    /** Map of purchase tokens to their corresponding Purchase objects */
    private Map<String, Purchase> mTokenToPurchaseMap;

    /**
     * Private constructor to enforce singleton pattern
     */
    private BillingManager() {

    }


    
    /**
     * Gets or creates the singleton instance of BillingManager
     * 
     * @return The BillingManager instance
     */
    public static BillingManager getInstance() {
        // Created lazily on first call. The constructor leaves every map null, so initialize must
        // run before addService, startPurchase or finishPurchase touch them.
        if (mInstance == null) {
            mInstance = new BillingManager();
        }
        return mInstance;
    }


  /**
     * Gets the BillingClient instance.
     *
     * @return The initialized BillingClient.
     */
  public BillingClient getBillingClient() {
    // Null before the first initialize and after destroy, since destroy drops the reference.
    return mBillingClient;
  }


    /**
     * Adds a service to be executed when the billing client is ready.
     *
     * @param action  The runnable to execute.
     * @param runOnUiThread True if the action must run on the UI thread.
     */
    private void addService(final Runnable action, final boolean runOnUiThread) {
        // Keys are the Runnable objects themselves, so each call queues a separate entry. HashMap
        // keeps no order, so queued actions may run in any order.
        mPendingService.put(action, runOnUiThread);
        // Runs the queue now if the client is ready; otherwise the entry waits for a later service
        // call.
        service();
    }


    /**
     * Executes all pending services if the billing client is ready.
     */
    private void service() {
        // When the client is not ready, nothing runs and the queue is kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            Activity activity = getCurrentActivity();

            // Without an activity the whole queue is kept, including actions that need no UI
            // thread.
            if (activity == null) {
                Log.e(TAG, "activity is null");
                return;
            }

            // UI-thread actions are only posted here, so they run after clear() and after this
            // method returns. Other actions run inline, before it.
            for (Runnable action: mPendingService.keySet()) {
                if (mPendingService.get(action)) {
                    if (activity != null)
                        activity.runOnUiThread(action);
                } else {
                    action.run();
                }
            }

            mPendingService.clear();
        }
    }


    /**
     * Initializes the billing client and queries product details.
     *
     * @param inApp List of in-app product IDs.
     * @param subscriptions List of subscription product IDs.
     */
    private void initialize(List<String> inApp, List<String> subscriptions) {
        final Activity activity = getCurrentActivity();
        
        if (activity == null) {
            Log.e(TAG, "activity is null");
            return;
        }

        // The client is built once and reused. destroy() nulls it, so the next initialize builds a
        // fresh one.
        if (mBillingClient == null) {
            // With pending one-time purchases enabled, purchases can arrive in the PENDING state;
            // handlePurchase reports only PURCHASED ones.
            mBillingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                            .enableOneTimeProducts()
                            .build())
                    .build();
        }

        if (!mBillingClient.isReady()) {
            // The maps are recreated whenever the client is not ready. A reconnect therefore drops
            // cached product details, queued services and tracked purchase tokens.
            mPendingService = new HashMap<>();
            mProductDetailsMap = new HashMap<>();
            mTokenToPurchaseMap = new HashMap<>();

            if (mBillingClient == null) {
                Log.e(TAG, "mBillingClient is null");
                return;
            }
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    // On OK the product queries go through addService, which now finds the client
                    // ready and runs them.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "Billing client is ready");
                        PrintLog(String.format("queryAllProducts called for %s", String.join(", ", subscriptions)));
                        queryAllProducts(inApp, subscriptions);
                    } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR ||
                            responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        // These two codes get no retry, and every queued action is dropped.
                        Log.e(TAG, "Billing setup finished with error " + responseCode);
                        if (mPendingService != null) {
                            mPendingService.clear();
                        }
                    } else {
                        // Any other code retries on the UI thread. SERVICE_DISCONNECTED first
                        // discards the client so that initialize builds a new one instead of
                        // reusing it.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                            destroy();
                        }

                        // Re-try initialization
                        activity.runOnUiThread(() -> initialize(inApp, subscriptions));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.i(TAG, "Billing service connection disconnected");
                    // Clearing the client makes the retry build a new BillingClient rather than
                    // restart the disconnected one.
                    destroy();

                    // Attempt to reconnect
                    activity.runOnUiThread(() -> initialize(inApp, subscriptions));
                }
            });
        } else {
            queryAllProducts(inApp, subscriptions);
        }
    }

    /**
     * Cleans up resources when the billing client is no longer needed
     */
    public void destroy() {
        if (mBillingClient != null) {
            try {
                // An exception from endConnection is logged and swallowed, so the reference below
                // is still cleared.
                mBillingClient.endConnection();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            mBillingClient = null;
        }
    }

    /**
     * Queries product details and purchases for all products
     * @param inApp List of in-app product IDs
     * @param subscriptions List of subscription product IDs
     */
    private void queryAllProducts(final List<String> inApp, final List<String> subscriptions) {
        // Each type's response calls queryAndHandlePurchases separately. When both lists are
        // non-empty, past purchases are therefore queried and reported twice.
        addService(() -> {
           queryProductDetails(inApp, BillingClient.ProductType.INAPP);
           queryProductDetails(subscriptions, BillingClient.ProductType.SUBS);
        }, true);
    }


    /**
     * Queries product details for the specified product IDs and type
     * @param productIds List of product IDs to query
     * @param productType Type of product (inapp or subs)
     */
    private void queryProductDetails(List<String> productIds, @BillingClient.ProductType String productType) {
        PrintLog(String.format("queryProductDetails called for %s: %s", productType, String.join(", ", productIds)));
        // An empty list sends no request. That type then produces no Unity update and no purchase
        // re-query.
        if (productIds.isEmpty()) {
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }

        PrintLog(String.format("queryProductDetails: productList for %s: %s", productType, productList.toString()));
        // Build QueryProductDetailsParams
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        PrintLog(String.format("queryProductDetails: params for %s: %s", productType, params.toString()));

        if (mBillingClient == null) {
            Log.e(TAG, "mBillingClient is null");
            return;
        }
        mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Each response covers one product type only, so Unity receives
                    // UpdateProductDetails once per non-empty type. mProductDetailsMap accumulates
                    // both types.
                    List<ProductDetails> productDetailsList = result.getProductDetailsList();
                    PrintLog(String.format("onProductDetailsResponse: productDetailsList is %s", productDetailsList.toString()));

                    List<Object> productDetailsToSend = new ArrayList<>();
                    for (ProductDetails productDetails : productDetailsList) {
                        // Store product details in map
                        mProductDetailsMap.put(productDetails.getProductId(), productDetails);
                        productDetailsToSend.add(productDetails);
                    }
                    // Send product details to Unity
                    sendProductDetails(productDetailsToSend);

                    // Query and handle past purchases after fetching product details
                    queryAndHandlePurchases();
                } else {
                    Log.e(TAG, "Failed to query product details with code: " + billingResult.getResponseCode());
                    PrintLog(String.format("Failed to query product details: %s", billingResult.toString()));
                }
            }
        });
    }


    /** Acknowledges a subscription purchase
     * @param purchase The purchase to acknowledge
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                PrintLog("Subscription successfully acknowledged: " + purchase.getProducts().get(0));
            } else {
                // A failed acknowledgement is only logged; nothing retries it here.
                PrintLog("Subscription acknowledgment failed: " + billingResult.toString());
            }
        });
    }

  /**
     * Finishes a purchase for a specific product
     * @param productId ID of the product to finish purchase for
     */
  public void finishPurchase(final String productId) {
        // Both queries share one listener, and it ignores the billing result. Only a purchase's
        // first product ID is matched. Every match is tracked by token whatever its state. Only
        // PURCHASED matches with cached details are consumed or acknowledged.
        addService(() -> {
            PurchasesResponseListener listener = (billingResult, purchases) -> {
                for (Purchase purchase : purchases) {
                    if (!purchase.getProducts().get(0).equals(productId)) {
                        continue;
                    }
                    // Store the purchase token for later use
                    mTokenToPurchaseMap.put(purchase.getPurchaseToken(), purchase);

                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        ProductDetails productDetails = mProductDetailsMap.get(productId);
                        if (productDetails != null) {
                            if (isSubscriptionProduct(productDetails)) {
                                // Acknowledge subscription purchase
                                acknowledgePurchase(purchase);
                            } else {
                                // Consume one-time purchase
                                consumePurchase(purchase);
                            }
                        }
                    }
                }
            };
            // Query for both INAPP and SUBS purchases
            QueryPurchasesParams inAppParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            mBillingClient.queryPurchasesAsync(inAppParams, listener);

            QueryPurchasesParams subsParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            mBillingClient.queryPurchasesAsync(subsParams, listener);
        }, true);
    }

    /**
     * Consumes a one-time purchase
     * @param purchase The purchase to consume
     */
    public void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // Unity is notified only for tokens that finishPurchase put in mTokenToPurchaseMap.
        // Removing the entry means each token triggers FinishPurchase at most once.
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Purchase storedPurchase = mTokenToPurchaseMap.get(purchaseToken);
                    if (storedPurchase == null) {
                        return;
                    }
                    // Remove from map as it is now consumed
                    mTokenToPurchaseMap.remove(purchaseToken);

                    String productId = storedPurchase.getProducts().get(0);

                    // Trigger acknowledgment to Unity
                    sendConsumeAcknowledgment(productId, storedPurchase.getPurchaseToken());
                } else {
                    Log.e(TAG, "Failed to consume purchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Queries for past purchases and processes them
     */
    private void queryAndHandlePurchases() {
        if (mBillingClient == null) {
            Log.d(TAG, "mBillingClient is null");
            return;
        }
        QueryPurchasesParams inAppParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // Every PURCHASED in-app purchase is reported as SUCCESS, including ones Unity has seen
        // before. Only consumption removes them from later results.
        mBillingClient.queryPurchasesAsync(inAppParams, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Process each purchase and send data to Unity
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase, ErrorCode.SUCCESS);
                }
            } else {
                Log.e(TAG, "Failed to query purchases with code: " + billingResult.getResponseCode());
            }
        });

        // Query subscriptions after in-app purchases
        QueryPurchasesParams subsParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        // The two queries are independent. Their responses may arrive in either order.
        mBillingClient.queryPurchasesAsync(subsParams, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase, ErrorCode.SUCCESS);
                }
            } else {
                Log.e(TAG, "Failed to query subscription purchases with code: " + billingResult.getResponseCode());
            }
        });
    }

  /**
     * Starts a purchase flow for a specific product
     * @param productId ID of the product to purchase
     * @param paymentID ID of the payment to process
     * @return true if purchase flow started successfully, false otherwise
     */
  public boolean startPurchase(String productId, String paymentID) {
        // Set first, so the early failures below report the product of this attempt.
        mLastProductId = productId;

        // Validate paymentID before proceeding
        if (paymentID == null || paymentID.isEmpty()) {
            Log.e(TAG, "PaymentID is empty, cannot process");
            handlePurchase(null, ErrorCode.INVALID_ARGUMENT);
            return false;
        }

        // Product details must already have been fetched. A product missing from the map fails
        // here, before anything is queued.
        if (!mProductDetailsMap.containsKey(productId)) {
            Log.e(TAG, "ProductID " + productId + " not found in product details map");
            handlePurchase(null, ErrorCode.ITEM_UNAVAILABLE);
            return false;
        }

        // The return value only means the request was queued. Launch failures later reach Unity
        // through ValidatePurchase.
        addService(() -> {
            final Activity activity = getCurrentActivity();

            if (activity == null || activity.isFinishing()) {
                Log.e(TAG, "No valid activity available");
                handlePurchase(null, ErrorCode.UNKNOWN_ERROR);
                return;
            }

            // Make sure billing client is connected before launch billing flow
            if (!mBillingClient.isReady()) {
                Log.e(TAG, "Billing client is not ready");
                handlePurchase(null, ErrorCode.SERVICE_DISCONNECTED);
                return;
            }

            try {
                BillingFlowParams.Builder billingParamsBuilder = BillingFlowParams.newBuilder();

                // Set before launching, so a later cancel or failure in onPurchasesUpdated reports
                // this product.
                mLastProductId = productId;

                ProductDetails details = mProductDetailsMap.get(productId);

                if (isSubscriptionProduct(details)) {
                    // For subscriptions, we need to select a subscription offer
                    List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();

                    if (offers == null || offers.isEmpty()) {
                        Log.e(TAG, "No subscription offers available for: " + productId);
                        handlePurchase(null, ErrorCode.ITEM_UNAVAILABLE);
                        return;
                    }
                    // Use the first available offer
                    String offerToken = offers.get(0).getOfferToken();
                    billingParamsBuilder.setProductDetailsParamsList(
                            Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(details)
                                    .setOfferToken(offerToken)
                                    .build())
                    );
                } else {
                    billingParamsBuilder.setProductDetailsParamsList(
                            Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(details)
                                    .build())
                    );
                }

                // The payment ID is passed as the obfuscated account ID
                billingParamsBuilder.setObfuscatedAccountId(paymentID);

                BillingFlowParams billingFlowParams = billingParamsBuilder.build();

                BillingResult result = mBillingClient.launchBillingFlow(activity, billingFlowParams);

                // OK only means the purchase screen opened. The outcome arrives in
                // onPurchasesUpdated.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "Failed to launch billing flow with code: " + result.getResponseCode());
                    PrintLog("Failed to launch billing flow with code: " + result.getResponseCode());
                    handlePurchase(null, ErrorCode.UNKNOWN_ERROR);
                }
            } catch (Exception e) {
                Log.e(TAG, "Purchase initialization failed: " + e.getMessage(), e);
                PrintLog("Purchase initialization failed: " + e.getMessage() + "\n" + Log.getStackTraceString(e));
                handlePurchase(null, ErrorCode.UNKNOWN_ERROR);
            }
        }, true);

        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        // The already-owned purchase is reported as SUCCESS through the re-query, not as an error.
        // mLastProductId is left unchanged.
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The item is already owned by the user.
            // Query existing purchases to handle them.
            queryAndHandlePurchases();
           return;
        }

        // OK with a null list falls through to the last branch and is reported as INTERNAL_ERROR.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, ErrorCode.SUCCESS);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "User canceled the purchase");
            handlePurchase(null, ErrorCode.USER_CANCELLED);
        } else {
            Log.e(TAG, "Purchase failed with response code: " + billingResult.getResponseCode());
            handlePurchase(null, ErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Processes purchase updates and sends results to Unity
     * @param purchase The purchase to process
     * @param errorCode Error code if purchase failed
     */
    private void handlePurchase(Purchase purchase, ErrorCode errorCode) {
        boolean isSuccess = errorCode == ErrorCode.SUCCESS && purchase != null;

        if (isSuccess) {
            // PENDING and other states send nothing. Unity hears of the purchase only once a later
            // update or re-query shows it PURCHASED.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                List<String> products = purchase.getProducts();
                String productId = products.get(0);

                Amount amount = new Amount(0.0, "");
                boolean isSubscription = false;

                ProductDetails productDetails = mProductDetailsMap.get(productId);

                // Without cached details the purchase counts as one-time, so it is reported on
                // every re-query until consumed.
                if (productDetails != null) {
                    amount = getAmountFromProductDetails(productDetails);
                    isSubscription = isSubscriptionProduct(productDetails);
                }

                if (isSubscription) {
                    // For subscriptions, report only unacknowledged purchases
                    if (!purchase.isAcknowledged()) {
                        PrintLog("Subscription succes ack, with res ");
                        sendPostPurchaseResponse(productId, purchase.getPurchaseToken(), ErrorCode.SUCCESS);
                    }
                } else {
                    // For one-time purchases, send data to Unity, Unity should handle consuming
                    PrintLog("Successful res for iaa");
                    // One-time purchases are reported each time they are seen. Unity may get
                    // ValidatePurchase several times for one token until it is consumed.
                    sendPostPurchaseResponse(productId, purchase.getPurchaseToken(), errorCode);

                    // Clear mLastProductId if productId matches
                    if (productId.equals(mLastProductId)) {
                        mLastProductId = "";
                    }
                }
            }
        } else {
            // For error cases, use last product ID and no transaction data
            sendPostPurchaseResponse(
                    mLastProductId,
                    "",
                    errorCode
            );
            // Before any purchase attempt mLastProductId is null, and org.json then omits the
            // productID key.
            mLastProductId = ""; // Reset after using
        }
    }

    /**
     * Sends product details to Unity
     * @param allProductDetails List of product details to send
     */
    private void sendProductDetails(List<Object> allProductDetails) {
        try {
            JSONArray productArrayJson = new JSONArray();

            for (Object object: allProductDetails) {
                JSONObject productJson = new JSONObject();
                // Entries that are not ProductDetails still add an empty JSON object to the array.
                if (object instanceof ProductDetails) {
                    ProductDetails productDetails = (ProductDetails) object;

                    Amount amount = getAmountFromProductDetails(productDetails);

                    productJson.put("productID", productDetails.getProductId());
                    // The default locale decides the decimal separator: 4.99 becomes "4,99" under
                    // a German locale.
                    productJson.put("localizedPrice", String.format("%.2f", amount.getPrice()));
                    productJson.put("currencyCode", amount.getCurrencyCode());
                }

                productArrayJson.put(productJson);
            }

            JSONObject resultJson = new JSONObject();
            resultJson.put("productDetails", productArrayJson);

            // The payload has the shape
            // {"productDetails":[{"productID","localizedPrice","currencyCode"}]}.
            UnityPlayer.UnitySendMessage("PurchaseManager", "UpdateProductDetails", resultJson.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Sends purchase validation result to Unity
     * @param productId ID of the product
     * @param purchaseToken Purchase token for validation
     * @param errorCode Error code if purchase failed
     */
    private void sendPostPurchaseResponse(String productId,
                                          String purchaseToken,
                                          ErrorCode errorCode) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("productID", productId);
            resultJson.put("purchaseToken", purchaseToken);
            resultJson.put("errorCode", errorCode.getCode());

            UnityPlayer.UnitySendMessage("PurchaseManager", "ValidatePurchase", resultJson.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Sends consume acknowledgment to Unity
     * @param productId ID of the product
     * @param purchaseToken Purchase token for consumption
     */
    private void sendConsumeAcknowledgment(String productId, String purchaseToken) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("productID", productId);
            resultJson.put("purchaseToken", purchaseToken);

            UnityPlayer.UnitySendMessage("PurchaseManager", "FinishPurchase", resultJson.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Extracts pricing information from product details
     * @param productDetails The product details to process
     * @return Amount containing price and currency information
     */
    private Amount getAmountFromProductDetails(ProductDetails productDetails) {
        double price;
        String currencyCode;

        // Uses the first pricing phase of the first offer, so an offer that opens with a free
        // trial yields 0.0. It throws if either list is empty.
        if (isSubscriptionProduct(productDetails)) {
            // Get the first pricing phase for the subscription
            ProductDetails.PricingPhase pricingPhase = productDetails
                    .getSubscriptionOfferDetails()
                    .get(0)
                    .getPricingPhases()
                    .getPricingPhaseList()
                    .get(0);
            // Micros to units: 4,990,000 micros gives 4.99.
            price = pricingPhase.getPriceAmountMicros() / 1_000_000.0;
            currencyCode = pricingPhase.getPriceCurrencyCode();

            return new Amount(price, currencyCode);
        } else {
            // For one-time purchases
            if (productDetails.getOneTimePurchaseOfferDetails() == null) {
                // Products without one-time offer details report a price of 0.0 and an empty
                // currency.
                return new Amount(0.0, "");
            }
            price = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1_000_000.0;
            currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();

            return new Amount(price, currencyCode);
        }
    }

    /**
     * Checks if a product is a subscription
     * @param productDetails The product details to check
     * @return true if the product is a subscription, false otherwise
     */
    private boolean isSubscriptionProduct(ProductDetails productDetails) {
        // The product type is inferred from subscription offer details alone. The library returns
        // null there for in-app products.
        return productDetails.getSubscriptionOfferDetails() != null;
    }

    public Activity getCurrentActivity() {
        // This is Unity's static activity field, which may be null before the Unity player has
        // started.
        return UnityPlayer.currentActivity;
    }

    public void PrintLog(String message)
    {
        // Goes only to Unity's LogString handler, not to logcat.
        UnityPlayer.UnitySendMessage("PurchaseManager", "LogString", message);
    }
}
