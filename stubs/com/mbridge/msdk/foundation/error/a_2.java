package com.mbridge.msdk.foundation.error;

/** Stand-in for the ad SDK's error factory (an ad service, not rebuilt). */
public class a_2 {
    public static b a(int code, String message) {
        return new b(code, message, null);
    }
}
