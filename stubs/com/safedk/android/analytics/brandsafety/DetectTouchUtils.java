package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

/**
 * Stand-in for the ad brand-safety SDK's touch hook (an ad service, not rebuilt): it watches
 * nothing and lets the touch go on to the activity.
 */
public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    }
}
