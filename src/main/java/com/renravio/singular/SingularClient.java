package com.renravio.singular;

import android.app.Activity;
import android.util.Log;

import com.renravio.singular.models.Constants;
import com.renravio.singular.models.SingularAttributionParams;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularDeviceAttributionHandler;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Main SDK entry point for Singular integration.
 * Handles initialization, deep link processing, and event tracking.
 * This is a singleton class that must be initialized once.
 */
public final class SingularClient {
    private static final String TAG = "SingularClient";
    private static volatile SingularClient instance;
    
    private SingularDelegate delegate = null;
    /**
     * 1 means Base62, and any other value means Base64 URL-safe. handleDeepLink uses it when the
     * link data names no encoding type.
     */
    private int defaultEncodingType = Constants.kEncodingTypeDefault;
    /**
     * These keys are added to the keys a link lists, so they are decoded in every incoming
     * passthrough.
     */
    private Set<String> defaultEncodedKeys = new HashSet<>();

    public static SingularClient getInstance() {
        if (instance == null) {
            synchronized (SingularClient.class) {
                if (instance == null) {
                    instance = new SingularClient();
                }
            }
        }
        return instance;
    }

    private SingularClient() {
        // Private constructor for singleton
    }

    /**
     * Sets the delegate to receive callbacks from SingularClient
     * @param delegate The delegate to receive callbacks
     */
    public void setDelegate(SingularDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Gets the current delegate
     * @return The SingularDelegate or null if not set
     */
    public SingularDelegate getDelegate() {
        return delegate;
    }

    /**
     * Initializes the Singular SDK with the given credentials.
     * This must be called once before any other method.
     *
     * @param activity Current Activity
     * @param key Your Singular app key
     * @param secret Your Singular secret key
     * @param fcmToken FCM token for push notifications
     */
    public void init(Activity activity, String key, String secret, String fcmToken) {
        // Both handlers read the delegate and encoding settings when they run, not when this
        // config is built.
        SingularConfig config = new SingularConfig(key, secret)
                .withSingularLink(activity.getIntent(), new SingularLinkHandler() {
                    @Override
                    public void onResolved(SingularLinkParams params) {
                        SingularDeepLinkHandler.getInstance().handleDeepLink(params);
                    }
        }).withSingularDeviceAttribution(new SingularDeviceAttributionHandler() {
            @Override
            public void onDeviceAttributionInfoReceived(Map<String, Object> attributionInfo) {
                // Forward device attribution info to the delegate
                SingularDelegate delegate = SingularClient.this.delegate;
                if (delegate != null) {
                    SingularAttributionParams attributionParams = new SingularAttributionParams(attributionInfo);
                    delegate.onDeviceAttributionInfoReceived(attributionParams);
                }
            }
        });
        // A failure is only logged. Cache setup and the FCM token below still run after it.
        try {
            Singular.init(activity, config);
            Log.d(TAG, "Singular Initialized");
        } catch (Exception e) {
            Log.e(TAG, "SDK initialization failed: " + e.getMessage());
        }

        // Cache storage can be initialized after Singular Init
        SingularCacheStorage.getInstance().setContext(activity.getApplicationContext());
        // Load cache from persisted storage on app launch
        SingularCacheStorage.getInstance().loadCacheFromStorage();

        // Runs even when Singular.init threw, since that exception is caught above.
        Singular.setFCMDeviceToken(fcmToken);
    }

    /**
     * Sets the default encoding type for passthrough params.
     * 1 for Base62, 2 for Base64
     * Defaults to 2
     * @param defaultPassThroughEncodingType The default encoding type
     */
    public void setDefaultEncodingType(int defaultPassThroughEncodingType) {
        this.defaultEncodingType = defaultPassThroughEncodingType;
    }

    /**
     * Gets the default encoding type
     * @return The default encoding type
     */
    public int getDefaultEncodingType() {
        return defaultEncodingType;
    }

    /**
     * Sets the default encoded keys for passthrough params.
     * Defaults to an empty set
     * @param defaultEncodedKeys The default encoded keys
     */
    public void setDefaultEncodedKeys(Set<String> defaultEncodedKeys) {
        this.defaultEncodedKeys = defaultEncodedKeys;
    }

    /**
     * Gets the default encoded keys
     * @return The default encoded keys
     */
    public Set<String> getDefaultEncodedKeys() {
        return defaultEncodedKeys;
    }

    /* Tracking events */
    /**
     * Sends a custom event to Singular
     * @param eventName The name of the event
     * @param eventParams The event parameters as a JSONObject
     */
    public static void trackEvent(String eventName, JSONObject eventParams) {
        Singular.eventJSON(eventName, eventParams);
    }

    /**
     * Sends a revenue event to Singular
     * @param amount The revenue amount
     * @param currency The currency code (e.g., "USD")
     * @param params Optional parameters map
     */
    public static void trackRevenueEvent(double amount, String currency, HashMap<String, Object> params) {
        // Singular.revenue takes currency before amount, the reverse of this method's parameter
        // order.
        Singular.revenue(currency, amount, params);
    }

    /**
     * Reports an ad revenue event to Singular
     * @param adPlatform The ad platform name (e.g., "AdMob")
     * @param revenue The revenue amount
     * @param currency The currency code (e.g., "USD")
     */
    public static void trackAdRevenueEvent(String adPlatform, double revenue, String currency) {
        // SingularAdData takes platform, currency, revenue, which differs from this method's
        // order.
        Singular.adRevenue(new SingularAdData(adPlatform, currency, revenue));
    }
}
