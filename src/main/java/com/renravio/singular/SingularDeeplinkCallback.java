/*
 * Single-method callback that receives the finished deeplink, whether it came from the cache, was
 * shortened, or is the unshortened fallback.
 */
package com.renravio.singular;

@FunctionalInterface
public interface SingularDeeplinkCallback {
    void onComplete(String deeplink);
}
