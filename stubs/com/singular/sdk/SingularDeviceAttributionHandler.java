package com.singular.sdk;

import java.util.Map;

/** Stand-in for the Singular SDK's device-attribution callback. */
public interface SingularDeviceAttributionHandler {
    void onDeviceAttributionInfoReceived(Map<String, Object> attributionInfo);
}
