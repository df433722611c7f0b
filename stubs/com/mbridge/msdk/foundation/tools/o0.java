package com.mbridge.msdk.foundation.tools;

import android.util.Log;

/** Stand-in for the ad SDK's logger (an ad service, not rebuilt). */
public class o0 {
    public static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
