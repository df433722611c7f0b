package com.renravio.singular;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache storage manager using SharedPreferences for persistence.
 */
public class SingularCacheStorage {
    private static final String PREF_NAME = "SingularCacheStorage";
    private static final String CACHE_MAPPINGS_KEY = "DeepLink_CacheMappings";
    /**
     * Five minutes. Used only when setCacheMapping receives a null expiry.
     */
    private static final long DEFAULT_EXPIRY_SECONDS = 300;

    private static SingularCacheStorage instance;
    
    /**
     * Singleton instance of the cache storage
     */
    public static synchronized SingularCacheStorage getInstance() {
        if (instance == null) {
            instance = new SingularCacheStorage();
        }
        return instance;
    }

    /**
     * Static and set by setContext. Until it is set, loadCacheFromStorage returns without loading
     * anything.
     */
    private static SharedPreferences sharedPreferences;
    private Map<String, CacheEntry> inMemoryCache = null;
    private boolean isInitialized = false;

    /**
     * Represents a cached deeplink entry with URL and expiry time
     */
    private static class CacheEntry {
        String url;
        /**
         * Absolute epoch milliseconds, compared directly with System.currentTimeMillis.
         */
        long expiryTime; // in milliseconds

        CacheEntry(String url, long expiryTime) {
            this.url = url;
            this.expiryTime = expiryTime;
        }

        boolean isExpired() {
            // An entry is still valid at exactly expiryTime and expires one millisecond later.
            return System.currentTimeMillis() > expiryTime;
        }
    }

    /**
     * Initialize SharedPreferences with application context
     * Must be called before using cache operations
     */
    public void setContext(Context context) {
        sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Loads cache from SharedPreferences into memory
     * Filters out expired entries
     */
    public void loadCacheFromStorage() {
        // isInitialized becomes true only after a full parse. After a JSON error it stays false,
        // so the next call reloads into a fresh map.
        if (isInitialized || sharedPreferences == null) {
            return;
        }

        inMemoryCache = new ConcurrentHashMap<>();

        try {
            // Stored as one JSON string shaped like
            // {"key":{"url":"...","expiryTime":1700000000000}}.
            String cacheJson = sharedPreferences.getString(CACHE_MAPPINGS_KEY, "{}");
            JSONObject cacheObject = new JSONObject(cacheJson);

            Iterator<String> keys = cacheObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject valueObject = cacheObject.getJSONObject(key);
                String url = valueObject.getString("url");
                long expiryTime = valueObject.getLong("expiryTime");

                // Only add non-expired entries
                if (System.currentTimeMillis() <= expiryTime) {
                    inMemoryCache.put(key, new CacheEntry(url, expiryTime));
                }
            }

            isInitialized = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists in-memory cache to SharedPreferences
     */
    private void persistCacheToStorage() {
        if (!isInitialized || sharedPreferences == null) {
            return;
        }

        try {
            JSONObject cacheObject = new JSONObject();

            for (Map.Entry<String, CacheEntry> entry : inMemoryCache.entrySet()) {
                // Skipping expired entries means every persist also prunes them from storage, even
                // if they are still in memory.
                if (!entry.getValue().isExpired()) {
                    JSONObject valueObject = new JSONObject();
                    valueObject.put("url", entry.getValue().url);
                    valueObject.put("expiryTime", entry.getValue().expiryTime);
                    cacheObject.put(entry.getKey(), valueObject);
                }
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(CACHE_MAPPINGS_KEY, cacheObject.toString());
            // apply writes asynchronously. Reads are served from inMemoryCache, not from
            // preferences.
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or updates a cache mapping
     * @param cacheKey The key to store the mapping
     * @param shortLink The shortened link
     * @param expiryTime Optional expiry time
     */
    public void setCacheMapping(String cacheKey, String shortLink, Date expiryTime) {
        if (TextUtils.isEmpty(cacheKey) || TextUtils.isEmpty(shortLink)) {
            return;
        }

        if (!isInitialized) {
            loadCacheFromStorage();
        }

        // A given Date is taken as absolute. The default is now plus 300,000 ms.
        long expiryMillis = expiryTime != null ? expiryTime.getTime() : 
                System.currentTimeMillis() + (DEFAULT_EXPIRY_SECONDS * 1000);

        inMemoryCache.put(cacheKey, new CacheEntry(shortLink, expiryMillis));
        persistCacheToStorage();
    }

    /**
     * Retrieves a cache mapping
     * @param cacheKey The key to retrieve
     * @return Map with url and expiryTime or null if not found/expired
     */
    public Map<String, Object> getCacheMapping(String cacheKey) {
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }

        if (!isInitialized) {
            loadCacheFromStorage();
        }

        CacheEntry entry = inMemoryCache.get(cacheKey);
        if (entry != null && !entry.isExpired()) {
            Map<String, Object> result = new HashMap<>();
            result.put("url", entry.url);
            result.put("expiryTime", new Date(entry.expiryTime));
            return result;
        }

        // Remove expired entry
        if (entry != null && entry.isExpired()) {
            inMemoryCache.remove(cacheKey);
            persistCacheToStorage();
        }

        return null;
    }

    /**
     * Removes a cache mapping
     * @param cacheKey The key to remove
     */
    public void removeCacheMapping(String cacheKey) {
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }

        if (!isInitialized) {
            loadCacheFromStorage();
        }

        if (inMemoryCache.remove(cacheKey) != null) {
            persistCacheToStorage();
        }
    }

    /**
     * Clears all cache mappings
     */
    public void clearAllCache() {
        if (!isInitialized) {
            // Unlike the other methods, this does not load first. Before initialization, persisted
            // entries are left untouched.
            return;
        }

        inMemoryCache.clear();
        persistCacheToStorage();
    }

    /**
     * Gets the number of entries in cache
     */
    public int getCacheSize() {
        if (!isInitialized) {
            loadCacheFromStorage();
        }
        return inMemoryCache.size();
    }
}
