package com.google.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for Firebase's Unity player activity (not served): the activity that Unity runs in,
 * which makes itself Unity's current activity.
 */
public class MessagingUnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hosts no Unity player, unlike Firebase's class, which extends UnityPlayerActivity.
        UnityPlayer.currentActivity = this;
    }
}
