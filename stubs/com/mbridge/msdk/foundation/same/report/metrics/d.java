package com.mbridge.msdk.foundation.same.report.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the ad SDK's metrics registry (an ad service, not rebuilt): load metrics by local request id. */
public class d {
    private static final d instance = new d();
    private final Map<String, c> byRequest = new ConcurrentHashMap<>();

    public static d b() {
        return instance;
    }

    public Map<String, c> c() {
        return byRequest;
    }
}
