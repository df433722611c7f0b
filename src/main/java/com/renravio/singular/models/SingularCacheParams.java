/*
 * Mutable holder for a cache key and an expiry duration, with a validity check.
 */
package com.renravio.singular.models;

public class SingularCacheParams {
    private String cacheKey;
    private Long expiryDuration;
    
    public SingularCacheParams(String cacheKey, Long expiryDuration) {
        this.cacheKey = cacheKey;
        this.expiryDuration = expiryDuration;
    }

    public boolean isValid() {
        // Valid only with a non-empty key and a positive duration, so a null, 0 or -5 duration
        // fails; the setters do not re-check.
        return (cacheKey != null &&!cacheKey.isEmpty()) && (expiryDuration != null && expiryDuration > 0);
    }

    public String getCacheKey() { return cacheKey; }

    public Long getExpiryDuration() { return expiryDuration; }

    public void setCacheKey(String cacheKey) { this.cacheKey = cacheKey; }

    public void setExpiryDuration(Long expiryDuration) { this.expiryDuration = expiryDuration; }
}
