/*
 * Wraps a copy of an attribution key/value map and reads typed values from it, with getters for
 * the fixed keys declared as constants. Every lookup goes through getString or getLong, so a
 * missing key yields null or 0.
 */
package com.renravio.singular.models;

import java.util.HashMap;
import java.util.Map;

public class SingularAttributionParams {
    public static final String KEY_CLICK_TIME = "click_timestamp";
    public static final String KEY_PASSTHROUGH_PARAMS = "passthrough";
    
    public static final String KEY_CAMPAIGN_NAME = "campaign_name";
    public static final String KEY_CAMPAIGN_ID = "campaign_id";
    public static final String KEY_AD_NETWROK = "network";
    public static final String KEY_MATCH_TYPE = "match_type";

    private final Map<String, Object> attributionData;
    
    public SingularAttributionParams(Map<String, Object> source) {
        // Copying means later changes to the caller's map are not seen; a null source gives an
        // empty map.
        attributionData = source != null ? new HashMap<>(source) : new HashMap<>();
    }
    
    public String getString(String key) {
        Object value = attributionData.get(key);
        // Any value type is accepted and converted with toString, so a stored number 42 comes back
        // as "42".
        return value != null ? value.toString() : null;
    }
    
    public long getLong(String key) {
        Object value = attributionData.get(key);
        // Numbers are narrowed with longValue, so 1.9 becomes 1. A string like "123" parses to
        // 123, while "12.5" or any other type yields 0, which cannot be told apart from a missing
        // key.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }
    
    public boolean hasKey(String key) {
        return attributionData.containsKey(key);
    }
    
    public boolean isEmpty() {
        return attributionData.isEmpty();
    }
    
    public int size() {
        return attributionData.size();
    }
    
    public String getCampaignId() {
        return getString(KEY_CAMPAIGN_ID);
    }
    
    public String getCampaignName() {
        return getString(KEY_CAMPAIGN_NAME);
    }
    
    public String getAdNetwork() {
        return getString(KEY_AD_NETWROK);
    }
    
    public String getPassthroughParams() {
        return getString(KEY_PASSTHROUGH_PARAMS);
    }
    
    public String getMatchType() {
        return getString(KEY_MATCH_TYPE);
    }
    
    public long getClickTime() {
        return getLong(KEY_CLICK_TIME);
    }
}
