package com.renravio.singular;

import com.renravio.singular.models.SingularAttributionParams;

import java.util.Map;

/**
 * Interface for handling Singular SDK callbacks.
 */
public interface SingularDelegate {
    /**
     * Called when device attribution information is received.
     *
     * @param attributionInfoParams The device info attribution parameters
     */
    void onDeviceAttributionInfoReceived(SingularAttributionParams attributionInfoParams);
    
    /**
     * Called when deeplink processing is complete.
     *
     * @param passthroughParams The passthrough parameters containing deeplink data
     */
    void handlePassthroughParams(Map<String, String> passthroughParams);
}
