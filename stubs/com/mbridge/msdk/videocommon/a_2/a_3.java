package com.mbridge.msdk.videocommon.a_2;

/** Stand-in for the ad SDK's reward-video setting (an ad service, not rebuilt): the callbacks only pass it on. */
public class a_3 {
}
