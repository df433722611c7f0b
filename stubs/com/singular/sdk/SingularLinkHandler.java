package com.singular.sdk;

/** Stand-in for the Singular SDK's link callback: hears a resolved link. */
public interface SingularLinkHandler {
    void onResolved(SingularLinkParams params);
}
