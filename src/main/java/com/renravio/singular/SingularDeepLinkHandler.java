package com.renravio.singular;

import android.net.Uri;
import android.util.Log;

import com.renravio.singular.models.SingularCacheParams;
import com.renravio.singular.models.SingularPassthroughParams;
import com.singular.sdk.ShortLinkHandler;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularLinkParams;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handles deep link processing and generation.
 * This is a singleton that manages deep link callbacks and deep link generation.
 */
public class SingularDeepLinkHandler {
    private static final String TAG = "SingularDeepLinkHandler";
    /**
     * In seconds. cacheDeeplink uses it when the cache params give no positive duration.
     */
    private static final long DEFAULT_CACHE_EXPIRY = 300; // 5 minutes
    private static volatile SingularDeepLinkHandler instance;

    public static SingularDeepLinkHandler getInstance() {
        if (instance == null) {
            synchronized (SingularDeepLinkHandler.class) {
                if (instance == null) {
                    instance = new SingularDeepLinkHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Handle the resolved deep link, extract passthrough parameters and pass them to the delegate
     * @param linkParams The link parameters containing the passthrough data
     */
    public void handleDeepLink(SingularLinkParams linkParams) {
        if (linkParams == null) {
            Log.d(TAG, "Singular deeplink is null");
            return;
        }

        String passthrough = linkParams.getPassthrough();
        if (passthrough == null) {
            Log.d(TAG, "Singular deeplink passthrough is null");
            return;
        }

        Map<String, String> passthroughData = CommonUtils.convertJsonStringToMap(passthrough);
        if (passthroughData == null) {
            Log.d(TAG, "Singular deeplink passthrough is invalid");
            return;
        }

        Set<String> encodedKeys = SingularPassthroughParams.getEncodedKeysFromData(passthroughData);
        // Add default encoded keys to the set
        Set<String> defaultEncodedKeys = SingularClient.getInstance().getDefaultEncodedKeys();
        if(defaultEncodedKeys != null && !defaultEncodedKeys.isEmpty()) {
            // A key listed by the link or by the client defaults is decoded.
            encodedKeys.addAll(defaultEncodedKeys);
        }

        // Remove the encoded_keys parameter after extraction
        Map<String, String> cleanedData = new HashMap<>(passthroughData);
        // Only "_encoded_keys" is removed so the delegate does not receive it. The encoding type
        // is read from the uncleaned map below.
        cleanedData.remove("_encoded_keys");

        int encodingType = SingularPassthroughParams.getEncodingTypeFromData(
                passthroughData,
                SingularClient.getInstance().getDefaultEncodingType()
        );

        // Create the passthrough params and decode them
        SingularPassthroughParams ptParams = new SingularPassthroughParams(
                cleanedData,
                encodedKeys,
                encodingType
        );

        // Keys not in encodedKeys are expected to pass through unchanged.
        Map<String, String> decodedData = ptParams.decodePassthroughParams();

        // Pass decoded params to the delegate
        SingularDelegate delegate = SingularClient.getInstance().getDelegate();
        if (delegate != null) {
            delegate.handlePassthroughParams(decodedData);
        }
    }

    /**
     * Generate a deeplink with the given parameters
     * @param oneLink The one link URL
     * @param passthroughParams Passthrough parameters
     * @param cacheParams Cache parameters
     * @param completionHandler Receives the generated deeplink
     */
    public void generateDeepLink(String oneLink, SingularPassthroughParams passthroughParams,
                               SingularCacheParams cacheParams, SingularDeeplinkCallback completionHandler) {
        // Check cache first
        if (cacheParams != null && cacheParams.isValid()) {
            // A cache hit completes on the caller's thread without calling Singular, and no new
            // link is created.
            String cacheKey = cacheParams.getCacheKey();
            if (cacheKey != null) {
                String cachedDeeplink = getCachedDeeplink(cacheKey);
                if (cachedDeeplink != null) {
                    completionHandler.onComplete(cachedDeeplink);
                    return;
                }
            }
        }

        // Build deeplink data
        Map<String, String> deepLinkData = passthroughParams.getProcessedData();

        // The result arrives later through ShortLinkHandler. Each branch calls completionHandler
        // once.
        Singular.createReferrerShortLink(
                oneLink,
                "",
                "",
                new JSONObject(deepLinkData),
                new ShortLinkHandler() {
                    @Override
                    public void onSuccess(String singularLinkUrl) {
                        Log.d(TAG, "Singular shortUrl created: " + singularLinkUrl);
                        //Optional cache on successful deeplink generation
                        cacheDeeplink(cacheParams, singularLinkUrl);
                        completionHandler.onComplete(singularLinkUrl);
                    }

                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "Singular shortUrl creation failed: " + error);
                        //If deep link is not generated successfully return unshortened deeplink
                        String unshortenedDeeplink = generateUnshortenedDeeplink(oneLink, passthroughParams);
                        completionHandler.onComplete(unshortenedDeeplink);
                    }
                }
        );
    }

    /**
     * Convert a SingularPassthroughParams to a query string for use in a deeplink.
     * @param oneLink The One Link URL or base URL for the deeplink
     * @param passthroughParams The passthrough parameters to include in the deeplink
     * @return The generated deeplink with passthrough parameters
     */
    public String generateUnshortenedDeeplink(String oneLink, SingularPassthroughParams passthroughParams) {
        String deeplink = oneLink;
        boolean isFirstParameter = true;
        
        // The first pair gets '?' and the rest get '&', in map iteration order, each key and value
        // percent-encoded. An empty map returns oneLink unchanged.
        for (Map.Entry<String, String> entry : passthroughParams.getProcessedData().entrySet()) {
            if (isFirstParameter) {
                deeplink += "?" + Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue());
                isFirstParameter = false;
            } else {
                deeplink += "&" + Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue());
            }
        }

        return deeplink;
    }
    
    /**
     * Cache a deeplink using the provided cache parameters
     * @param cacheParams The cache parameters
     * @param deeplink The deeplink URL to cache
     */
    private void cacheDeeplink(SingularCacheParams cacheParams, String deeplink) {
        if (cacheParams == null || !cacheParams.isValid()) {
            Log.d(TAG, "cacheDeeplink: cache params is invalid");
            return;
        }

        if (deeplink == null) {
            Log.d(TAG, "cacheDeeplink: short link is invalid");
            return;
        }

        String key = cacheParams.getCacheKey();
        if (key != null) {
            Date expiry = null;
            Long expirySeconds = cacheParams.getExpiryDuration();
            // A null, zero or negative duration falls back to DEFAULT_CACHE_EXPIRY. For example,
            // 60 gives now plus 60,000 ms.
            if (expirySeconds != null && expirySeconds > 0) {
                expiry = new Date(System.currentTimeMillis() + expirySeconds * 1000);
            }
            if (expiry == null) {
                expiry = new Date(System.currentTimeMillis() + DEFAULT_CACHE_EXPIRY * 1000);
            }
            
            SingularCacheStorage.getInstance().setCacheMapping(key, deeplink, expiry);
        }
    }
    
    /**
     * Retrieves a cached deeplink
     * @param cacheKey The key used to cache the deeplink
     * @return The cached deeplink URL or null if not found or expired
     */
    public String getCachedDeeplink(String cacheKey) {
        // An expired entry yields null here and is removed by getCacheMapping.
        Map<String, Object> cacheEntry = SingularCacheStorage.getInstance().getCacheMapping(cacheKey);
        if (cacheEntry != null) {
            return (String) cacheEntry.get("url");
        }
        return null;
    }
    
    /**
     * Creates a cache key from tour ID, playlist ID, and listing key
     * @param tourId The tour ID
     * @param playlistId The playlist ID
     * @param listingKey The listing key
     * @return A cache key string
     */
    public String createCacheKey(String tourId, String playlistId, String listingKey) {
        // Null parts become the text "null": ("7", null, "k") gives "7_null_k".
        return tourId + "_" + playlistId + "_" + listingKey;
    }
}
