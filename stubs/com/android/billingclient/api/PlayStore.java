package com.android.billingclient.api;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store behind the billing client (a billing service, not rebuilt). It
 * sells the products of stubs/billing-catalogue.json and answers unpaid: a purchase flow ends
 * cancelled with no purchase. Only a test's own call (payPurchases) makes it answer paid; then it
 * holds each purchase under a new token until that token is consumed.
 */
public final class PlayStore {
    private static Map<String, ProductDetails> catalogue;
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Deque<Integer> setupAnswers = new ArrayDeque<>();
    /**
     * Unlike the real store, no purchase here is ever pending, and none is refunded when it is
     * left unacknowledged.
     */
    private static boolean paid;

    private PlayStore() {
    }

    /** For tests: the next connections are answered with these codes, in order, then OK. */
    public static synchronized void answerSetup(int... responseCodes) {
        for (int code : responseCodes) {
            setupAnswers.add(code);
        }
    }

    /** For tests: whether purchase flows end paid. */
    public static synchronized void payPurchases(boolean pay) {
        paid = pay;
    }

    /** For tests: a store that sold nothing and answers unpaid. */
    public static synchronized void reset() {
        owned.clear();
        setupAnswers.clear();
        paid = false;
    }

    static synchronized int nextSetupAnswer() {
        // An empty queue means OK, so a test queues only the failure codes it wants before
        // connecting.
        Integer code = setupAnswers.poll();
        return code == null ? BillingClient.BillingResponseCode.OK : code;
    }

    static synchronized ProductDetails product(String productId) {
        if (catalogue == null) {
            catalogue = new HashMap<>();
            try (InputStream in = PlayStore.class.getResourceAsStream("/billing-catalogue.json")) {
                JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < products.length(); i++) {
                    JSONObject p = products.getJSONObject(i);
                    catalogue.put(p.getString("productId"), new ProductDetails(p.getString("productId"),
                            p.getString("type"), p.getLong("priceMicros"), p.getString("currency"), p.optString("offerToken", null)));
                }
            } catch (Exception e) {
                throw new IllegalStateException("billing catalogue unreadable", e);
            }
        }
        return catalogue.get(productId);
    }

    static synchronized boolean isPaid() {
        return paid;
    }

    static synchronized boolean owns(String productId) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized Purchase buy(ProductDetails product) {
        Purchase purchase = new Purchase(product.productId, product.productType, UUID.randomUUID().toString());
        owned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    static synchronized Map<String, Purchase> owned() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(owned));
    }

    static synchronized Purchase consume(String token) {
        return owned.remove(token);
    }

    static synchronized Purchase held(String token) {
        return owned.get(token);
    }
}
