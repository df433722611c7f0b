package com.singular.sdk;

/** Stand-in for the Singular SDK's short-link callback. */
public interface ShortLinkHandler {
    void onSuccess(String shortLinkURL);

    void onError(String error);
}
